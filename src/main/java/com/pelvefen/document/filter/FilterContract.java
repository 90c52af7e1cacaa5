/*
 * Pairs the filter screen's view, which gets palette picks and preview-ready notices and is handed
 * a presenter, with a callback that takes new bitmaps.
 */
package com.pelvefen.document.filter;

import android.graphics.Bitmap;

import com.pelvefen.document.base.Callback;

public interface FilterContract {

    interface FilterView extends Callback<BitmapCallback> {
        void onFilterSelected(FilterItem selected);
        void onPreviewReady();
    }

    interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
}
