package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageWeakPixelInclusionFilter (see GPUImage: no GPU), with the
 * library's rule on the CPU: a pixel turns white when its red is at least 0.01 and the red of its
 * 3x3 neighbourhood sums to at least 1.5, otherwise black.
 */
public class GPUImageWeakPixelInclusionFilter extends GPUImageFilter {
    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source);
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sum = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = Math.max(0, Math.min(w - 1, x + dx));
                        sum += ((px[yy * w + xx] >> 16) & 0xFF) / 255f;
                    }
                }
                float center = ((px[y * w + x] >> 16) & 0xFF) / 255f;
                out[y * w + x] = sum >= 1.5f && center >= 0.01f ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return toBitmap(out, w, h);
    }
}
