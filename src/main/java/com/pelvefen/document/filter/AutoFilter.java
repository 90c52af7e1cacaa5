package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class AutoFilter extends GPUImageFilterGroup {
	public AutoFilter() {
		addFilter(new GPUImageContrastFilter(1.69f));
		addFilter(new GPUImageSaturationFilter(1.18f));
		// Edits to the filter list must be followed by updateMergedFilters before the group
		// renders.
		updateMergedFilters();
	}
}
