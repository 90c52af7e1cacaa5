package com.pelvefen.document.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Clips a view's drawing to a rounded rectangle of its size. The owner passes its size after each
 * layout and calls clipCanvas at the start of draw, then restores the canvas.
 */
public class RoundedHelper {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int radius;

    public RoundedHelper(View view, Context context) {
        // A layout without a background skips draw() unless it is marked as drawing itself.
        view.setWillNotDraw(false);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        updatePath();
    }

    public void setSize(int width, int height) {
        bounds.set(0, 0, width, height);
        updatePath();
    }

    private void updatePath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    /**
     * Saves the canvas and clips it; the caller restores it after drawing.
     */
    public void clipCanvas(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
    }
}
