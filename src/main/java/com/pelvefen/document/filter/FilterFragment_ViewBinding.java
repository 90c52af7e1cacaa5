/*
 * Connects FilterFragment's palette RecyclerView to its layout: ButterKnife.bind finds this class
 * from the fragment's class name, the constructor looks up the required view by id, and unbind
 * clears the field, throwing if called twice.
 */
package com.pelvefen.document.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  public FilterFragment_ViewBinding(FilterFragment target, View source) {
    this.target = target;

    target.paletteView = Utils.findRequiredViewAsType(source, R.id.palette_recycler_view, "field 'paletteView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paletteView = null;
  }
}
