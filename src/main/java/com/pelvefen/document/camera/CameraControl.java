package com.pelvefen.document.camera;

/**
 * Operations the host uses to drive the camera fragment: presenter, capture and flash.
 */
interface CameraControl  {

  public void setPresenter(PhotoReceiver presenter);

  public void takePicture();

  void setFlash(int flash);
}
