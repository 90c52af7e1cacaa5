/*
 * Loads a document image off the main thread and crops it, writing the result as a JPEG into the
 * crop directory and reporting back to the view. loadImage decodes on the IO scheduler and hands
 * the bitmap, or null on failure, to onBitmapLoaded. cropAndSave drives the fragment's animated
 * smart crop and saves when the final frame arrives, reporting through onCropDone, while
 * cropAndSaveAsync crops straight from the view on the IO scheduler and reports through
 * onDocSaved. Both save paths rotate by the view's angle plus the caller's rotate and set
 * doc.cropPath to the saved file.
 */
package com.pelvefen.document.cropper;

import android.graphics.Bitmap;

import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class CropPresenter implements CropContract.Presenter {
    private final CropContract.View2 view;

    /**
     * Registers itself through setPresenter, so the view holds this presenter from construction
     * on; the fragment only builds one when its field is still null.
     */
    public CropPresenter(CropContract.View2 view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void cropAndSave(final CropImageView cropImageView, final Doc doc, final int rotate) {
        // If canRightCrop() returns false, nothing happens and no callback runs.
        if (cropImageView.canRightCrop()) {
            // The cast requires the view to be a CropperFragment; any other View2 would fail here
            // with a ClassCastException.
            CropperFragment fragment = (CropperFragment) view;
            // Turned off before the animated crop; restoreOriginalBitmap turns it back on.
            fragment.mCropView.setCanDrawPL(false);
            fragment.runSmartCrop(new SmartCropper.CropCallback() {
                @Override
                public void onCropped(Bitmap bitmap, boolean finished) {
                    // Every frame, intermediate or final, is shown in the crop view; only the
                    // final one (finished true) is rotated and written.
                    fragment.mCropView.setImageBitmap(bitmap);
                    if (finished) {

                        int imageRotateAngle = cropImageView.getRotateAngle();
                        // The saved image turns by the view's angle plus the extra rotate, e.g. 90
                        // from the view and 0 passed by cropAndSaveDoc gives 90; a total of 0
                        // skips rotation.
                        int angle = imageRotateAngle + rotate;
                        Logger.debug("CropperPresenter", "rotate:" + angle);
                        if (angle != 0) {
                            bitmap = BitmapUtils.rotateBitmap(Bitmap.createBitmap(bitmap), angle);
                        }
                        String filename = FileUtil.getFileName(doc.originPath);
                        // The name is "crop_" followed by what getFileName returns for originPath,
                        // so cropping the same origin again truncates and overwrites the same
                        // file.
                        File saveFile = new File(FileUtil.getCropDir(), "crop_" + filename);
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                            // Always written as JPEG at quality 100, whatever the source format
                            // was.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();

                            // cropPath is set only after the stream is flushed and closed, so a
                            // failed write leaves the doc's previous cropPath in place.
                            doc.cropPath = saveFile.getAbsolutePath();
                            view.onCropDone(doc);
                        } catch (IOException e) {
                            Logger.error("CropperPresenter", e);
                            // Null tells the fragment the crop failed, which it reports with a
                            // crop_failed toast.
                            view.onCropDone(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadImage(final String path) {
        // Decoding runs on the IO scheduler and the result is delivered on the main thread; both
        // success and failure end in onBitmapLoaded.
        Observable
                .create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) {
                        decodeImage(path, emitter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        view.onBitmapLoaded(bitmap);
                    }
                }, e -> this.onLoadError(e));
    }

    /**
     * Decodes a scaled bitmap using a limit of 1080, then applies the EXIF orientation. When a
     * rotated copy is produced the unrotated one is recycled, so only one bitmap survives and is
     * emitted; a failed decode emits an error instead.
     */
    private static void decodeImage(String path, ObservableEmitter<Bitmap> emitter) {
        Bitmap originBitmap = BitmapUtils.loadScaledBitmap(path, 1080);
        if (originBitmap != null) {
            Logger.debug("CropperPresenter", "originBitmap height：" + originBitmap.getHeight() + "\n width:" + originBitmap.getWidth());
            int exifOrientation = BitmapUtils.getExifOrientation(path);
            Bitmap rotatedBitmap = null;
            if (exifOrientation != 0)
                rotatedBitmap = BitmapUtils.rotateBitmap(originBitmap, exifOrientation);
            if (rotatedBitmap != null) originBitmap.recycle();
            emitter.onNext(rotatedBitmap == null ? originBitmap : rotatedBitmap);
        } else {
            emitter.onError(new Throwable());
        }
        // After onError the stream has already terminated, so this onComplete has no effect in
        // that case.
        emitter.onComplete();
    }

    /**
     * The error itself is dropped; the view only learns of failure through the null bitmap.
     */
    private void onLoadError(Throwable e) {
        view.onBitmapLoaded(null);
    }

    @Override
    public void cropAndSaveAsync(final CropImageView cropImageView, final Doc doc, final int rotate) {
        // Runs doCropAndSave on the IO scheduler and delivers the saved doc on the main thread
        // through onDocSaved.
        Observable
                .create(new ObservableOnSubscribe<Doc>() {
                    @Override
                    public void subscribe(ObservableEmitter<Doc> emitter) {
                        doCropAndSave(cropImageView, rotate, doc, emitter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Doc>() {
                    @Override
                    public void accept(Doc doc) {
                        view.onDocSaved(doc);
                    }
                }, e -> this.onCropError(e));
    }

    /**
     * Unlike cropAndSave, crops in one step with cropImageView.crop() on a worker thread, with no
     * animation and no frames shown in the view.
     */
    private void doCropAndSave(CropImageView cropImageView, int rotate, Doc doc, ObservableEmitter<Doc> emitter) {
        if (cropImageView.canRightCrop()) {

            Bitmap croppedBitmap = cropImageView.crop();
            int imageRotateAngle = cropImageView.getRotateAngle();
            int angle = imageRotateAngle + rotate;
            Logger.debug("CropperPresenter", "rotate:" + angle);
            if (angle != 0) {
                croppedBitmap = BitmapUtils.rotateBitmap(croppedBitmap, angle);
            }
            String filename = FileUtil.getFileName(doc.originPath);
            File saveFile = new File(FileUtil.getCropDir(), "crop_" + filename);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The cropped bitmap is recycled once written, since only the file path is passed
                // on.
                croppedBitmap.recycle();
                doc.cropPath = saveFile.getAbsolutePath();
                emitter.onNext(doc);
            } catch (IOException e) {
                Logger.error("CropperPresenter", e);
                // The error reaches onCropError, which reports failure to the view as
                // onDocSaved(null).
                emitter.onError(e);
            }
        }
        // Completes even when canRightCrop() is false; in that case no save callback runs.
        emitter.onComplete();
    }

    /**
     * Null makes the fragment show a save_fail toast and stay open.
     */
    private void onCropError(Throwable e) {
        view.onDocSaved(null);
    }
}
