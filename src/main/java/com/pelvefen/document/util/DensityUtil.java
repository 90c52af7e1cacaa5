package com.pelvefen.document.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * dp conversion and screen size. Calls without a context use the system display metrics.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 6dp at density 3 gives 18px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
