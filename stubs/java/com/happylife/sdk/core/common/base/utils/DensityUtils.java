package com.happylife.sdk.core.common.base.utils;

import android.content.res.Resources;

/**
 * Stand-in for the happylife DensityUtils (not on Maven Central): uses the system display
 * density.
 */
public class DensityUtils {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
