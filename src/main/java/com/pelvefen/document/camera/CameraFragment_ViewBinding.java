/*
 * Copies the camera view, the flash background, the focus area and the loading view from the
 * fragment's layout into CameraFragment's fields, and sets them to null on unbind(). A second
 * unbind() throws.
 */
package com.pelvefen.document.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    this.target = target;

    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
    // These three lookups are untyped, so any view class with the matching id is accepted.
    target.mBgView = Utils.findRequiredView(source, R.id.take_pic_bg, "field 'mBgView'");
    target.mFocusView = Utils.findRequiredView(source, R.id.area_iv, "field 'mFocusView'");
    target.mOcrLoadingView = Utils.findRequiredView(source, R.id.translate_loading, "field 'mOcrLoadingView'");
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mBgView = null;
    target.mFocusView = null;
    target.mOcrLoadingView = null;
  }
}
