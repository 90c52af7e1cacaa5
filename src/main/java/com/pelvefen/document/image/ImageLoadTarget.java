/*
 * Glide target that hands a loaded image to the ImageLoader.ImageLoadListener in listener, when
 * one is set. A BitmapDrawable yields its bitmap; any other resource, including a plain Bitmap, is
 * reported as success with null.
 */
package com.pelvefen.document.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageLoadTarget extends SimpleTarget<Object> {
    ImageLoader.ImageLoadListener listener;

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        if (listener != null) {
            if (resource instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) resource;
                listener.onSuccess(bd.getBitmap());
            } else {
                listener.onSuccess(null);
            }
        }
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
        if (listener != null) {
            listener.onFailed();
        }
        super.onLoadFailed(placeholder);
    }
}
