/*
 * A no-argument callback that holds a pack, its detail options and an activity, and passes all
 * three to launchAddPackWithProgress when invoked.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.detail.PackDetailOptions
import com.bratelio.sticker.pojo.StickerPack

class ShowPackDetailAction(private val pack: StickerPack, private val options: PackDetailOptions, private val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        launchAddPackWithProgress(activity, pack, options)
    }
}
