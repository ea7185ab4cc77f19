/*
 * A no-argument callback that opens a local pack through the router, tagged "local_list". It does
 * nothing when the activity is null.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import com.bratelio.sticker.pojo.StickerPack

internal class OpenLocalPackAction(
    val activity: Activity?,
    val pack: StickerPack,
) : () -> Unit {
    override fun invoke() {
        activity?.let { router.PackRouter.openLocalPack(it, pack, "local_list") }
    }
}
