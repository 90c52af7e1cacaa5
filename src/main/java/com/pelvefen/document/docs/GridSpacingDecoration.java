/*
 * Gives each grid cell 5dp on the left and right and 13dp on top, so neighbouring cells sit 10dp
 * apart and the bottom stays 0.
 */
package com.pelvefen.document.docs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvefen.document.util.DensityUtil;

/**
 * 给每个Item添加空边
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = outRect.left = DensityUtil.dpToPx(5.0f);
        outRect.top = DensityUtil.dpToPx(13.0f);
    }
}
