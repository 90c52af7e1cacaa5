package com.pelvefen.document;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.i;
import com.bumptech.glide.load.c.a.j;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Each override forwards to a named final method that calls the superclass version and casts the
 * result back. This way chained calls keep the AppRequestOptions type.
 */
public final class AppRequestOptions extends com.bumptech.glide.f.e_2
    implements Cloneable {

    @Override
    public com.bumptech.glide.f.e_2 a() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.f.e_2 a(float f) {
        return sizeMultiplier(f);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(boolean flag) {
        return optionalFlag(flag);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(com.bumptech.glide.load.engine.i strategy) {
        return engineStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.i priority) {
        return priorityOption(priority);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(Drawable drawable) {
        return drawableOption(drawable);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(int resourceId) {
        return drawableResOption(resourceId);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(Drawable drawable) {
        return altDrawableOption(drawable);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(int resourceId) {
        return altDrawableResOption(resourceId);
    }

    @Override
    public com.bumptech.glide.f.e_2 c(boolean flag) {
        return flagSetting(flag);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(int width, int height) {
        return sizeOption(width, height);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(f signature) {
        return signatureOption(signature);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(h option, Object value) {
        return optionValue(option, value);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(Class<?> decodeClass) {
        return decodeClassOption(decodeClass);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(j downsampleStrategy) {
        return downsampleOption(downsampleStrategy);
    }

    /**
     * clone and the no-argument a() both go through copyOptions, so they behave the same.
     */
    @Override
    public Object clone() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.f.e_2 d() {
        return centerCropOption();
    }

    @Override
    public com.bumptech.glide.f.e_2 e() {
        return fitCenterOption();
    }

    @Override
    public com.bumptech.glide.f.e_2 f() {
        return centerInsideOption();
    }

    @Override
    public com.bumptech.glide.f.e_2 b(l<Bitmap> transformation) {
        return transformOption(transformation);
    }

    @Override
    public com.bumptech.glide.f.e_2 g() {
        return circleCropOption();
    }

    @Override
    public com.bumptech.glide.f.e_2 h() {
        return noTransformOption();
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.f.e_2 other) {
        return applyOptions(other);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(l<Bitmap>... transformations) {
        return transformsOption(transformations);
    }

    /**
     * The named methods must call super, never the overridden form on this. Otherwise the call
     * routes back through the override to the same method and recurses until the stack overflows.
     * Each cast throws ClassCastException if the superclass returns an object of another class.
     */
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    public final AppRequestOptions optionalFlag(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    public final AppRequestOptions engineStrategy(com.bumptech.glide.load.engine.i strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    public final AppRequestOptions priorityOption(com.bumptech.glide.i priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public final AppRequestOptions drawableOption(Drawable drawable) {
        return (AppRequestOptions) super.a(drawable);
    }

    public final AppRequestOptions drawableResOption(int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    public final AppRequestOptions altDrawableOption(Drawable drawable) {
        return (AppRequestOptions) super.b(drawable);
    }

    public final AppRequestOptions altDrawableResOption(int resourceId) {
        return (AppRequestOptions) super.b(resourceId);
    }

    public final AppRequestOptions flagSetting(boolean isCacheable) {
        return (AppRequestOptions) super.c(isCacheable);
    }

    public final AppRequestOptions sizeOption(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    public final AppRequestOptions signatureOption(f signature) {
        return (AppRequestOptions) super.b(signature);
    }

    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    /**
     * The override above passes an untyped Object here, so value is not checked against the
     * option's type at compile time.
     */
    public final <T> AppRequestOptions optionValue(h<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    public final AppRequestOptions decodeClassOption(Class<?> decodeClass) {
        return (AppRequestOptions) super.b(decodeClass);
    }

    public final AppRequestOptions downsampleOption(j downsampleStrategy) {
        return (AppRequestOptions) super.a(downsampleStrategy);
    }

    public final AppRequestOptions centerCropOption() {
        return (AppRequestOptions) super.d();
    }

    public final AppRequestOptions fitCenterOption() {
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions centerInsideOption() {
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions transformOption(l<Bitmap> transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    @SafeVarargs
    public final AppRequestOptions transformsOption(l<Bitmap>... transformations) {
        return (AppRequestOptions) super.a(transformations);
    }

    public final AppRequestOptions applyOptions(com.bumptech.glide.f.e_2 other) {
        return (AppRequestOptions) super.a(other);
    }

    public final AppRequestOptions circleCropOption() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions noTransformOption() {
        return (AppRequestOptions) super.h();
    }

}
