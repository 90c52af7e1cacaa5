/*
 * Rounds the corners of a RelativeLayout through a RoundedHelper. The radius comes from the
 * cornerRadius attribute, read once when the view is built. The view's width and height go to the
 * helper after each layout. Each draw is wrapped between the helper's clipCanvas call and a canvas
 * restore.
 */
package com.pelvefen.document.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvefen.document.R;
import com.pelvefen.document.util.DensityUtil;

/**
 * 圆角RelativeLayout
 */
public class RoundedRelativeLayout extends RelativeLayout {
    /**
     * Built by the three- or four-argument constructor, which every other constructor reaches;
     * onLayout and draw depend on it being non-null.
     */
    private RoundedHelper roundedHelper;
    private int cornerRadius;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius in pixels, or 6dp if unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Le);
        cornerRadius = a.getDimensionPixelSize(R.styleable.Le_cornerRadius, DensityUtil.dpToPx(6.0F));
        a.recycle();
        if (roundedHelper == null) {
            roundedHelper = new RoundedHelper(this,getContext());
            roundedHelper.setRadius(getRadius());
        }
    }

    /**
     * Repeats the three-argument setup for callers that also supply a default style resource.
     */
    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Le);
        cornerRadius = a.getDimensionPixelSize(R.styleable.Le_cornerRadius, DensityUtil.dpToPx(6.0F));
        a.recycle();
        if (roundedHelper == null) {
            roundedHelper = new RoundedHelper(this,getContext());
            roundedHelper.setRadius(getRadius());
        }
    }

    private int getRadius() {
        return cornerRadius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper gets the current size on every layout, so the rounded clip matches the view
        // after a resize.
        roundedHelper.setSize(getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping must come first so that the background and the children are drawn inside the
        // clip. restore afterwards returns the canvas state to what the parent expects.
        roundedHelper.clipCanvas(canvas);
        super.draw(canvas);
        canvas.restore();
    }
}
