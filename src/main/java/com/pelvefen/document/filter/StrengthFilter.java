package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

/**
 * The edge stage before the weak-pixel and invert stages: the Sobel edge strength of the page, its
 * neighbours sampled the given strength (in pixels) apart (black & white uses 2.0 and detect 2.5).
 */
public class StrengthFilter extends GPUImageSobelEdgeDetectionFilter {
	public StrengthFilter(float strength) {
		setLineSize(strength);
	}
}
