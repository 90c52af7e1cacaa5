package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageColorInvertFilter (see GPUImage: no GPU), on the CPU:
 * 1 - colour.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {
    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return mapPixels(source, new PixelOp() {
            @Override
            public void apply(float[] rgba) {
                for (int i = 0; i < 3; i++) {
                    rgba[i] = 1f - rgba[i];
                }
            }
        });
    }
}
