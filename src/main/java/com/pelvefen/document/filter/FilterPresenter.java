/*
 * Registers itself with the view on construction and, for each new bitmap, starts thumbnail
 * generation reporting to that view.
 */
package com.pelvefen.document.filter;

import android.graphics.Bitmap;

public class FilterPresenter implements FilterContract.BitmapCallback {
	private final FilterContract.FilterView view;

	public FilterPresenter(FilterContract.FilterView view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public void onBitmap(Bitmap bitmap) {
		FilterManager.generatePreviews(bitmap, this.view);
	}
}
