package app.sticker.item

import android.net.Uri
import feed.items.FeedItem

/**
 * A local media Uri shown in the share list (bound by sticker.list.ShareItemViewHolder).
 */
class ShareItem(val media: Uri) : FeedItem(media) {

    override fun getViewType(): Int = VIEW_TYPE

    companion object {
        /** "ShareItem".hashCode() */
        private const val VIEW_TYPE = 421615474

        fun isShareItemType(viewType: Int): Boolean = viewType == VIEW_TYPE
    }
}
