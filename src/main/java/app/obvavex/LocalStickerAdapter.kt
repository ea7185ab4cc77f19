/*
 * Shows a list of local stickers as ad cards in a RecyclerView and opens the sticker detail screen
 * when a card is tapped. onCreateViewHolder inflates the card layout and wraps its root in a
 * StickerBindingHolder, which binds the same views once. onBindViewHolder hands each position to
 * bindItem, which loads the entry's uri as the image and sets the card's click handler.
 */
package app.obvavex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.ContentOpener
import app.binding.AdCardBinding2
import com.bratelio.sticker.R
import com.bratelio.sticker.pack.update.model.LocalStickerEntity
import com.bratelio.sticker.utils.ImageLoadUtils

class LocalStickerAdapter : RecyclerView.Adapter<StickerBindingHolder>() {

    /**
     * Read on every bind and for the item count; assigning a new list alone does not redraw the
     * views already shown.
     */
    var items: List<LocalStickerEntity> = ArrayList()

    private fun startDownload(holder: StickerBindingHolder, entity: LocalStickerEntity, view: View) {
        // Opens the detail screen for entity.id with the "Download" tag; the animation flag goes
        // as 1 for an animated sticker, 0 otherwise.
        ContentOpener.openStickerDetail(
            holder.itemView.context,
            entity.id,
            null,
            null,
            true,
            "Download",
            null,
            -1,
            if (entity.isAnim) 1 else 0,
            null,
            null
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerBindingHolder {
        val view = AdCardBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
        return StickerBindingHolder(view.root)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindItem(holder: StickerBindingHolder, position: Int) {
        val entity = items[position]
        holder.binding.apply {
            // toString turns a null uri into the string "null", which is then passed on as the
            // image url.
            val showUri = entity.uri.toString()
            ImageLoadUtils.loadCenterCropUrlWithSize(holder.binding.photoView, showUri, R.drawable.ps_demo_placeholder, 8)

            adCard.setOnClickListener {
                startDownload(holder, entity, it)
            }

        }
    }

    override fun onBindViewHolder(holder: StickerBindingHolder, position: Int) {
        bindItem(holder, position)
    }
}
