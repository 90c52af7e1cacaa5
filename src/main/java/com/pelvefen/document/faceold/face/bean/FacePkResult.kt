/*
 * Pairs two face detection results for comparison; either one may be null.
 */
package com.pelvefen.document.faceold.face.bean

data class FacePkResult (
    var face1 : FaceDetectResult? = null,
    var face2 : FaceDetectResult? = null
)
