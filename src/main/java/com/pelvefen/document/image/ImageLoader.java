/*
 * Loads an image into an ImageView with Glide, using the settings in an ImageOptions. The shared
 * instance comes from a lazy holder class. The shorter load overloads pass a null transformation
 * and listener and end in the five-argument load. That method skips dead activities and null
 * views, builds RequestOptions, chooses Bitmap or Drawable decoding and picks the first source
 * that is set.
 */
package com.pelvefen.document.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.pelvefen.document.GlideUtil;
import com.pelvefen.document.util.Logger;

import java.io.File;

public class ImageLoader {

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        // The holder class loads only on first use, so the instance is created lazily without
        // locking.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static ImageLoader instance = new ImageLoader();
    }

    public void load(Context context, ImageView imageView, ImageOptions options) {
        load(context, imageView, options, null);
    }

    public void load(Context context, ImageView imageView, ImageOptions options, BitmapTransformation transformation) {
        load(context, imageView, options, transformation, null);
    }

    public void load(Context context, ImageView imageView, ImageOptions options, BitmapTransformation transformation, RequestListener requestListener) {
        // Loading is skipped for an activity that is finishing or, from API 17 where isDestroyed
        // exists, already destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        if (imageView == null) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // A non-zero resource id wins over the matching drawable for both the placeholder and the
        // error image. options must not be null.
        if (options.placeholderResId != 0) {
            requestOptions = requestOptions.placeholder(options.placeholderResId);
        } else if (options.placeholder != null) {
            requestOptions = requestOptions.placeholder(options.placeholder);
        }
        if (options.errorResId != 0) {
            requestOptions = requestOptions.error(options.errorResId);
        } else if (options.errorDrawable != null) {
            requestOptions = requestOptions.error(options.errorDrawable);
        }

        if (transformation != null) {
            // With multiTransform the same transformation is passed twice, so it is applied two
            // times in a row.
            if (options.multiTransform) {
                requestOptions = requestOptions.transforms(new Transformation[]{transformation, transformation});
            } else {
                requestOptions = requestOptions.transform(transformation);
            }
        }

        RequestBuilder builder = null;
        // sourceType 1 loads the image as a Bitmap, and any other value as a Drawable.
        if (options.sourceType == 1) {
            builder = GlideUtil.with(context).asBitmap();
        } else {
            builder = GlideUtil.with(context).asDrawable();
        }

        if (requestListener != null) {
            builder = builder.listener(requestListener);
        }

        // Sources are tried in the order url, filePath, imageBytes, and empty strings count as
        // unset. With none set, the load is logged and dropped.
        if (!TextUtils.isEmpty(options.url)) {
            builder = builder.load(options.url);
        } else if (!TextUtils.isEmpty(options.filePath)) {
            builder = builder.load(new File(options.filePath));
        } else if (options.imageBytes != null) {
            builder = builder.load(options.imageBytes);
        } else {
            Logger.e(ImageLoader.class.getSimpleName(), "load resoure null");
            return;
        }

        builder.apply(requestOptions).into(imageView);
    }

    /**
     * Callback used by ImageLoadTarget; onSuccess may receive null.
     */
    public interface ImageLoadListener {
        /**
         * 加载成功
         */
        public void onSuccess(Bitmap bitmap);

        /**
         * 加载失败
         */
        public void onFailed();
    }

}
