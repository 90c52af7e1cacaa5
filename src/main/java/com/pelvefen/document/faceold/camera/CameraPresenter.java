package com.pelvefen.document.faceold.camera;

/**
 * Receives each non-null captured frame along with its capture type.
 */
public interface CameraPresenter {
    void onPictureTaken(byte[] data, int type);
}
