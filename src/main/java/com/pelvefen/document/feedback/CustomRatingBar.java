/*
 * Shows a horizontal row of CheckBox stars. refreshStars rebuilds every child from the current
 * count, size, margin, tapering and background, and checks the first countSelected stars. It runs
 * from the constructor and from both setters. Each star holds a StarClickListener with its index.
 * On a click, that listener sets the rating to the index plus one, rechecks the stars up to it and
 * reports the new count. Clicks arrive only when starClickable has enabled the checkboxes.
 */
package com.pelvefen.document.feedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelvefen.document.R;
import com.pelvefen.document.util.TimeUtils;

/**
 * The star RatingBar
 *
 */
public class CustomRatingBar extends LinearLayout {

    /**
     * the star number
     */
    private int countNum;
    /**
     * the selected star num
     */
    private int countSelected;
    /**
     * the Clickable
     */
    private boolean enabled;
    /**
     * whether to taper the star shape
     */
    private boolean tapering;
    /**
     * Each star's size
     */
    private float starSize;
    /**
     * Margin between stars
     */
    private float starMargin;

    /**
     * This listener may stay null. In that case clicks still update the stars but notify no one.
     */
    private OnRatingChangeListener ratingChangeListener;

    /**
     * StarBackground resId
     */
    private int starBackground;

    /**
     * Attributes come from the CommonRatingBar styleable. Defaults are 5 stars, none
     * selected, not clickable and no tapering. A size of 0 means wrap content, and -1 means the
     * default selector.
     */
    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Attribute initialization
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonRatingBar);
        countNum = ta.getInt(R.styleable.CommonRatingBar_starCount, 5);
        countSelected = ta.getInt(R.styleable.CommonRatingBar_starSelectedCount, 0);
        enabled = ta.getBoolean(R.styleable.CommonRatingBar_starClickable, false);
        tapering = ta.getBoolean(R.styleable.CommonRatingBar_starTapering, false);
        starSize = ta.getDimension(R.styleable.CommonRatingBar_starSize, TimeUtils.dpToPx(context, 0));
        starMargin = ta.getDimension(R.styleable.CommonRatingBar_starMargin, TimeUtils.dpToPx(context, 0));

        // A value of -1 marks an unset background, and the first refreshStars call swaps it for
        // the default selector.
        starBackground = ta.getResourceId(R.styleable.CommonRatingBar_starBackground, -1);
        ta.recycle();
        refreshStars();
    }

    public int getCountNum() {
        return countNum;
    }

    /**
     * countSelected keeps its old value here. If it now exceeds the new count, every star is drawn
     * checked.
     */
    public void setCountNum(int countNum) {
        this.countNum = countNum;
        refreshStars();
    }

    public int getCountSelected() {
        return countSelected;
    }

    public void setCountSelected(int countSelected) {
        // Values above the star count are ignored and the old selection is kept. Zero or negative
        // values are accepted and leave every star unchecked.
        if (countSelected > countNum) return;
        this.countSelected = countSelected;
        refreshStars();
    }

    private void refreshStars() {
        // Clearing first keeps child indices equal to star positions, which StarClickListener
        // relies on when it calls getChildAt.
        removeAllViews();
        for (int i = 0; i < countNum; i++) {
            CheckBox starCb = new CheckBox(getContext());
            LinearLayout.LayoutParams params = null;
            // At the default size of 0, each CheckBox wraps its own content, so its background
            // decides its size.
            if (starSize == 0) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams((int) starSize, (int) starSize);
            }
            // Tapering applies only to odd counts with a set star size, scaling from the ends toward
            // the middle. With 5 stars the divisor is 3, giving scales 1/3, 2/3, 1, 2/3, 1/3 of
            // starSize.
            if (tapering && countNum % 2 != 0 && starSize != 0) {
                Log.e("xxx", params.width + "");
                float progress = 0;
                // Indices past the middle mirror back, so with 5 stars the indices 3 and 4 map to
                // 1 and 0.
                if (i > countNum / 2) {
                    progress = countNum - 1 - i;
                } else {
                    progress = i;
                }
                // stars grow toward the middle of the bar
                progress = (progress + 1) / (float) (countNum / 2 + 1);
                // The result is truncated to an int. For a 30px starSize and 5 stars, the outer
                // stars come out at 10px and the next ones at 20px.
                params.width = (int) (params.width * progress);
                params.height = params.width;
            }
            params.gravity = Gravity.CENTER_VERTICAL;

            // Inner stars get the margin on both sides and the end stars only on their inner side,
            // so the outer edges of the row stay flush. A lone star at index 0 gets only a right
            // margin.
            if (i != 0 && i != countNum - 1) {
                params.leftMargin = (int) starMargin;
                params.rightMargin = (int) starMargin;
            } else if (i == 0) {
                params.rightMargin = (int) starMargin;
            } else if (i == countNum - 1) {
                params.leftMargin = (int) starMargin;
            }
            addView(starCb, params);
            // A transparent button drawable hides the standard check mark, so only the background
            // selector shows whether a star is checked.
            starCb.setButtonDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            if (starBackground == -1) {
                starBackground = R.drawable.comment_ratingbar_selector;
            }
            starCb.setBackgroundResource(starBackground);
            // With countSelected at 3, the stars at indices 0, 1 and 2 start checked and the rest
            // stay unchecked.
            if (i + 1 <= countSelected) {
                starCb.setChecked(true);
            }
            starCb.setEnabled(enabled);
            starCb.setOnClickListener(new StarClickListener(i));
        }
    }


    private class StarClickListener implements OnClickListener {
        int position;

        public StarClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The loop sets every star explicitly, which overrides the toggle the CheckBox applied
            // to itself. Clicking an already checked star at index 2 therefore keeps it checked,
            // gives a rating of 3 and unchecks indices 3 and up.
            countSelected = position + 1;
            for (int j = 0; j < countNum; j++) {
                CheckBox starCb = (CheckBox) getChildAt(j);
                if (j <= position) {
                    starCb.setChecked(true);
                } else if (j > position) {
                    starCb.setChecked(false);
                }
            }

            if(ratingChangeListener!=null){
                ratingChangeListener.onRatingChanged(countSelected);
            }
        }
    }

    public OnRatingChangeListener getOnRatingChangeListener() {
        return ratingChangeListener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.ratingChangeListener = onRatingChangeListener;
    }

    /**
     * Called only from star clicks, with a value from 1 to countNum. setCountSelected does not
     * trigger it.
     */
    public interface OnRatingChangeListener {
        public void onRatingChanged(int ratingCount);
    }
}
