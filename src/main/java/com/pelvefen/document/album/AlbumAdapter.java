/*
 * Shows one album's photos as a three-column grid of rounded thumbnails and turns taps into select
 * or unselect calls on the presenter. setAlbum swaps the photo list; each ViewHolder shows a
 * placeholder when created, then loads its photo with Glide on bind and shows the selected or
 * unselected mark once the image is ready. A tap flips the photo's selected flag before telling
 * the presenter; the marks change only when the item is bound again.
 */
package com.pelvefen.document.album;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelvefen.document.GlideUtil;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    AlbumContract.Presenter presenter;
    List<AlbumImage> photos;
    /**
     * Screen width minus 20 px, split over three columns with integer division: 1080 px gives 1060
     * / 3 = 353.
     */
    int thumbSize = (DensityUtil.getScreenWidth(LeApplication.getInstance())-20)/3;
    RequestOptions thumbSizeOptions = new RequestOptions().override(thumbSize, thumbSize);

    /**
     * Applied after the size override, so the corners are rounded on the thumbnail-sized image.
     */
    RequestOptions cornerOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(10));

    public AlbumAdapter(AlbumContract.Presenter presenter, AlbumFolder album) {
        this.presenter = presenter;
        setAlbum(album);
    }

    public void setAlbum(AlbumFolder album) {
        // A null album gives an empty grid; otherwise the folder's own list is used, so later
        // changes to it appear after a notify.
        photos = album == null? new ArrayList<AlbumImage>(): album.photos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_photo, parent, false);
        ViewHolder holder = new ViewHolder(root);
        // Fills unselectView and selectText and attaches the click listener through the generated
        // binding; photoImage is looked up separately in the constructor.
        ButterKnife.bind(holder, root);
        return holder;
    }

    public void bindPhoto(ViewHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 when photos is null.
        return photos==null?0:photos.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        AlbumImage photo;
        public ImageView photoImage;
        @BindView(R.id.item_album_photo_unselect)
        ImageView unselectView;

        @BindView(R.id.item_album_photo_select)
        TextView selectText;

        public ViewHolder(View root) {
            super(root);
            rootView = root;
            photoImage = root.findViewById(R.id.item_album_photo_image_view);
            // The placeholder stays until bind starts loading the real photo into the same view.
            GlideUtil.with(root).load(R.drawable.placeholder_big)
                    .apply(thumbSizeOptions).apply(cornerOptions)
                    .into(photoImage);
        }

        public void bind(AlbumImage photo) {
            this.photo = photo;
            // Both marks are hidden first so that a recycled holder does not show the previous
            // photo's mark while the new image loads.
            selectText.setVisibility(View.INVISIBLE);
            unselectView.setVisibility(View.INVISIBLE);
            GlideUtil.with(rootView).load(photo.path)
                    .apply(thumbSizeOptions).apply(cornerOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling, and
                            // both marks stay hidden.
                            return false;
                        }

                        // selection marks are shown only once the thumbnail is loaded
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            updateSelection();
                            // Returning false lets Glide put the drawable into the view itself.
                            return false;
                        }
                    })
                    .into(photoImage);
            // Three-digit order numbers get smaller text: 100 gives size 12, 99 gives size 15.
            if(photo.selectOrder>99) {
                selectText.setTextSize(12);
            } else {
                selectText.setTextSize(15);
            }
            selectText.setText(String.valueOf(photo.selectOrder));
        }

        @OnClick(R.id.item_album_photo_image_view)
        void onClick() {
            // The flag is flipped first, so the presenter already sees the photo's new state.
            photo.selected = !photo.selected;
            if (photo.selected) {
                presenter.select(photo);
            } else {
                presenter.unselect(photo);
            }
        }

        private void updateSelection() {
            if (photo.selected) {
                selectText.setVisibility(View.VISIBLE);
                unselectView.setVisibility(View.INVISIBLE);
            } else {
                selectText.setVisibility(View.INVISIBLE);
                unselectView.setVisibility(View.VISIBLE);
            }
        }
    }
}
