package com.statusbar.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the StatusBar helper of com.statusbar.helper (not on Maven Central): colours the
 * status bar through the activity's Window. Light mode (dark icons) is used when asked for and
 * the colour's luminance is above the given threshold.
 */
public class StatusBar {
    private Activity activity;
    private int color = Color.BLACK;
    private boolean lightMode;
    private float threshold;

    private StatusBar(Activity activity) {
        this.activity = activity;
    }

    public static StatusBar create(Activity activity) {
        return new StatusBar(activity);
    }

    public StatusBar setColorRes(int colorRes) {
        return setColor(activity.getResources().getColor(colorRes));
    }

    public StatusBar setColor(int color) {
        this.color = color;
        return this;
    }

    public StatusBar setLightMode(boolean lightMode, float threshold) {
        this.lightMode = lightMode;
        this.threshold = threshold;
        return this;
    }

    public void apply() {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            float luminance = (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
            if (lightMode && luminance > threshold) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public void release() {
        activity = null;
    }
}
