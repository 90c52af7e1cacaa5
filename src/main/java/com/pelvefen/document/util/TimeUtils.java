package com.pelvefen.document.util;

import android.content.Context;

/**
 * Install-age check for the rating prompt, plus names kept for DensityUtil and Utils helpers.
 */
public class TimeUtils {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * True when more than 24 hours have passed since time (milliseconds).
     */
    public static boolean isMoreThanOneDay(long time) {
        return System.currentTimeMillis() - time > ONE_DAY;
    }

    public static boolean isOverOneDay(long time) {
        return isMoreThanOneDay(time);
    }

    public static int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int screenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }

    public static void openUrl(Context context, String url, boolean preferPlayStore) {
        Utils.openUrl(context, url, preferPlayStore);
    }
}
