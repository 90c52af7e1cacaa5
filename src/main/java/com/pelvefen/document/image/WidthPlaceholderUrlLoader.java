package com.pelvefen.document.image;

import com.bumptech.glide.load.b.g;
import com.bumptech.glide.load.b.m;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.i;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a width placeholder in a URL to one of the widths it lists before the URL is loaded.
 */
public class WidthPlaceholderUrlLoader extends com.bumptech.glide.load.b.a.a_2 {

    /**
     * One instance is shared by every loader the Factory creates.
     */
    private static final m<String, g> modelCache = new m<>(150L);

    /**
     * Group 1 holds the dash-separated width list, e.g. "__w-320-640-1080__" gives "320-640-1080".
     */
    private static final Pattern sizePattern = Pattern.compile("__w-((?:-?\\d+)+)__");

    @Override
    public boolean a(Object model) {
        return isSupported((String) model);
    }

    @Override
    protected String b(Object model, int width, int height, i options) {
        return applyWidthPlaceholder((String) model, width, height, options);
    }

    public static class Factory implements o<String, InputStream> {
        @Override
        public n<String, InputStream> a(r multiFactory) {
            return new WidthPlaceholderUrlLoader(multiFactory.a(g.class, InputStream.class), modelCache);
        }
    }

    public WidthPlaceholderUrlLoader(n concreteLoader, m modelCache) {
        super(concreteLoader, modelCache);
    }

    /**
     * 将 "__w-宽度-宽度...__" 替换为第一个不小于目标宽度的 "w宽度"
     */
    protected String applyWidthPlaceholder(String model, int width, int height, i options) {
        Matcher matcher = sizePattern.matcher(model);
        if (matcher.find()) {
            String size = matcher.group(1);
            // Takes the first width not below the target, else the last one. With 320-640-1080,
            // width 500 gives 640 and width 2000 gives 1080.
            String[] sizeages = size.split("-");
            int realsize = 0;
            for (String sizeage : sizeages) {
                realsize = Integer.parseInt(sizeage);
                if (realsize >= width) {
                    break;
                }
            }
            // A result of zero or less leaves the URL unchanged.
            if (realsize > 0) {
                model = matcher.replaceFirst("w" + realsize);
            }
        }
        return model;
    }

    public boolean isSupported(String url) {
        // Every String model is accepted.
        return true;
    }
}
