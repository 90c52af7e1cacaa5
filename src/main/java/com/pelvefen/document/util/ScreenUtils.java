/*
 * Passes screen height and dp-to-pixel conversion on to DensityUtil; dp2px needs no Context.
 */
package com.pelvefen.document.util;

import android.content.Context;

/**
 * Another name for DensityUtil.
 */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return DensityUtil.getScreenHeight(context);
    }

    public static int dp2px(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
