package com.pelvefen.document.camera;

/**
 * Operations the host uses to drive the camera fragment: presenter, focus and flash.
 */
interface CameraControl  {

  public void setPresenter(PhotoReceiver presenter);

  public void focusCamera();

  void setFlash(int flash);
}
