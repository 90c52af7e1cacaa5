/*
 * Binds a FaceDetectActivity's ViewStub field to the view with id viewstub inside the given root,
 * failing at construction if that view is absent or is not a ViewStub. unbind clears the field
 * once, and a second call throws.
 */
package com.pelvefen.document.faceold.face;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public final class FaceDetectActivity_ViewBinding implements Unbinder {
  private FaceDetectActivity target;

  public FaceDetectActivity_ViewBinding(FaceDetectActivity target, View source) {
    this.target = target;

    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.viewstub, "field 'mViewStub'",
        ViewStub.class);
  }

  @Override
  public void unbind() {
    FaceDetectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewStub = null;
  }
}
