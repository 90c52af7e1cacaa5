package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Strengthens the page before the edge stages: a contrast stretch by the given strength (1.0 leaves
 * the image as it is; black & white uses 2.0 and detect 2.5).
 */
public class StrengthFilter extends GPUImageContrastFilter {
	public StrengthFilter(float strength) {
		super(strength);
	}
}
