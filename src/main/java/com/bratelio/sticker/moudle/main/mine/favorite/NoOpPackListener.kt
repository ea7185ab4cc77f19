/*
 * A pack loader listener that ignores both ready packs and progress updates.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import com.bratelio.sticker.pojo.OnlineStickerPack
import ud.PackLoader

class NoOpPackListener : PackLoader.Listener {
    override fun onPackReady(pack: OnlineStickerPack) {}
    override fun onProgress(progress: Int) {}
}
