package com.happylife.face_plus.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.happylife.face_plus.bean.Attributes;
import com.happylife.face_plus.bean.Emotion;
import com.happylife.face_plus.bean.Face;
import com.happylife.face_plus.bean.FaceplusDetectResult;
import com.happylife.face_plus.bean.Landmark;
import com.happylife.face_plus.bean.Skinstatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Stand-in for the happylife Face++ API (com.happylife.face_plus, not on Maven Central; the
 * face-analysis web service is not rebuilt). It analyses the given image on the device instead:
 * the face is the box holding the middle 90% of skin-coloured pixels (by columns and rows),
 * landmarks sit at fixed proportions inside it, the head is level and its yaw follows how far the
 * dark features of the eye band (eyes) sit off the box's middle, and the attributes come
 * from simple pixel statistics of the box. An image with too little skin colour, or nearly
 * uniform, has no face; an image that cannot be decoded gives an error message. The type argument
 * is not used.
 */
public class FaceplusApi {
    private static final FaceplusApi API = new FaceplusApi();

    public static FaceplusApi getAPI() {
        return API;
    }

    public Observable<FaceplusDetectResult> detectByBase64(final String imageBase64, int type) {
        return Observable.fromCallable(new Callable<FaceplusDetectResult>() {
            @Override
            public FaceplusDetectResult call() {
                return detect(Base64.decode(imageBase64, Base64.DEFAULT));
            }
        });
    }

    public Observable<FaceplusDetectResult> detectByUrl(final String imageUrl, int type) {
        return Observable.fromCallable(new Callable<FaceplusDetectResult>() {
            @Override
            public FaceplusDetectResult call() throws Exception {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = new URL(imageUrl).openStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                return detect(out.toByteArray());
            }
        });
    }

    private static FaceplusDetectResult detect(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return new FaceplusDetectResult("IMAGE_ERROR_UNSUPPORTED_FORMAT", Collections.<Face>emptyList());
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        bitmap.recycle();
        List<Face> faces = new ArrayList<>();

        int step = Math.max(1, Math.max(w, h) / 200);
        int[] colSkin = new int[w / step + 1];
        int[] rowSkin = new int[h / step + 1];
        int skin = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                if (isSkin(px[y * w + x])) {
                    skin++;
                    colSkin[x / step]++;
                    rowSkin[y / step]++;
                }
            }
        }
        double[] whole = stats(px, w, 0, 0, w, h, step);
        int samples = colSkin.length * rowSkin.length;
        if (skin < samples * 0.02 || whole[1] < 0.03) {
            return new FaceplusDetectResult(null, faces);
        }
        int left = percentile(colSkin, skin, 0.05) * step;
        int right = Math.min(w, (percentile(colSkin, skin, 0.95) + 1) * step);
        int top = percentile(rowSkin, skin, 0.05) * step;
        int bottom = Math.min(h, (percentile(rowSkin, skin, 0.95) + 1) * step);
        int fw = right - left, fh = bottom - top;
        if (fw < 8 || fh < 8) {
            return new FaceplusDetectResult(null, faces);
        }

        double[] face = stats(px, w, left, top, right, bottom, step);
        double[] mouth = stats(px, w, left + fw / 3, top + fh * 72 / 100, left + fw * 2 / 3, top + fh * 88 / 100, step);
        double[] underEyes = stats(px, w, left + fw / 5, top + fh * 44 / 100, left + fw * 4 / 5, top + fh * 52 / 100, step);
        double texture = clamp(face[1] * 200);
        double smile = clamp((face[0] - mouth[0]) / face[0] * 300);
        Attributes attributes = new Attributes(
                new Attributes.Gender(face[0] > 0.55 ? "Female" : "Male"),
                new Attributes.Age((int) Math.round(Math.max(10, Math.min(90, 18 + face[1] * 150)))),
                new Attributes.Beauty(100 - texture, 100 - texture),
                new Skinstatus(clamp(face[2] * 300), clamp((face[0] - underEyes[0]) / face[0] * 300),
                        100 - texture, texture),
                new Emotion(0, 0, 0, smile, 100 - smile, 0, 0),
                new Attributes.Smile(smile),
                new Attributes.Headpose(0f, yaw(px, w, left, top + fh / 4, right, top + fh * 55 / 100, step), 0f));
        faces.add(new Face(attributes, new Landmark(left, top, fw, fh),
                new Face.FaceRectangle(left, top, fw, fh)));
        return new FaceplusDetectResult(null, faces);
    }

    /** Yaw in degrees: the offset of the dark pixels' mean x from the band's middle, 0.5 width = 90. */
    private static float yaw(int[] px, int w, int l, int t, int r, int b, int step) {
        long sum = 0;
        int n = 0;
        for (int y = t; y < b; y += step) {
            for (int x = l; x < r; x += step) {
                double[] s = stats(px, w, x, y, x + 1, y + 1, 1);
                if (s[0] < 0.3) {
                    sum += x;
                    n++;
                }
            }
        }
        return n == 0 ? 0f : (float) ((sum / (double) n - (l + r) / 2.0) / (r - l) * 180);
    }

    /** A common RGB skin-colour rule. */
    private static boolean isSkin(int c) {
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** The first index where the running count reaches the fraction q of total. */
    private static int percentile(int[] counts, int total, double q) {
        int sum = 0;
        for (int i = 0; i < counts.length; i++) {
            sum += counts[i];
            if (sum >= total * q) {
                return i;
            }
        }
        return counts.length - 1;
    }

    /** Mean luminance, its standard deviation and mean redness (r - g), all 0..1, of a box. */
    private static double[] stats(int[] px, int w, int l, int t, int r, int b, int step) {
        double sum = 0, sumSq = 0, red = 0;
        int n = 0;
        for (int y = t; y < b; y += step) {
            for (int x = l; x < r; x += step) {
                int c = px[y * w + x];
                int cr = (c >> 16) & 0xFF, cg = (c >> 8) & 0xFF, cb = c & 0xFF;
                double lum = (0.299 * cr + 0.587 * cg + 0.114 * cb) / 255;
                sum += lum;
                sumSq += lum * lum;
                red += (cr - cg) / 255.0;
                n++;
            }
        }
        if (n == 0) {
            return new double[]{0, 0, 0};
        }
        double mean = sum / n;
        return new double[]{mean, Math.sqrt(Math.max(0, sumSq / n - mean * mean)), red / n};
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(100, v));
    }
}
