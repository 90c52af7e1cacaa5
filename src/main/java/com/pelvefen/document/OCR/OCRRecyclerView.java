/*
 * RecyclerView whose measured height is limited to 330dp, so a long result list scrolls inside a
 * bounded area.
 */
package com.pelvefen.document.OCR;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class OCRRecyclerView extends RecyclerView {
    public OCRRecyclerView(Context context) {
        super(context, null);
    }

    public OCRRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Caps the height at 330dp
        if (getContext() != null) {
            // AT_MOST lets a shorter list wrap its content; the parent's height spec is discarded.
            heightSpec = MeasureSpec.makeMeasureSpec(dpToPx(330), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * 将dp转化为像数px
     *
     * @param dpValue View尺寸，单位：dp
     * @return View尺寸，单位：px
     */
    public int dpToPx(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 330dp at density 2.75 is 907.5, plus 0.5 gives 908px.
        return (int) (dpValue * scale + 0.5f);
    }
}
