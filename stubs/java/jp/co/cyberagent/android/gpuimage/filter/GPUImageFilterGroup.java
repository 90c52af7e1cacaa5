/*
 * Runs the merged filters one after another on the CPU, feeding each the previous result and
 * recycling intermediate bitmaps but never the source.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GPUImage 2.1.0's GPUImageFilterGroup (see GPUImage: no GPU): applies its merged
 * filters (nested groups flattened) in order on the CPU.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();
    private final List<GPUImageFilter> mergedFilters = new ArrayList<>();

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter aFilter) {
        if (aFilter == null) {
            return;
        }
        filters.add(aFilter);
        updateMergedFilters();
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public void updateMergedFilters() {
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mergedFilters.addAll(group.mergedFilters);
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        Bitmap current = source;
        for (GPUImageFilter filter : new ArrayList<>(mergedFilters)) {
            Bitmap next = filter.filterBitmap(current);
            if (current != source && current != next) {
                current.recycle();
            }
            current = next;
        }
        return current;
    }
}
