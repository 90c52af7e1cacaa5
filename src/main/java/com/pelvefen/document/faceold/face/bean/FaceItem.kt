/*
 * Describes an entry by type, image number, title, lock description and lock flag.
 */
package com.pelvefen.document.faceold.face.bean

data class FaceItem(

        var type: Int = 0,
        var image: Int = 0,
        var title: String? = "",
        var lockDesc: String? = "",
        var isLock: Boolean = false)
