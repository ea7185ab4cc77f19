/*
 * Function object that runs the loader once on each call.
 */
package com.bratelio.sticker.moudle.main.mine

internal class ResumeAction(private val loader: Loader) : () -> Unit {
    override fun invoke() {
        loader.invoke()
    }
}
