package com.pelvefen.document.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.l;
import jp.co.cyberagent.android.gpuimage.p;

public class BlackWhiteFilter extends GPUImageFilterGroup {
	/**
	 * Kept in a field so setSourceBitmap can hand it a bitmap; callers feed it the exact bitmap
	 * about to be rendered.
	 */
	private jp.co.cyberagent.android.gpuimage.j levelFilter;

	public BlackWhiteFilter() {
		mFilters.add(new jp.co.cyberagent.android.gpuimage.f());
		StrengthFilter strengthFilter = new StrengthFilter(2.0f);
		mFilters.add(strengthFilter);
		p innovationFilter = new p();
		mFilters.add(innovationFilter);
		mFilters.add(new jp.co.cyberagent.android.gpuimage.c_2());
		mFilters.add(new jp.co.cyberagent.android.gpuimage.h(0.2f));
		levelFilter = new jp.co.cyberagent.android.gpuimage.j();
		mFilters.add(levelFilter);
		l contrast = new l(0);
		mFilters.add(contrast);
		updateMergedFilters();
	}

	public void setSourceBitmap(Bitmap bitmap) {
		levelFilter.e();
		levelFilter.a(bitmap);
	}
}
