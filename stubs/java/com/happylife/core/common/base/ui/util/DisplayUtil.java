package com.happylife.core.common.base.ui.util;

import android.content.res.Resources;

/**
 * Stand-in for the happylife DisplayUtil (not on Maven Central): uses the system display
 * metrics.
 */
public class DisplayUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
