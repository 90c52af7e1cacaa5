/*
 * Gives a LinearLayout rounded corners through a RoundedHelper. The constructors read the radius
 * attribute and pass it to the helper. onLayout passes every new size to the helper. draw has the
 * helper clip the canvas before the layout and its children paint, then restores the canvas.
 */
package com.pelvefen.document.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelvefen.document.R;
import com.pelvefen.document.util.DensityUtil;

/**
 * 圆角LinearLayout
 */
public class RoundedLinearLayout extends LinearLayout {
    /**
     * Created once, in whichever three- or four-argument constructor runs; the shorter
     * constructors chain into the three-argument one. onLayout and draw use it without a null
     * check and depend on this.
     */
    private RoundedHelper roundedHelper;
    private int cornerRadius;

    public RoundedLinearLayout(Context context) {
        this(context, null);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The corner radius in pixels, defaulting to 6dp when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Le);
        cornerRadius = a.getDimensionPixelSize(R.styleable.Le_cornerRadius, DensityUtil.dpToPx(6.0F));
        a.recycle();
        if (roundedHelper == null) {
            roundedHelper = new RoundedHelper(this,getContext());
            roundedHelper.setRadius(getRadius());
        }
    }


    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Le);
        // Same setup as the three-argument constructor, for callers that also pass a default style
        // resource.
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
        // Runs after every layout pass, so the helper's size follows each resize.
        roundedHelper.setSize(getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper is called before super.draw so that everything the layout and its children
        // draw happens after the clip. The restore that follows gives the parent back its canvas
        // state for the rest of its drawing.
        roundedHelper.clipCanvas(canvas);
        super.draw(canvas);
        canvas.restore();
    }
}
