package com.bratelio.sticker.moudle.maker.faceSticker

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The layer over the camera preview on which face results are drawn. It keeps the size of the
 * analysed camera image and whether that image is mirrored (front camera), so drawings can be
 * mapped onto the preview.
 */
class GraphicOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var imageWidth = 0
        private set
    var imageHeight = 0
        private set
    var isImageFlipped = false
        private set

    fun setImageSize(width: Int, height: Int, isFlipped: Boolean) {
        imageWidth = width
        imageHeight = height
        isImageFlipped = isFlipped
        postInvalidate()
    }
}
