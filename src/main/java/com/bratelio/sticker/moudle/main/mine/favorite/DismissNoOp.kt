/*
 * Callback that does nothing, for places that need some dismiss action.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

internal object DismissNoOp : () -> Unit {
    override operator fun invoke() {
    }
}
