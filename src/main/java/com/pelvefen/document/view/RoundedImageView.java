/*
 * Draws the image clipped to a rounded rectangle with 5dp corners. onLayout records the view's
 * size. onDraw builds the clip path from that size the first time it runs, clips the canvas, and
 * then lets the image view draw inside the clip.
 */
package com.pelvefen.document.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelvefen.document.util.DensityUtil;

/**
 * 四角圆的ImageView
 */
public class RoundedImageView extends AppCompatImageView {

    private int viewWidth;
    private int viewHeight;
    /**
     * Each later radius copies the one declared before it, and field initializers run in order, so
     * all four corners share the 5dp value.
     */
    private float cornerRadiusTopLeft = DensityUtil.dpToPx(5.0F);
    private float cornerRadiusTopRight = cornerRadiusTopLeft;
    private float cornerRadiusBottomRight = cornerRadiusTopRight;
    private float cornerRadiusBottomLeft = cornerRadiusBottomRight;
    private Path clipPath;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePath();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    // 首次绘制时创建圆角矩形路径
    private void updatePath() {
        // The path is built only once, so a size change after the first draw keeps the rectangle
        // from that first draw.
        if (null == clipPath) {
            clipPath = new Path();
            // The array holds an x and a y radius for each corner, clockwise from top-left; equal
            // pairs make each corner a circular arc.
            clipPath.addRoundRect(new RectF(0f, 0f, viewWidth, viewHeight),
                    new float[]{cornerRadiusTopLeft, cornerRadiusTopLeft,
                            cornerRadiusTopRight, cornerRadiusTopRight,
                            cornerRadiusBottomRight, cornerRadiusBottomRight,
                            cornerRadiusBottomLeft, cornerRadiusBottomLeft,},
                    Path.Direction.CW);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout runs before the first onDraw, so the first updatePath sees the laid-out size.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
