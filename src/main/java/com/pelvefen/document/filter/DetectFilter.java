package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.p;

public class DetectFilter extends GPUImageFilterGroup {
	public DetectFilter() {
		// Shares the strength, p and c_2 stages with BlackWhiteFilter, at strength 2.5 instead of
		// 2.0.
		mFilters.add(new StrengthFilter(2.5f));
		mFilters.add(new p());
		mFilters.add(new jp.co.cyberagent.android.gpuimage.c_2());
		updateMergedFilters();
	}
}
