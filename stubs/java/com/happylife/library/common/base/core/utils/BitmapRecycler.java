package com.happylife.library.common.base.core.utils;

import android.graphics.Bitmap;

/**
 * Stand-in for the happylife BitmapRecycler of library.common.base.core.utils (not on Maven
 * Central).
 */
public class BitmapRecycler {
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
