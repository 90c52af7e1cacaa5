/*
 * Binds MainActivity's view fields to views found by id in the given root, and routes clicks on
 * them to its click methods through DebouncingOnClickListener. Each clickable view is also kept in
 * a field here so unbind can detach its listener. unbind then nulls the activity fields and
 * refuses to run twice.
 */
package com.pelvefen.document.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private MainActivity target;

  /**
   * These view fields are kept only so unbind can remove the click listener from each view.
   */
  private View cameraView;
  private View importView;
  private View settingsView;
  private View albumView;
  private View wordView;
  private View maskView;
  private View oldEnterView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // ivBridge is bound as a field only; no click handler is attached to it here.
    target.ivBridge = Utils.findRequiredViewAsType(source, R.id.iv_bridge, "field 'ivBridge'", ImageView.class);
    View view;
    // findRequiredView resolves the view first, and castView then checks its type. The description
    // strings name the field and method in any resulting error message.
    view = Utils.findRequiredView(source, R.id.main_camera, "field 'mainCamera' and method 'clickCamera'");
    target.mainCamera = Utils.castView(view, R.id.main_camera, "field 'mainCamera'", ImageView.class);
    cameraView = view;
    // The debouncing base class filters out rapid repeat taps before doClick reaches clickCamera.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_import, "field 'mainImport' and method 'clickImport'");
    target.mainImport = Utils.castView(view, R.id.main_import, "field 'mainImport'", ImageView.class);
    importView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_settings, "field 'mainSettings' and method 'clickSettings'");
    target.mainSettings = Utils.castView(view, R.id.main_settings, "field 'mainSettings'", ImageView.class);
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_album, "field 'mainAlbum' and method 'clickAlbum'");
    target.mainAlbum = Utils.castView(view, R.id.main_album, "field 'mainAlbum'", ImageView.class);
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_word, "field 'mainWord' and method 'clickWord'");
    target.mainWord = Utils.castView(view, R.id.main_word, "field 'mainWord'", ImageView.class);
    wordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWord();
      }
    });
    // The mask has the same handler as the import button, so tapping the mask toggles the import
    // panel just as the button does.
    view = Utils.findRequiredView(source, R.id.v_mask, "field 'vMask' and method 'clickImport'");
    // Assigned without a cast because vMask is declared as a plain View.
    target.vMask = view;
    maskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImport();
      }
    });
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", FrameLayout.class);
    // old_enter has a click handler but no field on the activity, so only its listener is tracked
    // here.
    view = Utils.findRequiredView(source, R.id.old_enter, "method 'clickOld'");
    oldEnterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOld();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The guard makes a second unbind fail loudly instead of running again on an already released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBridge = null;
    target.mainCamera = null;
    target.mainImport = null;
    target.mainSettings = null;
    target.mainAlbum = null;
    target.mainWord = null;
    target.vMask = null;
    target.mainContent = null;

    // Listeners are detached so the views no longer hold the activity through the anonymous
    // handlers.
    cameraView.setOnClickListener(null);
    cameraView = null;
    importView.setOnClickListener(null);
    importView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    albumView.setOnClickListener(null);
    albumView = null;
    wordView.setOnClickListener(null);
    wordView = null;
    maskView.setOnClickListener(null);
    maskView = null;
    oldEnterView.setOnClickListener(null);
    oldEnterView = null;
  }
}
