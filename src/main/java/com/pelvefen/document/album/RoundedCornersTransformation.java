/*
 * Glide transformation that center-crops a bitmap to the requested size, then redraws it with
 * rounded corners of a fixed radius into a bitmap taken from the pool.
 */
package com.pelvefen.document.album;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornersTransformation extends CenterCrop {
	/**
	 * Corner radius in pixels, used for both the x and y radii.
	 */
	private int radius = 0;

	public RoundedCornersTransformation(int radius) {
		super();
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap transformed = super.transform(pool, toTransform, outWidth, outHeight);
		return roundCorners(pool, transformed); 
    }

	private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The result has the cropped size and uses ARGB_8888, which keeps the alpha channel the
        // rounded corners need.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The clamped shader paints the source only where the rounded rectangle below is drawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);

        return result;
    }
}
