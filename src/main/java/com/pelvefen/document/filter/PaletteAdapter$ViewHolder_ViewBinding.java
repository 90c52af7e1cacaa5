/*
 * Wires a palette row's thumbnail ImageView and name TextView by id into
 * PaletteAdapter.ViewHolder. ButterKnife.bind finds this class from the holder's class name, which
 * for a nested class carries the dollar sign. unbind clears both fields, and a second call throws
 * IllegalStateException because the target was already cleared.
 */
package com.pelvefen.document.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class PaletteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PaletteAdapter.ViewHolder target;

  public PaletteAdapter$ViewHolder_ViewBinding(PaletteAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.item_palette_image_view, "field 'imageView'", ImageView.class);
    target.filterText = Utils.findRequiredViewAsType(source, R.id.item_palette_text_view, "field 'filterText'", TextView.class);
  }

  @Override
  public void unbind() {
    PaletteAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.filterText = null;
  }
}
