package com.pelvefen.document.view;

import android.view.View;

/**
 * Click listener wrapper for view 1 second throttle
 * <p>
 * Usage:
 * buttonSave.setOnClickListener(new ThrottledClickListener() {
 *      public void onSafeClick(View v) {
 *          //Your code here
 *      }
 * });
 */

public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Static, so a click on any throttled view blocks every throttled view for the next 1000 ms.
     */
    private static long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= 1000) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }
    public abstract void onSafeClick(View v);

}
