/*
 * Glide's app-wide configuration: it caps the in-memory resource cache and adds a loader that
 * turns String models into InputStreams through WidthPlaceholderUrlLoader.
 */
package com.pelvefen.document;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.pelvefen.document.image.WidthPlaceholderUrlLoader;

import java.io.InputStream;

@GlideModule
public final class LeAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 50L * 1024 * 1024 is 52,428,800 bytes, the maximum size of the LRU memory cache.
        builder.setMemoryCache(new LruResourceCache(50L * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds this factory alongside the String loaders Glide already registers instead of
        // replacing them.
        registry.append(String.class, InputStream.class, new WidthPlaceholderUrlLoader.Factory());
    }

    /**
     *
     * 关闭 Manifest 解析
     * @return  false ： 不使用 Manifest 的方式
     *
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
