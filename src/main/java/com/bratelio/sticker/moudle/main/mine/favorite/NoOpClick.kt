/*
 * Shared click callback whose invoke does nothing.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

object NoOpClick: () -> Unit{
    override fun invoke() {

    }

}
