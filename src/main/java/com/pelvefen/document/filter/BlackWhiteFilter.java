/*
 * Builds a GPU filter chain that turns a page into black and white: a passthrough, StrengthFilter
 * at 2.0, weak-pixel inclusion, colour inversion, a light Gaussian blur, a multiply blend against
 * a second bitmap, and zero saturation. The blend's second input is not set here, so callers must
 * pass the picture being filtered to setSourceBitmap before each render.
 */
package com.pelvefen.document.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;

public class BlackWhiteFilter extends GPUImageFilterGroup {
	private GPUImageMultiplyBlendFilter levelFilter;

	public BlackWhiteFilter() {
		addFilter(new GPUImageFilter());
		StrengthFilter strengthFilter = new StrengthFilter(2.0f);
		addFilter(strengthFilter);
		GPUImageWeakPixelInclusionFilter weakPixelFilter = new GPUImageWeakPixelInclusionFilter();
		addFilter(weakPixelFilter);
		addFilter(new GPUImageColorInvertFilter());
		addFilter(new GPUImageGaussianBlurFilter(0.2f));
		levelFilter = new GPUImageMultiplyBlendFilter();
		addFilter(levelFilter);
		GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(0);
		addFilter(saturationFilter);
		updateMergedFilters();
	}

	/**
	 * Releasing the blend stage first clears its uploaded second texture, so setBitmap uploads
	 * this bitmap on the next draw instead of reusing the old texture.
	 */
	public void setSourceBitmap(Bitmap bitmap) {
		levelFilter.onDestroy();
		levelFilter.setBitmap(bitmap);
	}
}
