/*
 * ButterKnife binder that looks up the holder's two TextViews by id, failing if either is missing,
 * and clears both references on unbind.
 */
package com.pelvefen.document.OCR;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class OCRAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OCRAdapter.ViewHolder target;

  public OCRAdapter$ViewHolder_ViewBinding(OCRAdapter.ViewHolder target, View source) {
    this.target = target;

    target.dataTextView = Utils.findRequiredViewAsType(source, R.id.ocr_data, "field 'dataTextView'", TextView.class);
    target.positionTextView = Utils.findRequiredViewAsType(source, R.id.ocr_position, "field 'positionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    OCRAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataTextView = null;
    target.positionTextView = null;
  }
}
