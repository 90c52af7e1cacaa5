/*
 * Holds one face's attributes and landmark point lists for eyebrow, eye, contour, nose and mouth,
 * alongside a FaceplusDetectResult; numbers default to 0, everything else to null.
 */
package com.pelvefen.document.faceold.face.bean

import com.happylife.face_plus.bean.FaceplusDetectResult
import com.happylife.face_plus.bean.Point

data class FaceDetectResult(
    var gender: String? = null,
    var age: Int = 0,
    var beauty: Double = 0.0,
    var health: Int = 0,
    var emotion: String? = null,
    var expression: Int = 0,
    var eyebrow: List<Point>? = null,
    var eye: List<Point>? = null,
    var contour: List<Point>? = null,
    var nose: List<Point>? = null,
    var mouth: List<Point>? = null,
    var detectResult: FaceplusDetectResult? = null
)
