/*
 * Declares the crop screen's contract: a presenter loads an image and crops and saves it, and a
 * view receives the loaded bitmap, cropped doc or saved doc, with null signalling failure.
 */
package com.pelvefen.document.cropper;

import android.graphics.Bitmap;

import com.pelvefen.document.base.Callback;
import com.pelvefen.document.comom.Doc;

import me.pqpo.smartcropperlib.view.CropImageView;

public interface CropContract {

    interface Presenter {
        void loadImage(String path);
        void cropAndSave(CropImageView cropImageView, Doc doc, int rotate);
        void cropAndSaveAsync(CropImageView cropImageView, Doc doc, int rotate);
    }

    interface View2 extends Callback<Presenter> {
        void onBitmapLoaded(Bitmap bitmap);
        void onCropDone(Doc doc);
        void onDocSaved(Doc doc);
    }
}
