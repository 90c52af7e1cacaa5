/*
 * Receives the raw bytes of each successfully captured picture.
 */
package com.pelvefen.document.camera;

public interface PhotoReceiver {
  void receivePhoto(byte[] photo);
}
