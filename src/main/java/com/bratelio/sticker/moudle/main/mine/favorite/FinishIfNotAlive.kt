/*
 * A callback that finishes the activity only when checking is enabled and the activity is no
 * longer alive.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.utils.ActivityUtils
class FinishIfNotAlive(private val checkAlive: Boolean, private val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        if (checkAlive && !ActivityUtils.isAlive(activity)) {
            activity.finish()
        }
    }
}
