/*
 * Binds one "mine" feed item into a sticker tile: a lock badge, a thumbnail, an action icon and a
 * tap handler on the whole tile. bind reads feedItem.data as a MineSticker, which may carry an
 * online sticker, a local one or both, and does nothing when that data is null. Each private
 * helper forwards a tap to the listener it is given and skips the call when either the listener or
 * the item is null.
 */
package app.obvavex

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import app.sticker.item.BaseItemViewHolder
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineSticker
import com.bratelio.sticker.utils.ImageLoadUtils
import feed.items.FeedItem

class MineStickerViewHolder(view: View) : BaseItemViewHolder(view) {

    private fun notifyItemClick(
        actionClickListener: ((FeedItem) -> Unit)?,
        feedItem: FeedItem?,
        view: View
    ) {
        actionClickListener?.invoke(feedItem ?: return)
    }


    private fun notifyActionClick(
        itemClickListener: ((FeedItem) -> Unit)?,
        feedItem: FeedItem?,
        view: View
    ) {
        itemClickListener?.invoke(feedItem ?: return)
    }

    fun bind(
        feedItem: FeedItem,
        itemClickListener: ((FeedItem) -> Unit)?,
        actionClickListener: ((FeedItem) -> Unit)?
    ) {
        // Data of any other non-null type makes this cast throw a ClassCastException.
        val sticker = feedItem.data as MineSticker?
        if (sticker != null) {
            val lockView = itemView.findViewById<View>(R.id.lockView)
            // An online sticker decides by its private flag, otherwise a local sticker counts as private
            val isOwner =
                sticker.onlineSticker?.isPrivateSticker ?: (sticker.localSticker != null)

            lockView.visibility = if (isOwner) View.VISIBLE else View.GONE
            val ivIcon = itemView.findViewById<SimpleDraweeView>(R.id.iconSticker)
            // Prefers the online original; if it is null or empty, falls back to the local path,
            // and if that is also null, returns to the online value, so an empty online string is
            // still passed when there is no local path.
            var path = sticker.onlineSticker?.original
            if (TextUtils.isEmpty(path)) {
                path = sticker.localSticker?.path
                if (null == path) {
                    path = sticker.onlineSticker?.original
                }
            }
            ImageLoadUtils.loadCenterCropUrlWithSize(ivIcon, path, R.drawable.ps_demo_placeholder, 8)
            val ivAction = itemView.findViewById<ImageView>(R.id.iconAction)
            ivAction.visibility = View.VISIBLE
            ivAction.setOnClickListener {
                // A tap on the icon reaches actionClickListener, while a tap on the tile below
                // reaches itemClickListener.
                notifyItemClick(actionClickListener, feedItem, it)
            }

            itemView.setOnClickListener {
                notifyActionClick(itemClickListener, feedItem, it)
            }

        }
    }
}
