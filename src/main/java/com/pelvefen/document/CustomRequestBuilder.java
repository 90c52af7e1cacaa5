/*
 * A Glide RequestBuilder subclass that keeps chained calls typed as CustomRequestBuilder. Each
 * overridden load, listener, addListener, apply and clone forwards to a public helper with another
 * name. That helper calls the inherited method through super and casts the result, so the two
 * layers never call each other in a loop. The casts rely on the inherited methods returning this
 * builder or a clone of it, and Object.clone keeps the runtime class.
 */
package com.pelvefen.document;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class CustomRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The listener reaches withListener typed against TranscodeType.
     */
    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return withListener(requestListener);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return withOptions(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> load(File file) {
        return fromFile(file);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return fromResource(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return fromObject(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        return fromString(string);
    }

    @Override
    public RequestBuilder<TranscodeType> load(byte[] model) {
        return fromBytes(model);
    }

    @Override
    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return withExtraListener(requestListener);
    }

    /**
     * Goes through copyRequest.
     */
    @Override
    public CustomRequestBuilder<TranscodeType> clone() {
        return copyRequest();
    }

    /**
     * The constructor is package-private, so builders come from code in this package, such as
     * CustomRequestManager.asType. That method passes in the manager's Glide and Context and the
     * class the request transcodes to.
     */
    CustomRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The builder carries its own options, so the size is set on it directly.
     */
    public CustomRequestBuilder<TranscodeType> overrideSize(int overrideWidth, int overrideHeight) {
        return (CustomRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    public CustomRequestBuilder<TranscodeType> withOptions(BaseRequestOptions<?> requestOptions) {
        return (CustomRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public CustomRequestBuilder<TranscodeType> withListener(
        RequestListener<TranscodeType> requestListener) {
        return (CustomRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public CustomRequestBuilder<TranscodeType> withExtraListener(
        RequestListener<TranscodeType> requestListener) {
        // withListener goes through listener, which replaces any listeners set before; this helper
        // instead adds to them.
        return (CustomRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    public CustomRequestBuilder<TranscodeType> fromObject(Object model) {
        // The model is passed as Object, so this reaches the inherited load(Object) even for a
        // String or File. The typed helpers below reach the typed overloads instead.
        return (CustomRequestBuilder<TranscodeType>) super.load(model);
    }

    public CustomRequestBuilder<TranscodeType> fromString(
        String string) {
        return (CustomRequestBuilder<TranscodeType>) super.load( string);
    }

    public CustomRequestBuilder<TranscodeType> fromFile(File file) {
        return (CustomRequestBuilder<TranscodeType>) super.load( file);
    }

    public CustomRequestBuilder<TranscodeType> fromResource(Integer resourceId) {
        return (CustomRequestBuilder<TranscodeType>) super.load( resourceId);
    }

    public CustomRequestBuilder<TranscodeType> fromBytes(
        byte[] model) {
        return (CustomRequestBuilder<TranscodeType>) super.load( model);
    }

    public CustomRequestBuilder<TranscodeType> copyRequest() {
        // The clone is a separate builder of the same runtime class, so changes to the copy leave
        // this request unchanged.
        return (CustomRequestBuilder<TranscodeType>) super.clone();
    }

}
