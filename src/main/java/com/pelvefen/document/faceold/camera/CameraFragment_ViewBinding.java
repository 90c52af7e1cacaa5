/*
 * Connects CameraFragment to its layout. The constructor looks up the camera, cover and black
 * views by id and stores them in the fragment's fields. It then attaches debounced click listeners
 * that forward the shutter, switch and album buttons to takePicture, changeCamera and openAlbum.
 * unbind undoes all of this.
 */
package com.pelvefen.document.faceold.camera;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.R;
import com.pelvefen.document.faceold.view.CoverView;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  private View takePictureView;

  private View changeCameraView;

  private View albumView;

  @UiThread
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type throws, naming the field
    // or method in the message.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", CoverView.class);
    target.mBlackView = Utils.findRequiredView(source, R.id.v_black, "field 'mBlackView'");
    view = Utils.findRequiredView(source, R.id.iv_take_picture, "method 'takePicture'");
    takePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_change_camera, "method 'changeCamera'");
    changeCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_album, "method 'openAlbum'");
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAlbum();
      }
    });
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // Bindings can be cleared only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mCoverView = null;
    target.mBlackView = null;

    // Removing the listeners means the views no longer hold the fragment after unbinding.
    takePictureView.setOnClickListener(null);
    takePictureView = null;
    changeCameraView.setOnClickListener(null);
    changeCameraView = null;
    albumView.setOnClickListener(null);
    albumView = null;
  }
}
