package com.pelvefen.document.faceold.convert;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the face images from their files. The same files are written again on every run, so
 * nothing is taken from Glide's caches.
 */
public class ImageLoader {

    public static void loadImage(Context context, ImageView imageView, String path) {
        Glide.with(context).load(path).apply(noCache()).into(imageView);
    }

    public static void loadRoundedImage(Context context, ImageView imageView, String path, int radius) {
        Glide.with(context).load(path).apply(noCache().transform(new RoundedCorners(radius))).into(imageView);
    }

    private static RequestOptions noCache() {
        return new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }
}
