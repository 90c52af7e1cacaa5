package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * updateMergedFilters() is called only after both filters have been added, in this order.
 */
public class EnhanceFilter extends GPUImageFilterGroup {

    public EnhanceFilter() {
        super();
        addFilter(new GPUImageExposureFilter(0.5f));
        addFilter(new GPUImageSaturationFilter(1.18f));
        updateMergedFilters();
    }
}
