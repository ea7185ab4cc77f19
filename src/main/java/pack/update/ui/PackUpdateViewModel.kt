/*
 * Builds a local sticker pack from the stickers held in the view model and passes packs to an
 * upload manager. createPackFlow runs on the IO dispatcher and emits one value: null when
 * hasUpdate is unset or fewer than three stickers are held, otherwise the pack after
 * StickerPackLoader saves it. Callers set hasUpdate and stickers before collecting.
 */
package pack.update.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.sticker.cloud.ManagerHolder
import app.sticker2.LocalStickerHelper
import app.sticker2.PackHelper
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class PackUpdateViewModel : ViewModel() {

    /**
     * Null means unset, and createPackFlow emits null until this holds true or false. The value is
     * then passed to createLocalPack.
     */
    var hasUpdate: Boolean? = null

    /**
     * Needs at least three entries; the first entry's image also becomes the tray icon.
     */
    var stickers: List<Sticker> = ArrayList()

    fun createPackFlow(packName: String) = flow {
        if (hasUpdate == null) {
            emit(null)
        } else if (stickers.size < 3) {
            emit(null)
        } else {
            // Falls back to a random name when the user's name is null.
            val nickName = UserCenter.getInstance().userOrFake.name ?: UserCenter.randomName()
            val stickerPack = PackHelper.createLocalPack(packName, nickName, hasUpdate!!)
            stickerPack.stickers = stickers
            // For example, with three stickers, the tray image is stickers[0]'s file converted
            // from webp to png.
            stickerPack.trayImageFile = LocalStickerHelper.convertWebpToPng(stickers.first().imageFileName)
            StickerPackLoader.updateStickerPack(AppContext.get(), stickerPack)

            emit(stickerPack)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Both boolean arguments are passed as false; their meaning is defined by the manager's
     * uploadPack.
     */
    fun openStickerPack(fragmentActivity: FragmentActivity, stickerPack: StickerPack, portal: String) {
        ManagerHolder.getInstance().manager.uploadPack(fragmentActivity, stickerPack, false, false, portal)
    }
}
