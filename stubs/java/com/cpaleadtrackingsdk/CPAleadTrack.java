package com.cpaleadtrackingsdk;

import android.app.Activity;

/**
 * Stand-in for the CPAlead tracking SDK (not on Maven Central; tracking is not rebuilt): sends
 * nothing.
 */
public class CPAleadTrack {
    public static void track(Activity activity) {
    }
}
