package com.pelvefen.document.util;

import android.content.Context;
import android.os.Vibrator;

import com.pelvefen.document.LeApplication;

/**
 * Feedback for user actions. Vibrating needs the VIBRATE permission.
 */
public class ActionUtils {

    /**
     * A short vibration, when the device has a vibrator.
     */
    public static void onLongPress() {
        Vibrator vibrator = (Vibrator) LeApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }
}
