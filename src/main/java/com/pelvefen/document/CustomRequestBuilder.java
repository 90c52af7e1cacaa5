package com.pelvefen.document;

import android.content.Context;

import com.bumptech.glide.j;
import com.bumptech.glide.k;

import java.io.File;

/**
 * Overrides forward to typed methods that call super and cast to
 * CustomRequestBuilder<TranscodeType>, so chains keep this type. Calling the override instead of
 * super there would recurse.
 */
public class CustomRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {

    /**
     * Raw-typed override: the listener reaches withListener with no check against TranscodeType.
     */
    @Override
    public j a(com.bumptech.glide.f.d_2 requestListener) {
        return withListener(requestListener);
    }

    @Override
    public j a(com.bumptech.glide.f.e_2 requestOptions) {
        return withOptions(requestOptions);
    }

    @Override
    public j a(File file) {
        return fromFile(file);
    }

    @Override
    public j a(Integer resourceId) {
        return fromResource(resourceId);
    }

    @Override
    public j a(Object model) {
        return fromObject(model);
    }

    @Override
    public j a(String string) {
        return fromString(string);
    }

    @Override
    public j a(byte[] model) {
        return fromBytes(model);
    }

    @Override
    public j b() {
        return copyRequest();
    }

    @Override
    public j b(com.bumptech.glide.f.d_2 requestListener) {
        return withExtraListener(requestListener);
    }

    /**
     * Same result as b(): both go through copyRequest.
     */
    @Override
    public Object clone() {
        return copyRequest();
    }

    /**
     * Package-private; CustomRequestManager.asType constructs it.
     */
    CustomRequestBuilder(com.bumptech.glide.e_2 glide, k requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * sizeOption exists only on AppRequestOptions. When a() is some other class, b is first passed
     * through applyOptions on a new AppRequestOptions so the call has a valid receiver.
     */
    public CustomRequestBuilder<TranscodeType> overrideSize(int overrideWidth, int overrideHeight) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).sizeOption(overrideWidth, overrideHeight);
        } else {
            b = new AppRequestOptions().applyOptions(b).sizeOption(overrideWidth, overrideHeight);
        }
        return this;
    }

    public CustomRequestBuilder<TranscodeType> withOptions(com.bumptech.glide.f.e_2 requestOptions) {
        return (CustomRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public CustomRequestBuilder<TranscodeType> withListener(
        com.bumptech.glide.f.d_2<TranscodeType> requestListener) {
        return (CustomRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public CustomRequestBuilder<TranscodeType> withExtraListener(
        com.bumptech.glide.f.d_2<TranscodeType> requestListener) {
        return (CustomRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    public CustomRequestBuilder<TranscodeType> fromObject(Object model) {
        return (CustomRequestBuilder<TranscodeType>) super.a(model);
    }

    public CustomRequestBuilder<TranscodeType> fromString(
        String string) {
        return (CustomRequestBuilder<TranscodeType>) super.a( string);
    }

    public CustomRequestBuilder<TranscodeType> fromFile(File file) {
        return (CustomRequestBuilder<TranscodeType>) super.a( file);
    }

    public CustomRequestBuilder<TranscodeType> fromResource(Integer resourceId) {
        return (CustomRequestBuilder<TranscodeType>) super.a( resourceId);
    }

    public CustomRequestBuilder<TranscodeType> fromBytes(
        byte[] model) {
        return (CustomRequestBuilder<TranscodeType>) super.a( model);
    }

    public CustomRequestBuilder<TranscodeType> copyRequest() {
        return (CustomRequestBuilder<TranscodeType>) super.b();
    }

}
