/*
 * Returns a new FaceDetectPresenter wrapping faceView only when asked for exactly that class; any
 * other class, subclasses included, returns null, so callers must handle null.
 */
package com.pelvefen.document.faceold.face.provider

import com.pelvefen.document.faceold.faceplus.FaceDetectPresenter
import com.pelvefen.document.faceold.face.FaceContract

object RequesterFactory {

    fun <T> createRequester(faceView: FaceContract.FaceView, clazz: Class<T>): FaceContract.FaceRequester? {
        return if (clazz == FaceDetectPresenter::class.java) {
            FaceDetectPresenter(faceView)
        } else null
    }
}
