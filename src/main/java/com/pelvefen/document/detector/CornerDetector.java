package com.pelvefen.document.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the four corners of a page lying on a darker background. The bitmap is sampled on a grid of
 * at most 256 cells a side, the background brightness is taken from the grid's border, cells
 * clearly brighter than it form the page, and the largest such region gives the corners: the
 * extremes of x+y and x-y. Without a distinct page the corners of the whole image are returned.
 */
public class CornerDetector {
    private static final int GRID_SIZE = 256;
    private static final int MIN_CONTRAST = 24;

    public CornerDetector(Context context) {
    }

    /**
     * Runs off the main thread; the callback gets 8 values in bitmap pixels, in the order
     * left-top, right-top, right-bottom, left-bottom (x, y each), on the main thread.
     */
    public void detect(final Bitmap bitmap, final DetectCallback callback) {
        Observable.create(new ObservableOnSubscribe<float[]>() {
            @Override
            public void subscribe(ObservableEmitter<float[]> emitter) {
                emitter.onNext(findCorners(bitmap));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<float[]>() {
                    @Override
                    public void accept(float[] points) {
                        callback.onDetected(points);
                    }
                });
    }

    static float[] findCorners(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] full = new float[]{0, 0, width, 0, width, height, 0, height};
        int step = Math.max(1, (Math.max(width, height) + GRID_SIZE - 1) / GRID_SIZE);
        int gw = (width + step - 1) / step;
        int gh = (height + step - 1) / step;
        if (gw < 3 || gh < 3) {
            return full;
        }

        // Brightness of the middle pixel of each grid cell
        int[] luma = new int[gw * gh];
        int[] row = new int[width];
        for (int gy = 0; gy < gh; gy++) {
            bitmap.getPixels(row, 0, width, 0, (int) toPixel(gy, step, height), width, 1);
            for (int gx = 0; gx < gw; gx++) {
                int c = row[(int) toPixel(gx, step, width)];
                luma[gy * gw + gx] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            }
        }

        // The background is what the border of the image shows
        long sum = 0;
        int count = 0;
        int max = 0;
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int l = luma[gy * gw + gx];
                max = Math.max(max, l);
                if (gx == 0 || gy == 0 || gx == gw - 1 || gy == gh - 1) {
                    sum += l;
                    count++;
                }
            }
        }
        int background = (int) (sum / count);
        if (max - background < MIN_CONTRAST) {
            return full;
        }
        int threshold = (background + max) / 2;

        // Largest 4-connected region of cells above the threshold
        int[] label = new int[gw * gh];
        int[] queue = new int[gw * gh];
        int bestLabel = 0;
        int bestSize = 0;
        int next = 0;
        for (int start = 0; start < luma.length; start++) {
            if (label[start] != 0 || luma[start] <= threshold) {
                continue;
            }
            next++;
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            label[start] = next;
            while (head < tail) {
                int p = queue[head++];
                int x = p % gw;
                int y = p / gw;
                int[] neighbours = {x > 0 ? p - 1 : -1, x < gw - 1 ? p + 1 : -1, y > 0 ? p - gw : -1, y < gh - 1 ? p + gw : -1};
                for (int q : neighbours) {
                    if (q >= 0 && label[q] == 0 && luma[q] > threshold) {
                        label[q] = next;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > bestSize) {
                bestSize = tail;
                bestLabel = next;
            }
        }
        // A region smaller than 5% of the image is no page
        if (bestSize * 20 < luma.length) {
            return full;
        }

        // Corners: left-top has the least x+y, right-bottom the most, right-top the most x-y and
        // left-bottom the least.
        int lt = -1, rt = -1, rb = -1, lb = -1;
        for (int p = 0; p < label.length; p++) {
            if (label[p] != bestLabel) {
                continue;
            }
            int x = p % gw;
            int y = p / gw;
            if (lt < 0 || x + y < lt % gw + lt / gw) lt = p;
            if (rb < 0 || x + y > rb % gw + rb / gw) rb = p;
            if (rt < 0 || x - y > rt % gw - rt / gw) rt = p;
            if (lb < 0 || x - y < lb % gw - lb / gw) lb = p;
        }
        return new float[]{
                toPixel(lt % gw, step, width), toPixel(lt / gw, step, height),
                toPixel(rt % gw, step, width), toPixel(rt / gw, step, height),
                toPixel(rb % gw, step, width), toPixel(rb / gw, step, height),
                toPixel(lb % gw, step, width), toPixel(lb / gw, step, height)};
    }

    /**
     * The middle of a grid cell, in bitmap pixels.
     */
    private static float toPixel(int cell, int step, int size) {
        return Math.min(cell * step + step / 2, size - 1);
    }

    public interface DetectCallback {
        void onDetected(float[] points);
    }
}
