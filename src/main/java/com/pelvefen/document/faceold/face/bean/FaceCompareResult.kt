/*
 * Pairs a confidence score with two detected faces, which default to null.
 */
package com.pelvefen.document.faceold.face.bean

data class FaceCompareResult(

        var confidence: Double = 0.0,
        var face1: FaceDetectResult? = null,
        var face2: FaceDetectResult? = null)
