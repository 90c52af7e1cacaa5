package com.pelvefen.document;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.b.g;
import com.pelvefen.document.image.WidthPlaceholderUrlLoader;

import java.io.InputStream;

public final class LeAppGlideModule extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, com.bumptech.glide.f_2 builder) {
        // The size is computed in long arithmetic: 50 * 1024 * 1024 = 52,428,800 bytes, or 50 MiB.
        builder.a(new g(50L * 1024 * 1024));
    }

    @Override
    public void a(Context context, com.bumptech.glide.e_2 glide, Registry registry) {
        registry.a(String.class, InputStream.class, new WidthPlaceholderUrlLoader.Factory());
    }

    /**
     *
     * 关闭 Manifest 解析
     * @return  false ： 不使用 Manifest 的方式
     *
     */
    @Override
    public boolean c() {
        return false;
    }
}
