package com.facebook.adx.commons;

import android.util.Log;

/**
 * Stand-in for the adx LogUtils (an ad SDK helper, not on Maven Central): writes to
 * android.util.Log.
 */
public class LogUtils {
    public static void log(String msg) {
        Log.d("adx", msg);
    }
}
