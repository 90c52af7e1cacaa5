/*
 * Draws a bitmap centred horizontally and raised 45dp above the vertical centre. It then shades
 * everything outside the bitmap with half-transparent black, using four bands above, below, left
 * and right of it. The placement is recomputed on each draw and exposed through getRectF, which
 * returns null until a draw has run with an image set.
 */
package com.pelvefen.document.faceold.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvefen.document.util.DensityUtil;

public class CoverView extends View {

	private Bitmap image;
	private Paint paint;
	/**
	 * Each shaded band reaches this many pixels into the image, which shrinks the clear window on
	 * every side. At 0 the shading stops exactly at the image edges.
	 */
	private int maskOffset = 0;

	public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public CoverView(Context context) {
		this(context, null);
	}

	public CoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setImage(int resId) {
		image = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private RectF mRectF;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (image == null) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// For a 1080x1920 view and a 400x300 image this gives left 340 and right 740, with top 810
		// and bottom 1110, both lowered by 45dp. The integer halving drops half a pixel for odd
		// differences.
		mRectF = new RectF((width - image.getWidth()) / 2, (height - image.getHeight()) / 2
				- DensityUtil.dpToPx(45), (width + image.getWidth()) / 2, (height + image.getHeight())
				/ 2 - DensityUtil.dpToPx(45));
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(image, mRectF.left, mRectF.top, paint);
		// Dim the area around the image
		paint.setColor(Color.argb(127, 0, 0, 0));
		canvas.drawRect(0, 0, getWidth(), mRectF.top + maskOffset, paint);
		canvas.drawRect(0, mRectF.bottom - maskOffset, getWidth(), getHeight(), paint);
		// The side bands span only the image's height, so they do not overlap the top and bottom
		// bands and darken the corners twice.
		canvas.drawRect(0, mRectF.top, mRectF.left + maskOffset, mRectF.bottom, paint);
		canvas.drawRect(mRectF.right - maskOffset, mRectF.top, getWidth(), mRectF.bottom, paint);
	}

	public RectF getRectF() {
		return mRectF;
	}
}
