package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class LightenFilter extends GPUImageFilterGroup {

    /**
     * The single filter is added before updateMergedFilters() is called.
     */
    public LightenFilter() {
        super();
        addFilter(new GPUImageExposureFilter(0.57f));
        updateMergedFilters();
    }
}
