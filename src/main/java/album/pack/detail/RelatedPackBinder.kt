/*
 * Fills an InfoCardBinding for one related sticker pack with its name, author, sticker count and
 * tray image, plus a fire flag that depends on the pack's position in the list. It then sets a
 * click listener that opens that pack. It runs from AndroidView's update, so every call rebinds
 * all fields and replaces the listener.
 */
package album.pack.detail

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.binding.InfoCardBinding
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils

class RelatedPackBinder(
    private val pack: OnlineStickerPack,
    private val index: Int,
    private val activity: FragmentActivity?,
) : Function1<InfoCardBinding, Unit> {
    override fun invoke(binding: InfoCardBinding) {
        binding.footerView.text = pack.name
        binding.titleView.text = pack.authorInfo.name
        // Only the first three related packs carry the fire flag.
        binding.fireFlag.visibility =
            if (index in 0..2) View.VISIBLE else View.GONE
        binding.subtitleView.text = "${pack.stickers.size} stickers"
        ImageLoadUtils.loadCenterCropUrlWithSize(
            binding.arrowView,
            pack.trayImageFile,
            R.color.placeholderColor,
            4,
        )
        binding.root.setOnClickListener(RelatedPackClickListener(activity, pack))
    }
}
