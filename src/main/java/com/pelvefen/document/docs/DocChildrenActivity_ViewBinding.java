/*
 * Connects the activity's layout to its fields and click methods. The constructor finds each
 * required view by id, casts it where a subtype is needed, stores it on the target and attaches a
 * DebouncingOnClickListener that calls the matching method; the mask and the import button both
 * call clickImport. unbind reverses this once, setting the target's fields to null and removing
 * each listener, and a second call throws IllegalStateException.
 */
package com.pelvefen.document.docs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class DocChildrenActivity_ViewBinding implements Unbinder {
  private DocChildrenActivity target;

  /**
   * Each clickable view is kept here so that unbind can still remove its listener after the
   * target's fields are set to null.
   */
  private View vMaskView;

  private View mainWordView;

  private View mainAlbumView;

  private View cameraView;

  private View importView;

  public DocChildrenActivity_ViewBinding(final DocChildrenActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the text names the field
    // and method in that error. vMask is a plain View, so it needs no cast.
    view = Utils.findRequiredView(source, R.id.v_mask, "field 'vMask' and method 'clickImport'");
    target.vMask = view;
    vMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_word, "field 'mainWord' and method 'clickWord'");
    target.mainWord = Utils.castView(view, R.id.main_word, "field 'mainWord'", ImageView.class);
    mainWordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWord();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_album, "field 'mainAlbum' and method 'clickAlbum'");
    target.mainAlbum = Utils.castView(view, R.id.main_album, "field 'mainAlbum'", ImageView.class);
    mainAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlbum();
      }
    });
    // docChildrenContent has no click handler, so it is found and cast in one call and is not kept
    // for unbinding.
    target.docChildrenContent = Utils.findRequiredViewAsType(source, R.id.doc_children_content, "field 'docChildrenContent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.doc_children_camera, "field 'mCameraView' and method 'clickCamera'");
    target.mCameraView = Utils.castView(view, R.id.doc_children_camera, "field 'mCameraView'", ImageView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_children_import, "field 'mIvImport' and method 'clickImport'");
    target.mIvImport = Utils.castView(view, R.id.doc_children_import, "field 'mIvImport'", ImageView.class);
    importView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImport();
      }
    });
  }

  @Override
  public void unbind() {
    DocChildrenActivity target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vMask = null;
    target.mainWord = null;
    target.mainAlbum = null;
    target.docChildrenContent = null;
    target.mCameraView = null;
    target.mIvImport = null;

    vMaskView.setOnClickListener(null);
    vMaskView = null;
    mainWordView.setOnClickListener(null);
    mainWordView = null;
    mainAlbumView.setOnClickListener(null);
    mainAlbumView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    importView.setOnClickListener(null);
    importView = null;
  }
}
