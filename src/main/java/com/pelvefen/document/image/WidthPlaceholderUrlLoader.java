/*
 * Glide model loader for String URLs. Before the fetch, it fills a width placeholder with a size
 * that suits the target view, and the URL then goes through the GlideUrl stream loader.
 */
package com.pelvefen.document.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidthPlaceholderUrlLoader extends BaseGlideUrlLoader {

    /**
     * Static, so all loaders built by Factory share one cache of up to 150 resolved URLs.
     */
    private static final ModelCache<String, GlideUrl> modelCache = new ModelCache<>(150L);

    /**
     * Matches text such as __w-200-400-800__ and captures 200-400-800.
     */
    private static final Pattern sizePattern = Pattern.compile("__w-((?:-?\\d+)+)__");

    @Override
    public boolean handles(Object model) {
        // isSupported returns true, so every String model is claimed.
        return isSupported((String) model);
    }

    @Override
    protected String getUrl(Object model, int width, int height, Options options) {
        return applyWidthPlaceholder((String) model, width, height, options);
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new WidthPlaceholderUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class), modelCache);
        }

        @Override
        public void teardown() {
        }
    }

    public WidthPlaceholderUrlLoader(ModelLoader concreteLoader, ModelCache modelCache) {
        super(concreteLoader, modelCache);
    }

    /**
     * 将 "__w-宽度-宽度...__" 替换为第一个不小于目标宽度的 "w宽度"
     */
    protected String applyWidthPlaceholder(String model, int width, int height, Options options) {
        // Widths are tried in order, and the first one at least as large as the target width is
        // used, or else the last one. For __w-200-400-800__ and a 300-pixel view the match becomes
        // w400, and a 1000-pixel view gives w800. A picked width of 0 or less leaves the URL
        // unchanged, and a number too large for int throws NumberFormatException.
        Matcher matcher = sizePattern.matcher(model);
        if (matcher.find()) {
            String size = matcher.group(1);
            String[] widths = size.split("-");
            int pickedWidth = 0;
            for (String widthText : widths) {
                pickedWidth = Integer.parseInt(widthText);
                if (pickedWidth >= width) {
                    break;
                }
            }
            if (pickedWidth > 0) {
                model = matcher.replaceFirst("w" + pickedWidth);
            }
        }
        return model;
    }

    public boolean isSupported(String url) {
        return true;
    }
}
