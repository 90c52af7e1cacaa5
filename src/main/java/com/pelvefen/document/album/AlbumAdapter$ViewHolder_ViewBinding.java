/*
 * Binds an AlbumAdapter.ViewHolder to its item layout: it fills unselectView and selectText by id
 * and puts a click listener on the photo image view that calls the holder's onClick. unbind
 * reverses the binding and may run only once.
 */
package com.pelvefen.document.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.ViewHolder target;

  /**
   * Kept so that unbind can remove the listener from the same view.
   */
  private View sourceView;

  public AlbumAdapter$ViewHolder_ViewBinding(final AlbumAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.unselectView = Utils.findRequiredViewAsType(source, R.id.item_album_photo_unselect, "field 'unselectView'", ImageView.class);
    target.selectText = Utils.findRequiredViewAsType(source, R.id.item_album_photo_select, "field 'selectText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_album_photo_image_view, "method 'onClick'");
    sourceView = view;
    // ButterKnife's debouncing listener drops clicks that follow one another too quickly, so a
    // double tap does not toggle a photo twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of failing silently on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unselectView = null;
    target.selectText = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
