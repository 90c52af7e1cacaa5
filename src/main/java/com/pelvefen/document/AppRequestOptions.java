/*
 * Narrows Glide's RequestOptions so that its setters can hand back an AppRequestOptions. Each
 * @Override keeps the return type the base class declares and forwards to a public final helper
 * with a different name. That helper calls the inherited method through super and casts the
 * result, and it never calls back into the override, so the calls cannot loop. The casts depend on
 * the inherited methods returning this object or a clone of it, which keeps the runtime class.
 * CustomRequestManager wraps options of any other class in a new AppRequestOptions through
 * applyOptions.
 */
package com.pelvefen.document;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions
    implements Cloneable {

    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return useAnimationPoolOption(flag);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return diskCacheStrategyOption(strategy);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return priorityOption(priority);
    }

    @Override
    public RequestOptions error(Drawable drawable) {
        return errorOption(drawable);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return errorResOption(resourceId);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return placeholderOption(drawable);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return placeholderResOption(resourceId);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        return skipMemoryCacheOption(flag);
    }

    @Override
    public RequestOptions override(int width, int height) {
        // Width and height reach super.override unchanged; for example, override(300, 200) asks
        // for a 300 by 200 pixel result on these options.
        return sizeOption(width, height);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return signatureOption(signature);
    }

    @Override
    public <Y> RequestOptions set(Option<Y> option, Y value) {
        // The compiler checks that the value matches the Option's type parameter, through Y here
        // and T in optionValue.
        return optionValue(option, value);
    }

    @Override
    public RequestOptions decode(Class<?> decodeClass) {
        return decodeClassOption(decodeClass);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return downsampleOption(downsampleStrategy);
    }

    /**
     * clone goes through copyOptions.
     */
    @Override
    public AppRequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropOption();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitCenterOption();
    }

    @Override
    public RequestOptions centerInside() {
        return centerInsideOption();
    }

    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        return transformOption(transformation);
    }

    @Override
    public RequestOptions circleCrop() {
        return circleCropOption();
    }

    @Override
    public RequestOptions dontTransform() {
        return noTransformOption();
    }

    @Override
    public RequestOptions apply(BaseRequestOptions<?> other) {
        return applyOptions(other);
    }

    @Override
    public RequestOptions transforms(Transformation<Bitmap>... transformations) {
        return transformsOption(transformations);
    }

    /**
     * This has the same name and parameter as the inherited sizeMultiplier, so it overrides that
     * method with the narrower return type instead of pairing with a helper. The cast is done
     * inside the method itself.
     */
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions useAnimationPoolOption(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    public final AppRequestOptions diskCacheStrategyOption(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final AppRequestOptions priorityOption(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions errorOption(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    public final AppRequestOptions errorResOption(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    public final AppRequestOptions placeholderOption(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    public final AppRequestOptions placeholderResOption(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    public final AppRequestOptions skipMemoryCacheOption(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    public final AppRequestOptions sizeOption(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions signatureOption(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    public final AppRequestOptions copyOptions() {
        // super.clone produces a separate options object of the same runtime class, so setters
        // called later on the copy leave this object as it was.
        return (AppRequestOptions) super.clone();
    }

    public final <T> AppRequestOptions optionValue(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions decodeClassOption(Class<?> decodeClass) {
        return (AppRequestOptions) super.decode(decodeClass);
    }

    public final AppRequestOptions downsampleOption(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    public final AppRequestOptions centerCropOption() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions fitCenterOption() {
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions centerInsideOption() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions transformOption(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    public final AppRequestOptions transformsOption(Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transforms(transformations);
    }

    public final AppRequestOptions applyOptions(BaseRequestOptions<?> other) {
        // Merges the values set on other into these options. CustomRequestManager uses this to
        // turn a plain RequestOptions into an AppRequestOptions.
        return (AppRequestOptions) super.apply(other);
    }

    public final AppRequestOptions circleCropOption() {
        return (AppRequestOptions) super.circleCrop();
    }

    public final AppRequestOptions noTransformOption() {
        // dontTransform removes the transformations applied so far, such as an earlier centerCrop
        // or circleCrop.
        return (AppRequestOptions) super.dontTransform();
    }

}
