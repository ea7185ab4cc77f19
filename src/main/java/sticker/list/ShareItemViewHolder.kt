/*
 * Binds a shared-media cell to a Uri. It hides the count, time and HD views, shows the menu, loads
 * the image into avatarImage and routes clicks to a MediaListener. A tap on the cell reports
 * removal only while isDisplayed is false for the view. A tap on the menu button reports selection
 * whenever a listener is present.
 */
package sticker.list

import android.net.Uri
import android.view.View
import com.bratelio.sticker.utils.ImageLoadUtils
import databinding.StickerItemBaseBinding
import app.extensions.isDisplayed

class ShareItemViewHolder(itemView: View) : StickerBaseViewHolder(itemView) {
    private val binding = StickerItemBaseBinding.bind(itemView)

    companion object {
        // Both handlers receive the listener and Uri captured by bind, and each does nothing when
        // the listener is null.
        private fun onItemClick(
            listener: StickerBaseAdapter.MediaListener?, uri: Uri,
            view: View
        ) {
            if (!view.isDisplayed()) {
                listener?.onMediaRemoved(uri)
            }
        }

        private fun onMenuClick(
            listener: StickerBaseAdapter.MediaListener?, uri: Uri,
            view: View
        ) {
            listener?.onMediaSelected(uri)
        }
    }

    fun bind(
        uri: Uri,
        listener: StickerBaseAdapter.MediaListener?,
    ) {
        // Every visibility is set on each bind, so a recycled cell never keeps states left by
        // another layout that shares this binding.
        binding.run {
            shareCount.visibility = View.INVISIBLE
            time.visibility = View.INVISIBLE
            downloadCount.visibility = View.INVISIBLE
            menuBtn.visibility = View.VISIBLE
            menuView.visibility = View.VISIBLE
            hdFlag.visibility = View.GONE
            ImageLoadUtils.loadDraweeImage(avatarImage, uri)
            itemView.setOnClickListener {
                onItemClick(listener, uri, it)
            }
            menuBtn.setOnClickListener {
                onMenuClick(listener, uri, it)
            }
        }
    }
}
