/*
 * Gives each RecyclerView item 5dp of space on its left and right and none above or below, so
 * adjacent items sit 10dp apart. The dp values are converted to pixels through DensityUtils.
 */
package com.pelvefen.document.faceold.face.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.happylife.sdk.core.common.base.utils.DensityUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		parent.getChildAdapterPosition(view);
		parent.getAdapter().getItemCount();
		outRect.top = dpToPx(0);
		outRect.bottom = dpToPx(0);

		outRect.left = dpToPx(5);
		outRect.right = dpToPx(5);
	}
	
	private int dpToPx(float dp) {
		return DensityUtils.dpToPx(dp);
	}
}
