/*
 * Orders Size values by pixel area, smaller first.
 */
package com.pelvefen.document.camera.sizing;

import android.util.Size;

import java.util.Comparator;

public class SizeAreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size o1, Size o2) {
        return compareArea(o1, o2);
    }


    public int compareArea(Size lhs, Size rhs) {
        // Long products avoid int overflow, and signum reduces the difference to -1, 0 or 1.
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
}
