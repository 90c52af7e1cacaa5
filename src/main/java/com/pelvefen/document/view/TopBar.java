/*
 * Builds a title bar from an inflated layout containing a back button, a title and a row of
 * right-side views. setSpinner turns the title into a drop-down. Each tap inflates a new popup
 * that lists menuItems and highlights the entry at selectedIndex. When an entry is chosen, the
 * popup records it, notifies the listener and dismisses itself. addRightIcon wraps an icon in a
 * 44dp cell, and addRightView gives each added view a counter-based id, which it returns to the
 * caller.
 */
package com.pelvefen.document.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.util.DensityUtil;
import com.pelvefen.document.util.Logger;

public class TopBar extends RelativeLayout {

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout menuContainer;
    private PopupWindow popupWindow;
    /**
     * Set by setSpinner. The popup reads it each time it opens, and the title's click listener is
     * installed only after a non-empty array is set.
     */
    private String[] menuItems;
    private OnMenuItemClickListener menuItemListener;
    private final String className = getClass().getSimpleName();
    /**
     * The index of the entry shown with the dark text color. It starts at 0 and changes only when
     * an entry is tapped while a listener is set.
     */
    private int selectedIndex = 0;
    /**
     * Maps each id handed out by addRightView to its view. removeRightViews empties the container
     * but not this map or the counter, so ids keep rising.
     */
    private SparseArray<View> views = new SparseArray<>();
    private int viewIdCounter = 0;

    public interface OnMenuItemClickListener {
        void onItemSelected(int position);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_topbar, this);
        toolbar = view.findViewById(R.id.toolbar);
        backButton = view.findViewById(R.id.iv_back);
        titleView = view.findViewById(R.id.tv_title);
        menuContainer = view.findViewById(R.id.menu);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    private View getPopupWindowContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.topbar_popup, null);
        // Entries are plain TextViews added in array order, with 21dp side padding and 14dp top
        // and bottom padding; only the selected entry gets an explicit color.
        LinearLayout itemContainer = contentView.findViewById(R.id.ll_menu_item);
        for (int i = 0; i < menuItems.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(menuItems[i]);
            tv.setPadding(DensityUtil.dpToPx(21.0F),DensityUtil.dpToPx(14.0F),DensityUtil.dpToPx(21.0F),DensityUtil.dpToPx(14.0F));
            tv.setTextSize(18);
            tv.setBackgroundResource(R.drawable.bg_ripple);
            if (selectedIndex == i) {
                tv.setTextColor(Color.parseColor("#FF333333"));
            }
            // Copied into an effectively final local so that each lambda captures its own index.
            final int finalI = i;
            tv.setOnClickListener(v -> onPopupItemClick(finalI, v));
            itemContainer.addView(tv);
        }
        return contentView;
    }

    private void onPopupItemClick(int position, View view) {
        // Without a listener the choice is not recorded: selectedIndex stays the same and only the
        // popup closes.
        if (menuItemListener != null) {
            selectedIndex = position;
            menuItemListener.onItemSelected(position);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    public void setLeftButton(final int resId, OnClickListener listener) {
        // A resId of 0 hides the icon and gives the title a 16dp left margin; any other id shows
        // the icon and removes that margin. The listener is attached in both cases. The cast
        // requires the title's parent to be a LinearLayout.
        if (resId == 0) {
            backButton.setVisibility(GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.leftMargin = DensityUtil.dpToPx(16.0F); // 添加左边距
            titleView.setLayoutParams(params);
        } else {
            backButton.setVisibility(VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.leftMargin = 0;
            titleView.setLayoutParams(params);
        }
        backButton.setImageResource(resId);
        backButton.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getResources().getString(resId));
    }

    public void setTitleFontSize(int size) {
        titleView.setTextSize(size);
    }

    public void setTitleTextBold(boolean bold) {
        titleView.getPaint().setFakeBoldText(bold);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setSpinner(String[] items) {
        menuItems = items;
        // The array is stored even when it is empty. An empty array returns before the arrow and
        // the click listener are added, so the title cannot be tapped.
        if (menuItems.length == 0) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_more_choose);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set first, at
        // the arrow's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, drawable, null);
        titleView.setOnClickListener(v -> onSpinnerClick(v));
    }

    private void onSpinnerClick(View v) {
        showPopupWindow();
    }

    private void showPopupWindow() {
        View view = getPopupWindowContentView();
        // More than 9 items caps the popup height at 453dp; 9 or fewer lets it wrap its content.
        // The final true makes the popup focusable, so back and outside taps go to it first.
        if (menuItems.length > 9) {
            popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(453.0F), true);
        } else {
            popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The popup sits 5dp left of the title and is raised by the title height minus 12dp. For
        // example, if title_height were 48dp, the popup's top would sit 36dp above the title's
        // bottom edge.
        popupWindow.showAsDropDown(titleView, DensityUtil.dpToPx(-5.0F),
                -getResources().getDimensionPixelSize(R.dimen.title_height) + DensityUtil.dpToPx(12.0F));
    }

    public int addRightIcon(int resId, View.OnClickListener listener) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(44.0F), LayoutParams.MATCH_PARENT);
        RelativeLayout rlWrap = new RelativeLayout(getContext());
        rlWrap.setLayoutParams(lp);
        ImageView imageView = new ImageView(getContext());
        Drawable background = getContext().getResources().getDrawable(resId);
        // A StateListDrawable becomes the background so its state changes show on press. Any other
        // drawable becomes the image, placed over a circular ripple background.
        if (background instanceof StateListDrawable) {
            Logger.debug(className, "drawable: StateListDrawable");
            imageView.setBackgroundResource(resId);
        } else {
            Logger.debug(className, "drawable: ripple ");
            imageView.setImageResource(resId);
            imageView.setBackgroundResource(R.drawable.bg_ripple_circle);
        }
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlWrap.addView(imageView, centerParams);
        return addRightView(rlWrap, listener);
    }

    public int addRightView(View view, OnClickListener listener) {
        // Ids start at 1 and go up by one per added view. The returned id is both the view's id
        // and its key in views.
        viewIdCounter++;
        view.setId(viewIdCounter);
        views.put(viewIdCounter, view);
        menuContainer.addView(view);
        view.setOnClickListener(listener);
        return viewIdCounter;
    }

    public void removeRightViews() {
        menuContainer.removeAllViews();
    }
}
