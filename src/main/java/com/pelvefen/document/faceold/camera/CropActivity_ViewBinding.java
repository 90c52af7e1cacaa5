/*
 * Connects CropActivity to its layout. The constructor finds each required view by id and stores
 * it in the activity's fields. It wires both the crop button and the choose-age button to crop
 * through debounced click listeners, so a burst of taps triggers one call. unbind reverses this,
 * clearing every bound field and removing both listeners.
 */
package com.pelvefen.document.faceold.camera;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvefen.document.R;
import com.pelvefen.document.faceold.view.CoverView;

import uk.co.senab.photoview.PhotoView;

public class CropActivity_ViewBinding implements Unbinder {
  private CropActivity target;

  private View cropView;

  private View chooseAgeView;

  @UiThread
  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    View view;
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", PhotoView.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", CoverView.class);
    // This view is both stored as mCropView and given the click listener, so crop can later
    // disable and re-enable the same button.
    view = Utils.findRequiredView(source, R.id.iv_crop, "field 'mCropView' and method 'crop'");
    target.mCropView = view;
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crop();
      }
    });
    // The choose-age button also calls crop; crop itself picks which button to disable by face
    // type.
    view = Utils.findRequiredView(source, R.id.tv_choose_age, "field 'mTvChooseAge' and method 'crop'");
    target.mTvChooseAge = view;
    chooseAgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crop();
      }
    });
    target.mOlderLayout = Utils.findRequiredView(source, R.id.ll_older, "field 'mOlderLayout'");
    target.mRvAge = Utils.findRequiredViewAsType(source, R.id.rv_age, "field 'mRvAge'", RecyclerView.class);
    target.mGrayLayout = Utils.findRequiredViewAsType(source, R.id.ll_gray, "field 'mGrayLayout'", LinearLayout.class);
    target.mGrayBase = Utils.findRequiredViewAsType(source, R.id.et_gray_base, "field 'mGrayBase'", EditText.class);
    target.mGrayLevel = Utils.findRequiredViewAsType(source, R.id.et_gray_level, "field 'mGrayLevel'", EditText.class);
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // A second unbind throws because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mCoverView = null;
    target.mCropView = null;
    target.mTvChooseAge = null;
    target.mOlderLayout = null;
    target.mRvAge = null;
    target.mGrayLayout = null;
    target.mGrayBase = null;
    target.mGrayLevel = null;

    // Removing the listeners drops the views' references to the activity.
    cropView.setOnClickListener(null);
    cropView = null;
    chooseAgeView.setOnClickListener(null);
    chooseAgeView = null;
  }
}
