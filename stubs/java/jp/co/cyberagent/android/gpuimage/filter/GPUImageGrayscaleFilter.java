package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageGrayscaleFilter (see GPUImage: no GPU): each pixel becomes
 * its luminance, on the CPU.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return mapPixels(source, new PixelOp() {
            @Override
            public void apply(float[] rgba) {
                float lum = luminance(rgba);
                rgba[0] = rgba[1] = rgba[2] = lum;
            }
        });
    }
}
