/*
 * Runs a face detection for a view and maps each outcome to a view callback. With no network it
 * calls onError and returns null. Otherwise it asks FaceDetectModel for the request, applies
 * RxSchedulers.applySchedulerAsync, and filters the results. Only valid results that contain faces
 * reach onSuccess, after conversion. The returned Disposable is the caller's handle to the running
 * request.
 */
package com.pelvefen.document.faceold.faceplus

import com.happylife.face_plus.api.RxSchedulers
import com.happylife.face_plus.bean.FaceplusDetectResult
import com.happylife.face_plus.util.FaceplusResultUtil
import com.happylife.lib.base.core.common.util.LogUtil
import com.happylife.lib.base.core.common.util.NetworkUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import com.pelvefen.document.faceold.convert.FaceResultConverter
import com.pelvefen.document.faceold.face.FaceContract
import com.pelvefen.document.faceold.face.provider.InteractorFactory

class FaceDetectPresenter(val view: FaceContract.FaceView) : FaceContract.FaceRequester {
    val tag = this::class.java.simpleName
    private var model: FaceDetectModel? = InteractorFactory.createInteractor(FaceDetectModel::class.java) as FaceDetectModel

    override fun detect(path: String, faceplusType: Int): Disposable? {
        if (!NetworkUtil.isAvailable()) {
            view.onError()
            return null
        }

        return (model?.request(path, FaceplusDetectResult::class.java, faceplusType) as Observable<FaceplusDetectResult>)
                .compose(RxSchedulers.applySchedulerAsync())
                .filter(Predicate<FaceplusDetectResult> {
                    // A result passes only when checkFacePlusResult accepts it and it has at least
                    // one face. A failed check calls onServiceError, and a valid result with no faces
                    // calls onDetectFailed. Neither case reaches onSuccess.
                    val checked = FaceplusResultUtil.checkFacePlusResult(it) && !it.faces.isEmpty()
                    if (!checked) {
                        // 结果校验失败和没有人脸分别回调
                        if (!FaceplusResultUtil.checkFacePlusResult(it)) {
                            view.onServiceError()
                        } else {
                            view.onDetectFailed()
                        }
                    }

                    // Returning false drops the result, so the success consumer does not run for
                    // it.
                    return@Predicate checked
                })
                .subscribe(Consumer<FaceplusDetectResult> {
                    // The error consumer sends any stream error, including request failures, to
                    // onDetectFailed, the same callback used for a result with no faces.
                    LogUtil.debug(tag, "face++人脸识别结果：" + it.toString())
                    // 成功回调
                    view.onSuccess(FaceResultConverter.toFaceDetectResult(it))
                }, Consumer<Throwable> {
                    // 失败回调
                    view.onDetectFailed()
                })
    }
}
