/*
 * Gives a RecyclerView built-in vertical-list behaviour. Every constructor runs init, which
 * installs a vertical LinearLayoutManager, turns off change animations and adds a scroll listener
 * that reacts when scrolling stops with the last item visible. Touch can be blocked so the list
 * cannot be scrolled by hand. Only one decoration is tracked at a time in itemDecoration, and each
 * divider or spacing setter removes the tracked one before adding its own. Nested classes provide
 * a spacing decoration, a divider configuration, and base holder, adapter and scroll-listener
 * types.
 */
package com.pelvefen.document.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvefen.document.util.Logger;

public class LeRecyclerView extends RecyclerView {
	/**
	 * When true, onTouchEvent consumes each event without passing it to RecyclerView, so drags do
	 * not scroll the list.
	 */
	private boolean touchDisabled;
	/**
	 * Holds the decoration most recently added by a setter in this class. clearItemDecoration
	 * removes it from the view but keeps the reference.
	 */
	private RecyclerView.ItemDecoration itemDecoration;

	public LeRecyclerView(Context context) {
		super(context);
		init();
	}

	public LeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 是否禁用RecyclerView的触摸事件
	 *
	 * @param touchDisabled true:不允许RecyclerView处理触摸事件传递。即RecyclerView不允许滑动
	 */
	public void setTouchDisabled(boolean touchDisabled) {
		this.touchDisabled = touchDisabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchDisabled) {
			// The event is reported as consumed and super is never called, so no scroll or fling
			// starts.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 初始化。设置LayoutManager等
	 */
	private void init() {
		setupLayoutManager();
		setFocusableInTouchMode(true);
		//不需要item changed的动画
		RecyclerView.ItemAnimator animator = getItemAnimator();
		// Only SimpleItemAnimator exposes this switch. With any other animator, or none, change
		// animations are left as they are.
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
		//RecyclerView idle时的回调
		addOnScrollListener(new ScrollStateListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				super.onScrollStateChanged(view, newState);
				// Only the moment scrolling stops is checked. The cast needs a LinearLayoutManager
				// or a subclass of it, which setupLayoutManager installs.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
					// The list is at the bottom when the last visible position equals the final
					// index; for example, 20 items with position 19 visible. With zero items both
					// sides are -1 (NO_POSITION and 0 - 1), so an empty list also counts as being
					// at the bottom.
					boolean isBottom = layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
					if (isBottom) {
						Logger.debug("LeRecyclerView", "RecyclerView is idle now.In bottom.");
						onIdle();
					}
				}
			}
		});
	}

	/**
	 * 配置LayoutManager.默认为纵向线性布局
	 */
	public void setupLayoutManager() {
		// Called from init in every constructor. Calling it again later replaces whatever manager
		// is set with a new vertical one.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// 设置布局管理器
		setLayoutManager(layoutManager);
	}

	/**
	 * 移除当前的ItemDecoration
	 */
	public void clearItemDecoration() {
	    if (itemDecoration != null) {
	        removeItemDecoration(itemDecoration);
        }
	}

	/**
	 * Adds a fixed gap, in pixels, to every item: on all four sides when allSides is true,
	 * otherwise only on the right edge.
	 */
	public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;
		private boolean allSides = false;

		public SpaceItemDecoration(int spacing) {
			this(spacing, false);
		}

		public SpaceItemDecoration(int spacing, boolean allSides) {
			this.spacing = spacing;
			this.allSides = allSides;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			if (allSides) {
				outRect.set(spacing, spacing, spacing, spacing);
			} else {
				outRect.set(0, 0, spacing, 0);
			}
	    }
	}

	/**
	 * 设置Divider。
	 *
	 * @param colorId 颜色
	 */
	public void setDivider(int colorId) {
		// Draws a 1-pixel line with no insets. colorId is a color resource id, not a color value.
		setDividerStyle(getResources().getColor(colorId), 1, 0, 0);
	}

	/**
	 * 设置Divider的样式信息
	 *
	 * @param color       颜色值
	 * @param strokeWidth 线条粗细
	 * @param leftInset   离左边container的距离
	 * @param rightInset  离右边container的距离
	 */
	public void setDividerStyle(final int color, final int strokeWidth, final int leftInset, final int rightInset) {
		// Replaces the tracked decoration with one that draws a line along each child's bottom
		// edge, shortened by the insets. getItemOffsets keeps the default, so the line takes up no
		// extra room.
		final Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		clearItemDecoration();
		itemDecoration = new RecyclerView.ItemDecoration() {
			@Override
			public void onDrawOver(Canvas c, RecyclerView parent, State state) {
				super.onDrawOver(c, parent, state);
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, State state) {
				super.onDraw(c, parent, state);
				// The last attached child gets no line: with 5 children on screen, lines go under
				// children 0 to 3. The count is of attached views, not adapter items, so the last
				// visible child is skipped even when more items follow below it.
				final int childCount = parent.getChildCount() - 1;
				for (int i = 0; i < childCount; i++) {
					View child = parent.getChildAt(i);
					c.drawLine(child.getLeft() + leftInset, child.getBottom(), child.getRight() - rightInset
							, child.getBottom(), paint);
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
				super.getItemOffsets(outRect, view, parent, state);
			}
		};
		addItemDecoration(itemDecoration);
	}

	/**
	 * 设置横向列表间距
	 */
	public void setHorizontalDivider(int spacing) {
		// Clears any divider first, so the spacing becomes the only tracked decoration.
		clearItemDecoration();
		itemDecoration = new SpaceItemDecoration(spacing);
		addItemDecoration(itemDecoration);
	}

	public void setDivider(final DividerConfig dc) {
		// A null config only removes the current decoration.
		if (dc == null) {
			clearItemDecoration();
			return;
		}
		final Paint paint = new Paint();
		// dc.color is a resource id resolved once, here. Later changes to dc.color are not picked
		// up, while the insets and flags are read from dc on every draw.
		paint.setColor(getResources().getColor(dc.color));
		paint.setStrokeWidth(dc.strokeWidth);
		clearItemDecoration();
		itemDecoration = new RecyclerView.ItemDecoration() {
			@Override
			public void onDrawOver(Canvas c, RecyclerView parent, State state) {
				super.onDrawOver(c, parent, state);
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, State state) {
				super.onDraw(c, parent, state);
				// showLast decides whether the last attached child gets a line: 4 children draw 4
				// lines with it and 3 without it.
				final int childCount = dc.showLast ? parent.getChildCount() : parent.getChildCount() - 1;
				for (int i = 0; i < childCount; i++) {
					View child = parent.getChildAt(i);
					// With fullWidthLast, the last line drawn ignores the insets. When showLast is
					// false, that line sits under the second-to-last child, because childCount
					// already leaves out the last one.
					if (dc.fullWidthLast && i == childCount - 1) {   //最后一行全宽显示
						c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
					} else {
						c.drawLine(child.getLeft() + dc.leftInset, child.getBottom(), child.getRight() - dc.rightInset
								, child.getBottom(), paint);
					}
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
				super.getItemOffsets(outRect, view, parent, state);
			}
		};
		addItemDecoration(itemDecoration);
	}

	/**
	 * Passed to setDivider(DividerConfig). color is a color resource id, strokeWidth is the Paint
	 * stroke width in pixels, and the insets are pixels cut from the child's left and right edges.
	 */
	public static class DividerConfig {
		public int color;
		public int strokeWidth;
		public int leftInset;
		public int rightInset;
		public boolean showLast;   //是否显示最后一个item的下边线
		public boolean fullWidthLast;  //最后一个item的下边线是否全屏显示
	}

	/**
	 * RecyclerView的每个item的基类
	 */
	public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Constructor for all ViewHolder implementations.
		 *
		 * @param itemView The view that you inflated, or a totally custom view.
		 */
		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * RecyclerView适配器的基类
	 *
	 * @param <VH> ViewHolder
	 */
	public static abstract class BaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

		/**
		 * Each default logs the call. getItemCount reports 0, so an adapter that does not override
		 * it shows no rows.
		 */
		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			Logger.verbose("LeRecyclerView", "onCreateViewHolder, viteType=" + viewType);
			return null;
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			Logger.verbose("LeRecyclerView", "onBindViewHolder, position=" + position);
		}

		@Override
		public int getItemViewType(int position) {
			Logger.verbose("LeRecyclerView", "getItemViewType, position=" + position);
			return super.getItemViewType(position);
		}

		@Override
		public int getItemCount() {
			Logger.verbose("LeRecyclerView", "getItemCount");
			return 0;
		}
	}

	/**
	 * RecyclerView滑动事件的监听类。主要处理当RecyclerView滑动到底端时的回调方法
	 */
	public static abstract class ScrollStateListener extends RecyclerView.OnScrollListener {

		/**
		 * Called by the listener that init installs, when scrolling stops with the last item
		 * visible.
		 */
		public void onIdle() {
		}
	}
}
