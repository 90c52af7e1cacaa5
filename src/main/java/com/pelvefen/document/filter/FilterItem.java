/*
 * One palette entry: a display name, an integer type the other classes compare against (1 is the
 * original, 4 the black-and-white filter), the GPU filter group, a thumbnail filled in by
 * FilterManager, and a selection flag that the adapter and fragment change.
 */
package com.pelvefen.document.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterItem {
    public String name;
    public boolean selected = false;
    public GPUImageFilterGroup filter;
    public int type;
    public Bitmap preview;

    public FilterItem(int type, String name, GPUImageFilterGroup filter) {
        this.name = name;
        this.type = type;
        this.filter = filter;
    }

    public FilterItem(int type, String name, GPUImageFilterGroup filter, boolean selected) {
        this.name = name;
        this.type = type;
        this.filter = filter;
        this.selected = selected;
    }
}
