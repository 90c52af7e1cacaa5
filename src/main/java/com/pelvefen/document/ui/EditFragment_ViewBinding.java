/*
 * Connects EditFragment's imageView to the R.id.edit_img view found in the given root on
 * construction. unbind clears that field and drops the fragment reference, so a second unbind
 * throws IllegalStateException.
 */
package com.pelvefen.document.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class EditFragment_ViewBinding implements Unbinder {
    private EditFragment target;

    public EditFragment_ViewBinding(EditFragment target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.edit_img, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        EditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
