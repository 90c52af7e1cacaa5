package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageSobelEdgeDetectionFilter (see GPUImage: no GPU), on the CPU:
 * each pixel becomes the Sobel magnitude of the luminance, its neighbours sampled lineSize pixels
 * apart (rounded, clamped to the image).
 */
public class GPUImageSobelEdgeDetectionFilter extends GPUImageFilter {
    private float lineSize = 1f;

    public void setLineSize(float size) {
        lineSize = size;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source);
        float[] lum = new float[px.length];
        float[] rgba = new float[4];
        for (int i = 0; i < px.length; i++) {
            unpack(px[i], rgba);
            lum[i] = luminance(rgba);
        }
        int d = Math.max(1, Math.round(lineSize));
        for (int y = 0; y < h; y++) {
            int top = Math.max(0, y - d) * w, row = y * w, bottom = Math.min(h - 1, y + d) * w;
            for (int x = 0; x < w; x++) {
                int left = Math.max(0, x - d), right = Math.min(w - 1, x + d);
                float gy = lum[bottom + left] + 2 * lum[bottom + x] + lum[bottom + right]
                        - lum[top + left] - 2 * lum[top + x] - lum[top + right];
                float gx = lum[top + right] + 2 * lum[row + right] + lum[bottom + right]
                        - lum[top + left] - 2 * lum[row + left] - lum[bottom + left];
                rgba[0] = rgba[1] = rgba[2] = (float) Math.sqrt(gx * gx + gy * gy);
                rgba[3] = 1f;
                px[row + x] = pack(rgba);
            }
        }
        return toBitmap(px, w, h);
    }
}
