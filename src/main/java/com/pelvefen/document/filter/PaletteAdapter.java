/*
 * Shows each shared filter item as a row with its thumbnail and name, backed directly by
 * FilterManager.filters so changes to the items appear on the next refresh. A click moves the
 * selected flag from the previous item to the clicked one, tells the FilterView and redraws all
 * rows; the selected row gets a border. The list must already be filled, because construction
 * reads its first entry.
 */
package com.pelvefen.document.filter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;

import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ViewHolder> {

    FilterContract.FilterView listener;
    /**
     * The same list object FilterManager fills, not a copy.
     */
    List<FilterItem> filters = FilterManager.filters;
    public Drawable borderDrawable = LeApplication.getInstance().getResources().getDrawable(R.drawable.bg_border);
    /**
     * The item whose flag the next click clears; it starts at the original regardless of the
     * items' own flags.
     */
    public FilterItem selectedFilter = filters.get(0);

    public PaletteAdapter() {
        selectedFilter = filters.get(0);
    }

    /**
     * Only moves this pointer; callers set the items' flags themselves, as onOriginalPath does.
     */
    public void resetSelection() {
        selectedFilter = filters.get(0);
    }

    public void setListener(FilterContract.FilterView listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette, parent,
                false);
        ViewHolder holder = new ViewHolder(view);
        // The holder needs the adapter for its click handler and border drawable before any row is
        // bound.
        holder.setAdapter(this);
        ButterKnife.bind(holder, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(filters.get(position));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private FilterItem filter;
        private PaletteAdapter adapter;

        @BindView(R.id.item_palette_image_view)
        ImageView imageView;
        @BindView(R.id.item_palette_text_view)
        TextView filterText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Clicks are ignored until setListener has been called.
            itemView.setOnClickListener((v) -> {
                if (PaletteAdapter.this.listener != null) {
                    if (adapter.selectedFilter != null) {
                        adapter.selectedFilter.selected = false;
                    }
                    filter.selected = true;
                    adapter.selectedFilter = filter;

                    PaletteAdapter.this.listener.onFilterSelected(filter);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        public void setAdapter(PaletteAdapter adapter) {
            this.adapter = adapter;
        }

        public void bind(FilterItem filter) {
            this.filter = filter;
            filterText.setText(filter.name);
            updateSelection();
            // preview stays null until generatePreviews fills it, so the row shows no image until
            // then.
            imageView.setImageBitmap(filter.preview);
        }

        private void updateSelection() {
            if (filter.selected) {
                imageView.setBackground(adapter.borderDrawable);
            } else {
                imageView.setBackground(null);
            }
        }
    }
}
