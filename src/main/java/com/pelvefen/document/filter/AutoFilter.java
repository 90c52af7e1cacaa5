package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.l;

public class AutoFilter extends GPUImageFilterGroup {
	public AutoFilter() {
		mFilters.add(new jp.co.cyberagent.android.gpuimage.d_2(1.69f));
		mFilters.add(new l(1.18f));
		// Direct edits to mFilters must be followed by updateMergedFilters before the group
		// renders.
		updateMergedFilters();
	}
}
