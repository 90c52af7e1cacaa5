/*
 * Offers two static camera sizing helpers: one fills a table from display rotation to an angle in
 * degrees, the other builds a size whose height is the screen height and whose width follows the
 * given aspect ratio.
 */
package com.pelvefen.document.camera.sizing;

import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import com.pelvefen.document.util.Logger;

public class Camera2Util {

    public static void initOrientationMap(SparseIntArray orientationsMap) {
        orientationsMap.append(Surface.ROTATION_0, 90);
        orientationsMap.append(Surface.ROTATION_90, 0);
        orientationsMap.append(Surface.ROTATION_180, 270);
        orientationsMap.append(Surface.ROTATION_270, 180);
    }
    
    public static Size scaleToAspectRatio(Size[] choices, int screenWidth,
                                          int screenHeight,  int displayWidth,
                                          int displayHeight, Size aspectRatio) {

        Logger.debug("Camera2Util", "aspectRatio:" + aspectRatio.toString());

        // Width follows the aspect ratio, height is taken as given
            float wFactor = (float) aspectRatio.getWidth() / aspectRatio.getHeight();
            // For a 4:3 ratio and screenHeight 1080, wFactor is about 1.333 and the cast truncates
            // to a width of 1440.
            int width = (int)(wFactor * screenHeight);

        return new Size(width, screenHeight);
    }
}
