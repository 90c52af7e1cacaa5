package com.happylife.library.common.base.core.utils;

import android.util.Log;

/**
 * Stand-in for the happylife LogUtils (not on Maven Central): writes to android.util.Log.
 */
public class LogUtils {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
