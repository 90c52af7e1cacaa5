package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageGaussianBlurFilter (see GPUImage: no GPU), on the CPU:
 * the library's 9-tap kernel, sampled blurSize pixels apart, horizontally then vertically.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private static final float[] WEIGHTS = {0.18f, 0.15f, 0.12f, 0.09f, 0.05f};
    private final float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source);
        float[][] c = new float[4][px.length];
        for (int i = 0; i < px.length; i++) {
            c[0][i] = (px[i] >> 16) & 0xFF;
            c[1][i] = (px[i] >> 8) & 0xFF;
            c[2][i] = px[i] & 0xFF;
            c[3][i] = px[i] >>> 24;
        }
        for (float[] channel : c) {
            float[] tmp = pass(channel, w, h, 1, w);
            float[] res = pass(tmp, h, w, w, 1);
            System.arraycopy(res, 0, channel, 0, res.length);
        }
        for (int i = 0; i < px.length; i++) {
            px[i] = Math.round(c[3][i]) << 24 | Math.round(c[0][i]) << 16 | Math.round(c[1][i]) << 8 | Math.round(c[2][i]);
        }
        return toBitmap(px, w, h);
    }

    /** Blurs along lines of the given length; step is the index distance between neighbours. */
    private float[] pass(float[] in, int length, int lines, int step, int lineStep) {
        float[] out = new float[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int p = 0; p < length; p++) {
                float sum = WEIGHTS[0] * in[base + p * step];
                for (int k = 1; k < WEIGHTS.length; k++) {
                    sum += WEIGHTS[k] * (sample(in, base, step, length, p + k * blurSize)
                            + sample(in, base, step, length, p - k * blurSize));
                }
                out[base + p * step] = sum;
            }
        }
        return out;
    }

    /** Linear interpolation at a fractional position, clamped to the line. */
    private static float sample(float[] in, int base, int step, int length, float pos) {
        pos = Math.max(0, Math.min(length - 1, pos));
        int i = (int) pos;
        int j = Math.min(length - 1, i + 1);
        float f = pos - i;
        return in[base + i * step] * (1 - f) + in[base + j * step] * f;
    }
}
