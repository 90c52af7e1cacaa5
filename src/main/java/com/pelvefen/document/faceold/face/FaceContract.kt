/*
 * Contracts for face detection: a view with one success callback and three failure callbacks, an
 * interactor that requests a typed result as an Observable, and a requester that starts detection.
 */
package com.pelvefen.document.faceold.face

import com.pelvefen.document.faceold.face.bean.FaceDetectResult
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

interface FaceContract {

    interface FaceView {

        fun onSuccess(result: FaceDetectResult?)

        fun onDetectFailed()

        fun onError()

        fun onServiceError()
    }

    interface FaceInteractor {
        fun <T> request(path: String, clazz: Class<T>, faceplusType: Int): Observable<T>
    }

    interface FaceRequester {

        /**
         * The returned Disposable is nullable, so callers must check it before disposing.
         */
        fun detect(imagePath: String, type: Int): Disposable?
    }
}
