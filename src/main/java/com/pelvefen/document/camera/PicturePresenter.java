/*
 * Saves captured picture bytes as fileName plus ".jpg" in FileUtil's picture directory. The write
 * runs on an IO thread, and the result is reported to the view on the main thread. The constructor
 * registers the presenter with its view. On success the view receives the file's absolute path; on
 * any failure it receives null.
 */
package com.pelvefen.document.camera;

import android.util.Log;

import com.pelvefen.document.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class PicturePresenter implements PictureContract.PictureCallback {
  final private PictureContract.PictureView view;
  private final String tag = getClass().getSimpleName();

  public PicturePresenter(PictureContract.PictureView view) {
    this.view = view;
    // After this call the view holds the presenter and can call onPictureCaptured.
    view.setPresenter(this);
  }

  @Override
  public void onPictureCaptured(final byte[] data, final String fileName) {
    // Write the picture off the main thread and report the result on it
    Observable.create((ObservableOnSubscribe<String>) emitter -> savePicture(fileName, data, emitter))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(this::showPath, this::showError);
  }

  private void savePicture(String fileName, byte[] data, ObservableEmitter<String> emitter) {
    final File dir = FileUtil.getPictureDir();
    File file = new File(dir, fileName + ".jpg");
    // An existing file with the same name is deleted first, so a capture reusing a name replaces
    // the older picture.
    if (file.exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    }

    OutputStream os = null;
    try {
      os = new FileOutputStream(file);
      os.write(data);
      os.close();
    } catch(IOException e) {
      // A write failure is logged and the partial file deleted, so the result below is an error.
      Log.w(tag, "Cannot write to " + file, e);
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    } finally {
      if (os != null) {
        try {
          // This second close() runs after the successful close in the try block as well. Closing
          // a FileOutputStream that is already closed has no effect.
          os.close();
        } catch (IOException e) {
          // Ignore
        }
      }
      if(file.exists()) {
        Log.d(tag, "file path:" + file.getAbsolutePath() + "\n file exist:" + file.exists());
      }
    }

    // Success is judged by whether the file exists, not by whether the write threw. Example: if
    // the delete after an IOException fails, the leftover file's path is still emitted.
    if(file.exists()) {
      emitter.onNext(file.getAbsolutePath());
    } else {
      // The error carries no message. showError ignores it and reports only the failure.
      emitter.onError(new Throwable());
    }
  }

  private void showPath(String path) {
    view.showSavedPath(path);
  }

  private void showError(Throwable error) {
    // A null path is how the view learns the save failed. Exceptions other than IOException thrown
    // inside savePicture also arrive here through the Observable.
    view.showSavedPath(null);
  }
}
