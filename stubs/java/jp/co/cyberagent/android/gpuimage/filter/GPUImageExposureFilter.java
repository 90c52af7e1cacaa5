package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageExposureFilter (see GPUImage: no GPU), on the CPU:
 * colour * 2^exposure.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    private final float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        final float factor = (float) Math.pow(2.0, exposure);
        return mapPixels(source, new PixelOp() {
            @Override
            public void apply(float[] rgba) {
                for (int i = 0; i < 3; i++) {
                    rgba[i] *= factor;
                }
            }
        });
    }
}
