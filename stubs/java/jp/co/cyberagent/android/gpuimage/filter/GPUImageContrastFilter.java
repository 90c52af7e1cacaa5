package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageContrastFilter (see GPUImage: no GPU), on the CPU:
 * (colour - 0.5) * contrast + 0.5.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return mapPixels(source, new PixelOp() {
            @Override
            public void apply(float[] rgba) {
                for (int i = 0; i < 3; i++) {
                    rgba[i] = (rgba[i] - 0.5f) * contrast + 0.5f;
                }
            }
        });
    }
}
