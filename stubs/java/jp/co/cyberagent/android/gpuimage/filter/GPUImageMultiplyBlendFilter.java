package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageMultiplyBlendFilter (see GPUImage: no GPU), with the
 * library's formula on the CPU: overlay * base + overlay * (1 - base.a) + base * (1 - overlay.a).
 */
public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageMultiplyBlendFilter() {
        // The stand-in blends in blend(), so no shader is needed.
        super(NO_FILTER_FRAGMENT_SHADER);
    }

    @Override
    void blend(float[] base, float[] overlay) {
        for (int i = 0; i < 4; i++) {
            base[i] = overlay[i] * base[i] + overlay[i] * (1 - base[3]) + base[i] * (1 - overlay[3]);
        }
    }
}
