package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for ImmersionBar (com.gyf.barlibrary, not on Maven Central): a fluent status-bar
 * builder that colours the status bar through the activity's Window. The window is not made
 * translucent, so titleBar has nothing to pad.
 */
public class ImmersionBar {
    private Activity activity;
    private int color = Color.BLACK;
    private boolean darkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * Both arguments are ignored and nothing changes in this stub, whereas the library's titleBar
     * pads the given title bar view by the status bar's height.
     */
    public ImmersionBar titleBar(View view, boolean statusBarFlag) {
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        darkFont = isDarkFont;
        return this;
    }

    public ImmersionBar statusBarColor(int statusBarColor) {
        return statusBarColorInt(activity.getResources().getColor(statusBarColor));
    }

    public ImmersionBar statusBarColorInt(int statusBarColor) {
        color = statusBarColor;
        return this;
    }

    public void init() {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public void destroy() {
        activity = null;
    }
}
