/*
 * Adapts an ItemTouchHelper to drag-only reordering. getMovementFlags allows up and down drags in
 * plain lists, and all four directions in grid or staggered grids, with no swipe directions.
 * onMove passes the adapter positions of the dragged holder and the target holder to the
 * DragListener. onSelectedChanged reports the end of a drag when the action state goes back to
 * idle. Long-press dragging starts off and is turned on only through setLongPressDragEnabled.
 */
package com.pelvefen.document.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * For handle dragging in {@link android.support.v7.widget.RecyclerView} items
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Listens for item moves and the end of a drag.
     */
    public interface DragListener {
        /**
         * called when an item has been moved
         */
        boolean onItemMove(int from, int to);

        /**
         * Called each time the selection goes back to idle, after the helper has handled that
         * change itself.
         */
        void onDragFinished();
    }

    private DragListener dragListener;
    /**
     * False until setLongPressDragEnabled(true); isLongPressDragEnabled() reports this value.
     */
    private boolean longPressDragEnabled = false;

    public DragCallback(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are zero, so the helper never starts a swipe and onSwiped has nothing to
        // handle.
        final int dragFlags = getDragFlags(recyclerView);
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    private int getDragFlags(RecyclerView recyclerView) {
        int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid items have neighbours on both axes, so grids also get the horizontal directions. A
        // LinearLayoutManager, any other manager, or no manager at all falls to the vertical-only
        // branch.
        if (layoutManager instanceof GridLayoutManager
                || layoutManager instanceof StaggeredGridLayoutManager) {
            // up | down | left | right
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // up | down
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return dragFlags;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder replacement) {
        // The listener's result is returned directly: true tells ItemTouchHelper that the adapter
        // applied the move. Positions are read at the moment of the move, and getAdapterPosition
        // gives NO_POSITION (-1) for a holder whose position is still pending.
        return dragListener.onItemMove(current.getAdapterPosition(), replacement.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the return to idle ends a drag.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            dragListener.onDragFinished();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // intentional empty
    }
}
