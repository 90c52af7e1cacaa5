package com.pelvefen.document.faceold.camera;

/**
 * Receives each non-null captured frame along with the rotation reported by the camera.
 */
public interface CameraPresenter {
    void onPictureTaken(byte[] data, int rotate);
}
