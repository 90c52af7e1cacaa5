package com.pelvefen.document.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View rotation animation.
 */
public class ImageUtils {

    /**
     * Animates the view's rotation from fromDegrees to toDegrees.
     */
    public static void animateRotation(View view, int fromDegrees, int toDegrees) {
        ObjectAnimator.ofFloat(view, "rotation", fromDegrees, toDegrees).start();
    }

    public static void rotate(View view, int fromDegrees, int toDegrees) {
        animateRotation(view, fromDegrees, toDegrees);
    }
}
