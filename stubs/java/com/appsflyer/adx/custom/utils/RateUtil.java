package com.appsflyer.adx.custom.utils;

import android.app.Activity;

/**
 * Stand-in for the adx RateUtil (an ad/tracking SDK's rating prompt, not on Maven Central and
 * not rebuilt): shows nothing.
 */
public class RateUtil {
    public static void show(Activity activity, int times) {
    }
}
