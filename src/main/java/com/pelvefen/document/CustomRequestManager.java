package com.pelvefen.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * Overrides forward to the typed methods below, which cast superclass results. Each cast throws
 * ClassCastException if the superclass returns a builder other than CustomRequestBuilder.
 */
public class CustomRequestManager extends k {
    @Override
    public j a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public j a(Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    public j a(String string) {
        return loadString(string);
    }

    @Override
    public j f() {
        return asBitmap();
    }

    @Override
    public j g() {
        return asGif();
    }

    @Override
    public j h() {
        return asDrawable();
    }

    public CustomRequestManager(com.bumptech.glide.e_2 glide, h lifecycle, m requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Constructs the builder directly, so this result never depends on a cast.
     */
    public <ResourceType> CustomRequestBuilder<ResourceType> asType(Class<ResourceType> resourceType) {
        return new CustomRequestBuilder<>(a, this, resourceType, b);
    }

    public CustomRequestBuilder<Bitmap> asBitmap() {
        return (CustomRequestBuilder<Bitmap>) super.f();
    }

    public CustomRequestBuilder<com.bumptech.glide.load.c.e.c_2> asGif() {
        return (CustomRequestBuilder<com.bumptech.glide.load.c.e.c_2>) super.g();
    }

    public CustomRequestBuilder<Drawable> asDrawable() {
        return (CustomRequestBuilder<Drawable>) super.h();
    }

    public CustomRequestBuilder<Drawable> loadString(String string) {
        return (CustomRequestBuilder<Drawable>) super.a(string);
    }

    public CustomRequestBuilder<Drawable> loadResource(Integer resourceId) {
        return (CustomRequestBuilder<Drawable>) super.a(resourceId);
    }

    /**
     * Options that are not AppRequestOptions are applied onto a new AppRequestOptions, so the
     * superclass only receives AppRequestOptions here.
     */
    @Override
    protected void a(com.bumptech.glide.f.e_2 toSet) {
        if (toSet instanceof AppRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new AppRequestOptions().applyOptions(toSet));
        }
    }
}
