/*
 * Pairs a view that shows a saved file's path with a callback that saves captured picture bytes
 * under a given name.
 */
package com.pelvefen.document.camera;

import com.pelvefen.document.base.Callback;

public interface PictureContract {
  public interface PictureView extends Callback<PictureCallback> {
    void showSavedPath(String path);
  }

  public interface PictureCallback {
    void onPictureCaptured(byte[] data, String fileName);
  }
}
