package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Stand-in for vudroid's CodecPage (org.vudroid, not on Maven Central).
 */
public interface CodecPage {
    int getWidth();

    int getHeight();

    /** Renders the part pageSliceBounds (fractions 0..1 of the page) into a width x height bitmap. */
    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);
}
