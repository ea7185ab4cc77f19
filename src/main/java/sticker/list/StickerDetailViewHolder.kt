/*
 * Binds a sticker detail cell: it loads the thumbnail and author avatar, shows the author name and
 * the creation age, and runs favor and thumbup toggles. bind seeds each toggle's activated state
 * from StickerHelper's stored lists for the sticker id. The companion handlers pass the operation
 * to actionCallback, flip the toggle locally, then move the OnlineSticker's counter and redraw it.
 * Counters are changed on the sticker object itself, so a later bind of the same item shows the
 * adjusted numbers. Author, favor and thumbup taps that ActivityUtils.isFastClick flags are
 * ignored.
 */
package sticker.list

import android.view.View
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.DateUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ActivityUtils
import app.binding.DraweeItemBinding
import java.util.Date
import tenor.OnlineStickerApi.StickerOperation
import stickeritem.StickerDetailItem
import app.sticker.cloud.StickerHelper

class StickerDetailViewHolder(
    itemView: View
) : StickerBaseViewHolder(itemView) {
    private val binding = DraweeItemBinding.bind(itemView)

    companion object {
        private fun onItemClick(
            listener: StickerBaseAdapter.ItemActionListener?,
            item: StickerDetailItem, view: View
        ) {
            listener?.onSecondaryAction(view, item)
        }

        private fun onAuthorClick(
            function: ((OnlineSticker) -> Unit)?, sticker: OnlineSticker,
            view: View
        ) {
            if (!ActivityUtils.isFastClick(view)) {
                function?.invoke(sticker)
            }
        }

        // The callback runs first; then the badge flips and favor moves one step in the matching
        // direction, clamped at zero. Example: favor 3 with the badge inactive becomes active and
        // shows 4, and a second tap returns it to 3.
        private fun onFavorClick(
            function: ((StickerOperation, OnlineSticker) -> Unit)?,
            sticker: OnlineSticker, holder: StickerDetailViewHolder, view: View
        ) {
            if (ActivityUtils.isFastClick(view)) return
            function?.invoke(StickerOperation.FAVOR, sticker)
            holder.binding.badgeImage.isActivated = !holder.binding.badgeImage.isActivated
            if (holder.binding.badgeImage.isActivated) sticker.favor++ else sticker.favor--
            if (sticker.favor < 0) sticker.favor = 0
            holder.binding.timeText.text = sticker.favor.toString()
        }

        // Works the same as onFavorClick for thumbup, using playIcon as the toggle and countText
        // as its counter.
        private fun onThumbupClick(
            function: ((StickerOperation, OnlineSticker) -> Unit)?, sticker: OnlineSticker,
            holder: StickerDetailViewHolder, view: View
        ) {
            if (ActivityUtils.isFastClick(view)) return
            function?.invoke(StickerOperation.THUMBUP, sticker)
            holder.binding.playIcon.isActivated = !holder.binding.playIcon.isActivated
            if (holder.binding.playIcon.isActivated) sticker.thumbup++ else sticker.thumbup--
            if (sticker.thumbup < 0) sticker.thumbup = 0
            holder.binding.countText.text = sticker.thumbup.toString()
        }
    }

    fun bind(
        item: StickerDetailItem,
        listener: StickerBaseAdapter.ItemActionListener?,
        actionCallback: ((StickerOperation, OnlineSticker) -> Unit)?,
        selectCallback: ((OnlineSticker) -> Unit)?,
    ) {
        itemView.setOnClickListener {
            onItemClick(listener, item, it)
        }
        val sticker = item.sticker
        ImageLoadUtils.loadDraweeUrl(binding.thumbImage, item.thumbUrl)
        ImageLoadUtils.loadDraweeImageWithFallback(
            binding.avatarImage, sticker.authorAvatar, sticker.authorName
        )
        binding.infoLayout.setOnClickListener {
            onAuthorClick(selectCallback, sticker, it)
        }
        binding.descText.text = sticker.authorName
        // createTime is handed to Date as epoch milliseconds, and nameText shows the formatted
        // relative age.
        binding.nameText.text = DateUtils.formatTimeAgo(Date(sticker.createTime))
        // The activated state comes from StickerHelper's FAVOR list for this id, not from any
        // field on the sticker.
        binding.badgeImage.isActivated =
            StickerHelper.isStickerInList(StickerOperation.FAVOR, sticker.id)
        binding.badgeImage.setOnClickListener {
            onFavorClick(actionCallback, sticker, this@StickerDetailViewHolder, it)
        }
        // When favor is 0 but the badge is active, the count is raised to 1 so the number and
        // badge agree. Because the sticker is mutated, a later bind sees 1 and does not add again.
        if (sticker.favor == 0L && binding.badgeImage.isActivated) sticker.favor++
        binding.timeText.text = sticker.favor.toString()
        binding.countText.text = sticker.thumbup.toString()
        binding.playIcon.isActivated =
            StickerHelper.isStickerInList(StickerOperation.THUMBUP, sticker.id)
        binding.playIcon.setOnClickListener {
            onThumbupClick(actionCallback, sticker, this@StickerDetailViewHolder, it)
        }
        // Same correction for thumbup; countText is then rewritten with the adjusted value.
        if (sticker.thumbup == 0L && binding.playIcon.isActivated) sticker.thumbup++
        binding.countText.text = sticker.thumbup.toString()
    }
}
