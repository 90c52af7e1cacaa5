/*
 * Returns a new FaceDetectModel only when asked for exactly that class; any other class,
 * subclasses included, returns null.
 */
package com.pelvefen.document.faceold.face.provider

import com.pelvefen.document.faceold.faceplus.FaceDetectModel
import com.pelvefen.document.faceold.face.FaceContract

object InteractorFactory {

    fun <T> createInteractor(clazz: Class<T>): FaceContract.FaceInteractor? {
        return if (clazz == FaceDetectModel::class.java) {
            FaceDetectModel()
        } else null
    }
}
