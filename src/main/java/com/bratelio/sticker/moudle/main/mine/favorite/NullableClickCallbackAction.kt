/*
 * Forwards a click to onClick if it is set; with null it does nothing.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

/**
 * 功能：可空回调的无波纹点击动作
 */
internal class NullableClickCallbackAction(
    private val onClick: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        onClick?.invoke()
    }
}
