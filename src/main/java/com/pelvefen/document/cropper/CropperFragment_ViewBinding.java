/*
 * Binds the fragment's three views by id, failing when a required view is missing or has the wrong
 * type, and clears them again on unbind. unbind works only once: it nulls target first, so a
 * second call throws IllegalStateException.
 */
package com.pelvefen.document.cropper;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropperFragment_ViewBinding implements Unbinder {
  private CropperFragment target;

  public CropperFragment_ViewBinding(CropperFragment target, View source) {
    this.target = target;

    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_iv, "field 'mCropView'", CropImageView.class);
    target.mCropTrim = Utils.findRequiredViewAsType(source, R.id.enlarge_size, "field 'mCropTrim'", ImageView.class);
    target.mCropRotate = Utils.findRequiredView(source, R.id.rotate_img, "field 'mCropRotate'");
  }

  @Override
  public void unbind() {
    CropperFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropView = null;
    target.mCropTrim = null;
    target.mCropRotate = null;
  }
}
