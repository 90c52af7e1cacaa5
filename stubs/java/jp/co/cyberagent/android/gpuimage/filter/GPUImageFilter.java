package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageFilter (see GPUImage: no GPU, filters run on the CPU).
 * This base filter, and any subclass built from a shader string (which the stand-in cannot run),
 * passes the image through unchanged. The GL members are kept for subclasses and do nothing, but
 * setFloat keeps its value for a CPU formula that stands for the shader (see GPUImageTwoInputFilter).
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /** Stand-in only: the last float uniform set, or null. */
    Float floatUniform;
    private boolean isInitialized;

    /** Changes one colour (r, g, b, a in 0..1) in place. */
    interface PixelOp {
        void apply(float[] rgba);
    }

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public void ifNeedInit() {
        if (!isInitialized) {
            isInitialized = true;
            onInit();
            onInitialized();
        }
    }

    public void onDestroy() {
    }

    /** There is no GL program. */
    public int getProgram() {
        return 0;
    }

    /** GL work queued for the next draw; there is no GL draw, so it is dropped. */
    protected void runOnDraw(Runnable runnable) {
    }

    protected void setInteger(int location, int intValue) {
    }

    protected void setFloat(int location, float floatValue) {
        floatUniform = floatValue;
    }

    /**
     * Stand-in only: the image through this filter. The result may be the given bitmap itself
     * (pass-through); otherwise it is a new ARGB_8888 bitmap of the same size.
     */
    public Bitmap filterBitmap(Bitmap source) {
        return source;
    }

    static int[] pixels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    static Bitmap toBitmap(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    static void unpack(int c, float[] rgba) {
        rgba[0] = ((c >> 16) & 0xFF) / 255f;
        rgba[1] = ((c >> 8) & 0xFF) / 255f;
        rgba[2] = (c & 0xFF) / 255f;
        rgba[3] = (c >>> 24) / 255f;
    }

    static int pack(float[] rgba) {
        return channel(rgba[3]) << 24 | channel(rgba[0]) << 16 | channel(rgba[1]) << 8 | channel(rgba[2]);
    }

    private static int channel(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    /** Applies op to every pixel. */
    static Bitmap mapPixels(Bitmap source, PixelOp op) {
        int[] px = pixels(source);
        float[] rgba = new float[4];
        for (int i = 0; i < px.length; i++) {
            unpack(px[i], rgba);
            op.apply(rgba);
            px[i] = pack(rgba);
        }
        return toBitmap(px, source.getWidth(), source.getHeight());
    }

    /** Luminance with GPUImage's weights. */
    static float luminance(float[] rgba) {
        return rgba[0] * 0.2125f + rgba[1] * 0.7154f + rgba[2] * 0.0721f;
    }
}
