package com.happylife.lib.base.core.common.util;

import android.app.Activity;

/**
 * Stand-in for the happylife ActivityUtil (not on Maven Central).
 */
public class ActivityUtil {
    /** True for an activity that is neither finishing nor destroyed. */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
