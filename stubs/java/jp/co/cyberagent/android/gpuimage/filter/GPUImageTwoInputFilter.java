package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageTwoInputFilter (see GPUImage: no GPU). Its second input is
 * the bitmap given to setBitmap, stretched to the first image's size. This base class (and any
 * subclass built from its own shader) computes what the app's one such shader (OldPhotoFilter's)
 * does: the first image times the second (whose texels with red 0 count as white), mixed from its
 * grey toward that product by the shader's float uniform (1 while none is set); blend subclasses
 * override blend().
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
    }

    /** Mixes overlay (second input) into base (first input), both r, g, b, a in 0..1. */
    void blend(float[] base, float[] overlay) {
        for (int i = 0; i < 4; i++) {
            base[i] *= overlay[0] == 0 ? 1 : overlay[i];
        }
        float grey = luminance(base), mix = floatUniform == null ? 1 : floatUniform;
        for (int i = 0; i < 3; i++) {
            base[i] = grey + (base[i] - grey) * mix;
        }
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        Bitmap second = bitmap;
        if (second == null || second.isRecycled()) {
            return source;
        }
        int w = source.getWidth(), h = source.getHeight();
        Bitmap scaled = second.getWidth() == w && second.getHeight() == h
                ? second : Bitmap.createScaledBitmap(second, w, h, true);
        int[] px = pixels(source);
        int[] px2 = pixels(scaled);
        if (scaled != second) {
            scaled.recycle();
        }
        float[] base = new float[4];
        float[] overlay = new float[4];
        for (int i = 0; i < px.length; i++) {
            unpack(px[i], base);
            unpack(px2[i], overlay);
            blend(base, overlay);
            px[i] = pack(base);
        }
        return toBitmap(px, w, h);
    }
}
