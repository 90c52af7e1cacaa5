package com.pelvefen.document.util;

import android.util.Log;

/**
 * Static wrapper around android.util.Log.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, "", e);
    }
}
