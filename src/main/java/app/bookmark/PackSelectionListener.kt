/*
 * Implements UgcPackHelper.PackUploadCallback with both callbacks left empty, so pack and page
 * selections are ignored.
 */
package app.bookmark

import app.sticker.cloud.UgcPackHelper
import com.bratelio.sticker.pojo.OnlineStickerPack

class PackSelectionListener internal constructor() :
    UgcPackHelper.PackUploadCallback {
    override fun onPackSelected(pack: OnlineStickerPack) {
    }

    override fun onPageSelected(i: Int) {
    }
}
