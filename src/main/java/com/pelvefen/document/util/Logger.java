/*
 * Forwards every call straight to android.util.Log with the caller's tag, so each message reaches
 * logcat at the level its name says. d, debug and log all write at debug level, verbose at
 * verbose, i and info at info, w and warn at warn, and the e, error, logException, logThrowable
 * and printThrowable family at error. No method keeps state or filters anything.
 */
package com.pelvefen.document.util;

import android.util.Log;

/**
 * Static wrapper around android.util.Log. The short and long names of each level write the same.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * With no message of its own, an empty string is passed so logcat shows only the throwable and
     * its stack trace; the other tag-and-throwable overloads below do the same.
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    /**
     * Accepts only Exception, while logThrowable and printThrowable take any Throwable; all three
     * write identically.
     */
    public static void logException(String tag, Exception e) {
        Log.e(tag, "", e);
    }

    public static void logThrowable(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static void printThrowable(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
