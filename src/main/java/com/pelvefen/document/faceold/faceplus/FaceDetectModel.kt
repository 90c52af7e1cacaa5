/*
 * Starts a face detection request. A path beginning with "http" is sent as a URL through
 * detectByUrl. Any other path is read as a local file, Base64-encoded, and sent through
 * detectByBase64.
 */
package com.pelvefen.document.faceold.faceplus

import com.happylife.face_plus.api.FaceplusApi
import com.pelvefen.document.OCR.Base64Encoder
import com.pelvefen.document.faceold.convert.ByteReader
import com.pelvefen.document.faceold.face.FaceContract

import io.reactivex.Observable

class FaceDetectModel : FaceContract.FaceInteractor {
    override fun <T> request(path: String, clazz: Class<T>, faceplusType: Int): Observable<T> {
        if (path.startsWith("http")) {
            return FaceplusApi.getAPI()?.detectByUrl(path, faceplusType) as Observable<T>
        } else {
            return FaceplusApi.getAPI()?.detectByBase64(Base64Encoder.encode(ByteReader.readBytes(path)), faceplusType) as Observable<T>
        }
    }
}
