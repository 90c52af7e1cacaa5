package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;

public class DetectFilter extends GPUImageFilterGroup {
	public DetectFilter() {
		// Shares the strength, weak-pixel and invert stages with BlackWhiteFilter, at strength 2.5 instead of
		// 2.0.
		addFilter(new StrengthFilter(2.5f));
		addFilter(new GPUImageWeakPixelInclusionFilter());
		addFilter(new GPUImageColorInvertFilter());
		updateMergedFilters();
	}
}
