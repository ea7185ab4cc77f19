/*
 * Callable that finishes the held activity, or does nothing if null.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity

class FinishActivityAction(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        activity?.finish()
    }
}
