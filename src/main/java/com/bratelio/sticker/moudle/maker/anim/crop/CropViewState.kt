/*
 * States for a crop view: idle, loading, ready, or error with finish flag and message.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

sealed class CropViewState {
    data object Idle : CropViewState()
    data object Loading : CropViewState()
    data class Error(
        val finish: Boolean,
        val errorMessage: String? = null
    ) : CropViewState()
    data object Ready : CropViewState()
}
