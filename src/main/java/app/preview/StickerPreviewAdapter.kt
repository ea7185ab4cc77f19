/*
 * Shows sticker previews in a RecyclerView. setItems replaces the whole list and redraws it, and
 * onCreateViewHolder inflates frame_image into a PreviewViewHolder. onBindViewHolder sizes each
 * cell from the screen width and the item count, loads the image from a file path or a
 * sticker-pack URI, and wires a click handler that passes the item to clickListener.
 */
package app.preview

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.FrameImageBinding2
import app.extensions.dpToPx
import app.extensions.isDisplayed
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.UriUtils
import java.io.File

class StickerPreviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<String>()

    private var clickListener: ((String) -> Unit)? = null

    fun setItems(items: List<String>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = FrameImageBinding2.bind(view)
        /**
         * Read once, when the holder is created from the freshly inflated layout and before any
         * bind changes it, so a holder reused for a list of six or more items can return to the
         * layout's own height.
         */
        val defaultHeight = binding.content.layoutParams.height
    }

    /**
     * Local storage paths become file URIs. Any other string is treated as a sticker id and
     * resolved by StickerPackLoader.
     */
    private fun resolveUri(id: String): Uri {
        return if (UriUtils.isLocalStoragePath(id)) {
            Uri.fromFile(File(id))
        } else {
            StickerPackLoader.stickerFileUri(id)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PreviewViewHolder) {
            val item = items[position]

            // Set again on every bind so the lambda captures the item at this position, not the
            // one a recycled holder showed before; it fires only when isDisplayed() on the clicked
            // view is false.
            holder.itemView.setOnClickListener {
                if (!it.isDisplayed()) {
                    clickListener?.invoke(item)
                }
            }


            val binding = holder.binding

            binding.content.let {
                val layoutParams = it.layoutParams

                // Worked example on a 1080 px wide screen: perWidth is 360. With 7 or more items,
                // a cell is 360 minus 15dp in px wide at the default height. With exactly 6 items,
                // it is 360 wide at the default height. With fewer than 6, it is a 360 by 360
                // square.
                val perWidth = DisplayUtils.screenWidth(holder.itemView.context) / 3

                layoutParams.width = if (items.size > 6) perWidth - dpToPx(15f) else perWidth
                if (items.size < 6) {
                    layoutParams.height = perWidth
                } else {
                    layoutParams.height = holder.defaultHeight
                }

                // Reassigning the params makes the view lay itself out again with the new size.
                it.layoutParams = layoutParams
            }


            binding.photo.let {
                ImageLoadUtils.loadDraweeImage(it, resolveUri(item))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.frame_image, parent, false)
        return PreviewViewHolder(view)
    }


}
