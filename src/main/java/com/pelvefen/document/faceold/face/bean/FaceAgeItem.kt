/*
 * Holds one age value and whether it is chosen, defaulting to 0 and false.
 */
package com.pelvefen.document.faceold.face.bean

data class FaceAgeItem(
    var age: Int = 0, var isChoose: Boolean = false
)
