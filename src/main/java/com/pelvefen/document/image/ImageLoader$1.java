package com.pelvefen.document.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.f;

/**
 * Adapts a load target to ImageLoadListener. A null listener means nothing is reported.
 */
class ImageLoader$1 extends f {
    ImageLoader.ImageLoadListener listener;

    @Override
    public void a(Object resource, com.bumptech.glide.f.b.b_2 transition) {
        if (listener != null) {
            // Only a BitmapDrawable yields a bitmap. Any other resource is still reported as
            // success, with null.
            if (resource instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) resource;
                listener.onSuccess(bd.getBitmap());
            } else {
                listener.onSuccess(null);
            }
        }
    }

    @Override
    public void c(Drawable placeholder) {
        // The listener is told before the superclass handles the placeholder.
        if (listener != null) {
            listener.onFailed();
        }
        super.c(placeholder);
    }
}
