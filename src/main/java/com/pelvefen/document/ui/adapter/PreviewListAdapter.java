/*
 * Thumbnails are plain ImageViews built in code, each bound to one PreviewWrapper from a list the
 * adapter keeps as given rather than copying. The image comes from FileUtil.getFilePath, so it is
 * the doc's edited, cropped or original file. A tap only reports the bound wrapper to the
 * listener, and the adapter never changes wrapper.selected itself. The caller has to update the
 * flags and notify the adapter before the border moves.
 */
package com.pelvefen.document.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvefen.document.R;
import com.pelvefen.document.image.ImageLoader;
import com.pelvefen.document.image.ImageOptions;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.util.DensityUtil;
import com.pelvefen.document.util.FileUtil;

import java.util.ArrayList;

/**
 * The preview's strip of page thumbnails. The selected page has a border; a tap reports the page.
 */
public class PreviewListAdapter extends RecyclerView.Adapter<PreviewListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<PreviewWrapper> previewWrappers;
    private final OnThumbnailClickListener listener;
    /**
     * One drawable instance serves as the background of whichever thumbnail is selected.
     */
    private final Drawable borderDrawable;

    public PreviewListAdapter(Context context, ArrayList<PreviewWrapper> previewWrappers, OnThumbnailClickListener listener) {
        this.context = context;
        this.previewWrappers = previewWrappers;
        this.listener = listener;
        borderDrawable = context.getResources().getDrawable(R.drawable.bg_border);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // A fixed 3:4 size, e.g. 108x144 px at density 2.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dpToPx(54.0F), DensityUtil.dpToPx(72.0F)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The padding leaves room for the border background to show around the image.
        int padding = DensityUtil.dpToPx(2.0F);
        imageView.setPadding(padding, padding, padding, padding);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(previewWrappers.get(position));
    }

    @Override
    public int getItemCount() {
        return previewWrappers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        /**
         * Set on every bind, because the click listener is attached only once in the constructor;
         * a recycled holder therefore reports the page it currently shows.
         */
        private PreviewWrapper wrapper;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            imageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onThumbnailClick(wrapper);
                }
            });
        }

        void bind(PreviewWrapper wrapper) {
            this.wrapper = wrapper;
            // Null clears a border left over from a page this recycled view showed before.
            imageView.setBackground(wrapper.selected ? borderDrawable : null);
            String path = FileUtil.getFilePath(wrapper.doc);
            ImageLoader.getInstance().load(context, imageView, new ImageOptions.Builder().setFilePath(path).build());
        }
    }

    public interface OnThumbnailClickListener {
        void onThumbnailClick(PreviewWrapper wrapper);
    }
}
