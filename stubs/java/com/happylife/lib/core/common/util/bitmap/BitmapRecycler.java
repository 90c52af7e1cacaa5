package com.happylife.lib.core.common.util.bitmap;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the happylife BitmapRecycler of lib.core.common.util.bitmap (not on Maven
 * Central).
 */
public class BitmapRecycler {
    /** The EXIF rotation of the image in the stream, in degrees (0, 90, 180 or 270). */
    public static int getExifOrientation(InputStream in) throws IOException {
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
