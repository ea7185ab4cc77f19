/*
 * Calls onClick only when count, fixed at construction, is at least 3; a count of 2 ignores the
 * tap.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

/**
 * 功能：数量不少于 3 时才触发回调的点击动作
 */
internal class ThresholdClickAction(
    private val count: Int,
    private val onClick: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (count >= 3) {
            onClick?.invoke()
        }
    }
}
