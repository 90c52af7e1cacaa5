/*
 * Lists page size choices in a LeRecyclerView, one row per PageSizeItem showing its title and
 * icon. The position of a tapped row selects the matching entry of PdfManager.PAGE_SIZES as the
 * current page size. The optional PageSizeListener is then given that position.
 */
package com.pelvefen.document.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.pdf.PdfManager;

import java.util.List;

public class PageSizeAdapter extends LeRecyclerView.BaseAdapter<PageSizeAdapter.PageSizeViewHolder> {

    public interface PageSizeListener{
        void onItemSelected(int position);
    }



    /**
     * The order must match PdfManager.PAGE_SIZES, because a row's position is used as an index
     * into that array; a list longer than the array throws ArrayIndexOutOfBoundsException when a
     * row past the array's end is tapped.
     */
    private List<PageSizeItem> items;

    private PageSizeListener listener;

    private PageSizeProvider sizeProvider;

    public PageSizeAdapter(List<PageSizeItem> items, PageSizeProvider sizeProvider){
        this.items = items;
        this.sizeProvider = sizeProvider;
    }

    @Override
    public PageSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_size_item, parent, false);
        return new PageSizeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(PageSizeViewHolder pageSizeViewHolder, final int position) {
        PageSizeItem item = items.get(position);
        pageSizeViewHolder.titleText.setText(item.getTitle());
        pageSizeViewHolder.iconView.setImageResource(item.getIcon());
        // The position is captured when the row is bound, so a click uses that value until the row
        // is bound again.
        pageSizeViewHolder.itemRoot.setOnClickListener((view) -> onItemClicked(position,view));
    }

    private void onItemClicked(int position, View v){
        // store the chosen page size globally before notifying the listener
        PdfManager.setPageSize(PdfManager.PAGE_SIZES[position]);
        if (listener!= null){
            listener.onItemSelected(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The listener may be set after construction; until then, clicks still change the page size
     * but notify no one.
     */
    public void setListener(PageSizeListener listener) {
        this.listener = listener;
    }

    public class PageSizeViewHolder extends LeRecyclerView.BaseViewHolder{
        TextView titleText;
        ImageView iconView;
        View itemRoot;

        public PageSizeViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.item_text);
            iconView = itemView.findViewById(R.id.item_radio);
            itemRoot = itemView;
        }
    }
}
