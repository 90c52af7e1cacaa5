package com.pelvefen.document.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * For handle dragging in {@link android.support.v7.widget.RecyclerView} items
 */
public class DragCallback extends android.support.v7.widget.a.a_2.a_3 {

    /**
     * Listens for item moves and the end of a drag.
     */
    public interface DragListener {
        /**
         * called when an item has been moved
         */
        boolean onItemMove(int from, int to);

        void onDragFinished();
    }

    private DragListener dragListener;
    /**
     * False until setLongPressDragEnabled(true); a() reports this value.
     */
    private boolean longPressDragEnabled = false;

    public DragCallback(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean a() {
        return longPressDragEnabled;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        final int dragFlags = getDragFlags(recyclerView);
        // Swipe flags are always 0; only drag directions are combined.
        final int swipeFlags = 0;
        return b(dragFlags, swipeFlags);
    }

    private int getDragFlags(RecyclerView recyclerView) {
        int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids drag in four directions. Any other layout manager, null included, gets only up and
        // down.
        if (layoutManager instanceof GridLayoutManager
                || layoutManager instanceof StaggeredGridLayoutManager) {
            // up | down | left | right
            dragFlags = 15;
        } else {
            // up | down
            dragFlags = 3;
        }
        return dragFlags;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v current, RecyclerView.v replacement) {
        // Positions come from the holders. The listener's result is returned unchanged, so it
        // decides whether the move counts.
        return dragListener.onItemMove(current.e(), replacement.e());
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        super.d(recyclerView, viewHolder);
    }

    @Override
    public void b(RecyclerView.v viewHolder, int actionState) {
        super.b(viewHolder, actionState);
        // onDragFinished fires on every call here, whatever actionState is.
        dragListener.onDragFinished();
    }

    @Override
    public void a(RecyclerView.v viewHolder, int direction) {
        // intentional empty
    }
}
