package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageSaturationFilter (see GPUImage: no GPU), on the CPU:
 * mix(luminance, colour, saturation).
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return mapPixels(source, new PixelOp() {
            @Override
            public void apply(float[] rgba) {
                float lum = luminance(rgba);
                for (int i = 0; i < 3; i++) {
                    rgba[i] = lum + (rgba[i] - lum) * saturation;
                }
            }
        });
    }
}
