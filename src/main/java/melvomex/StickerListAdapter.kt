/*
 * Shows local and online sticker entries in a RecyclerView, binding each to the same drawee panel
 * layout. setItems swaps the whole list, and the listener from setClickListener is looked up when
 * a row is clicked. Binding picks the image source by item type and stores a sticker id in the
 * image tag, so a recycled view already showing that sticker skips reloading.
 */
package melvomex

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.UriUtils
import app.binding.DraweePanelBinding
import app.extensions.isGone
import app.sticker2.LocalStickerHelper
import java.io.File

internal class StickerListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Typed>()
    private var clickListener: ((Typed) -> Unit)? = null

    fun setItems(value: List<Typed>) {
        items.clear()
        items.addAll(value)
        // Every row is redrawn, since old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun setClickListener(listener: ((Typed) -> Unit)?) {
        clickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StickerViewHolder) holder.binding.apply {
            val itemData = items[position]
            if (itemData is LocalStickerItem) {
                root.setOnClickListener {
                    // Reads the field at click time, so a later setClickListener reaches rows
                    // already bound.
                    clickListener?.invoke(itemData)
                }
                // A local storage path becomes a file Uri; any other path is resolved through
                // StickerPackLoader.
                val drawableUri =
                    if (UriUtils.isLocalStoragePath(itemData.path))
                        Uri.fromFile(File(itemData.path))
                    else
                        StickerPackLoader.stickerFileUri(itemData.path)
                frame.isGone = true
                val stickerId = LocalStickerHelper.extractStickerId(drawableUri.toString())
                if (!stickerId.isNullOrBlank()) {
                    if (image.tag != stickerId) {
                        ImageLoadUtils.loadDraweeImage(image, drawableUri)
                        image.tag = stickerId
                    }
                } else {
                    // Without an id nothing can be compared, so the image reloads on every bind
                    // and the tag is cleared to avoid matching a stale id.
                    ImageLoadUtils.loadDraweeImage(image, drawableUri)
                    image.tag = null
                }
            }
            else if(itemData is OnlineStickerItem){
                frame.isGone = false
                val thumbUrl = itemData.sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)
                if (image.tag != itemData.sticker.id) {
                    ImageLoadUtils.loadDraweeUrl(image, thumbUrl)
                    image.tag = itemData.sticker.id
                }
            }
        }
    }

    /**
     * viewType is not used: every row, local or online, gets the same layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.drawee_panel, parent, false)
        return StickerViewHolder(view)
    }

    class StickerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val binding = DraweePanelBinding.bind(itemView)
    }
}
