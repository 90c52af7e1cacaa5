/*
 * A Glide RequestManager whose as() creates CustomRequestBuilder instances, so its typed as... and
 * load helpers can cast their results to that class. setRequestOptions turns any options handed to
 * the manager into AppRequestOptions before storing them.
 */
package com.pelvefen.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class CustomRequestManager extends RequestManager {
    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder<Drawable> load(Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    public RequestBuilder<Drawable> load(String string) {
        return loadString(string);
    }

    public CustomRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    public <ResourceType> CustomRequestBuilder<ResourceType> asType(Class<ResourceType> resourceType) {
        // Builds the custom builder directly from the manager's inherited glide and context
        // fields. as() forwards here for every resource class.
        return new CustomRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    public CustomRequestBuilder<Bitmap> asBitmap() {
        // The cast holds as long as the inherited asBitmap, asGif and asDrawable build their
        // builder through as(), which this class overrides. loadString and loadResource rely on
        // the same path.
        return (CustomRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public CustomRequestBuilder<GifDrawable> asGif() {
        return (CustomRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public CustomRequestBuilder<Drawable> asDrawable() {
        return (CustomRequestBuilder<Drawable>) super.asDrawable();
    }

    public CustomRequestBuilder<Drawable> loadString(String string) {
        return (CustomRequestBuilder<Drawable>) super.load(string);
    }

    public CustomRequestBuilder<Drawable> loadResource(Integer resourceId) {
        return (CustomRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Options that are already an AppRequestOptions are stored as given. Any other
        // RequestOptions is applied onto a fresh AppRequestOptions; for example, a plain
        // RequestOptions with centerCrop is stored as an AppRequestOptions with centerCrop.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(toSet));
        }
    }
}
