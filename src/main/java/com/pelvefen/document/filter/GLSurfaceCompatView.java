package com.pelvefen.document.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

/**
 * GLSurfaceView that measures itself to fit the image size given by
 * {@link #setSize(int, int)} while keeping its aspect ratio.
 */
public class GLSurfaceCompatView extends GLSurfaceView {

    private int width = 0;
    private int height = 0;

    public GLSurfaceCompatView(Context context) {
        super(context);
    }

    public GLSurfaceCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the image size to determine aspect ratio.
     *
     * @param width  the width of the image
     * @param height the height of the image
     */
    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int imageWidth = width;
        int imageHeight = height;

        int childWidth = desiredWidth - getPaddingLeft() - getPaddingRight();
        int childHeight = desiredHeight - getPaddingTop() - getPaddingBottom();

        // The final size reduces to the image scaled by the smaller ratio, so it fits inside the
        // padded space. For example, 1080x1920 of space and a 1080x1440 image give a ratio of 1.0
        // and 1080x1440. Before setSize both sizes are 0, 0 times the infinite ratio is NaN, and
        // NaN casts to 0, so the default measurement below also covers an unset size.
        float widthRatio = (float) childWidth / (float) imageWidth;
        float heightRatio = (float) childHeight / (float) imageHeight;
        float ratio = Math.min(widthRatio, heightRatio);

        int finalWidth = (int) Math.ceil(childWidth - (childWidth - imageWidth * ratio));
        int finalHeight = (int) Math.ceil(childHeight - (childHeight - imageHeight * ratio));

        // Use the default measurement when the computed size is zero
        if (finalWidth == 0 || finalHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(finalWidth, finalHeight);
        }
    }
}
