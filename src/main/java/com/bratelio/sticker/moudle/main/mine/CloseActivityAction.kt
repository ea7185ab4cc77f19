/*
 * Callable action that finishes the held activity when invoked, if present.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity

private class CloseActivityAction(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        activity?.finish()
    }
}
