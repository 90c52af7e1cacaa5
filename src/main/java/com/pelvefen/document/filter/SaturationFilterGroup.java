package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class SaturationFilterGroup extends GPUImageFilterGroup {

    /**
     * The single filter is added before updateMergedFilters() is called.
     */
    public SaturationFilterGroup() {
        super();
        addFilter(new GPUImageExposureFilter(0.57f));
        updateMergedFilters();
    }
}
