package com.happylife.lib.base.core.common.util;

import android.util.Log;

/**
 * Stand-in for the happylife LogUtil (not on Maven Central): writes to android.util.Log.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
