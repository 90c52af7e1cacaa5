/*
 * Carries the settings ImageLoader reads for one load: the image source, placeholder and error
 * images, and transformation behaviour. Builder collects the values and build copies them into a
 * new ImageOptions. sourceType and transformation have no setter and are set through the Builder's
 * public fields. The placeholder and error fields are package-private.
 */
package com.pelvefen.document.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ImageOptions {

    /**
     * 资源类型
     */
    public int sourceType = 0;
    /**
     * 图片地址
     */
    public String url;
    /**
     * 文件路径
     */
    public String filePath;
    /**
     * 文件字节
     */
    public byte[] imageBytes;
    /**
     * 正在加载中的图片
     */
    public Drawable placeholder;
    /**
     * placeholder资源id
     */
    public int placeholderResId;
    /**
     * 加载出错的图片
     */
    public Drawable errorDrawable;
    /**
     * errorDrawable资源id
     */
    public int errorResId;
    /**
     * 允许组合转换
     */
    public boolean multiTransform = false;
    /**
     * 图片变换
     */
    public BitmapTransformation transformation;

    /**
     * Setters return the builder so calls can be chained. Unset ints stay 0, which ImageLoader
     * reads as no resource id and, for sourceType, as Drawable loading.
     */
    public static class Builder {
        boolean multiTransform = false;
        public int sourceType;
        String url;
        String filePath;
        private byte[] imageBytes;
        Drawable placeholder;
        int placeholderResId;
        Drawable errorDrawable;
        int errorResId;
        public BitmapTransformation transformation;

        public Builder setMultiTransform(boolean multiTransform) {
            this.multiTransform = multiTransform;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFilePath(String path) {
            this.filePath = path;
            return this;
        }

        public Builder setImageBytes(byte[] bytes) {
            this.imageBytes = bytes;
            return this;
        }

        /**
         * Each call makes a new options object. Only the reference to the byte array is assigned,
         * so the builder and every result share one array.
         */
        public ImageOptions build() {
            ImageOptions options = new ImageOptions();
            options.sourceType = this.sourceType;
            options.url = this.url;
            options.filePath = this.filePath;
            options.placeholder = this.placeholder;
            options.placeholderResId = this.placeholderResId;
            options.errorDrawable = this.errorDrawable;
            options.errorResId = this.errorResId;
            options.multiTransform = this.multiTransform;
            options.transformation = this.transformation;
            options.imageBytes = this.imageBytes;
            return options;
        }
    }
}
