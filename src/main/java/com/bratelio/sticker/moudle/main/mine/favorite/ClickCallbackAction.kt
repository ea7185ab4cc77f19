/*
 * Wraps a non-null click callback as a function object that forwards each call.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

/**
 * 功能：无波纹点击使用的回调动作
 */
internal class ClickCallbackAction(
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClick.invoke()
    }
}
