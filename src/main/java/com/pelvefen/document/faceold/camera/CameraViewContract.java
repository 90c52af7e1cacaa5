/*
 * Lets a view receive the presenter that handles its captured pictures.
 */
package com.pelvefen.document.faceold.camera;

interface CameraViewContract {
    void setPresenter(CameraPresenter presenter);
}
