/*
 * Shows sticker images from a list of Uris, each with a selected or unselected mark, and toggles
 * selection on tap. submit replaces both the Uris and the selected ids, then redraws everything.
 * Binding loads the image, derives the sticker id from the Uri string, and chooses the icon by
 * whether that id is in selected. A tap flips the id's membership and rebinds only that row, so
 * selected always holds the current choice for callers to read.
 */
package app.groupjoin.state

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImagePreviewBinding
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils

class StickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Uri per row; its position is the adapter position.
   */
  val uris: MutableList<Uri> = ArrayList()
  /**
   * Selected sticker ids, compared against ids extracted from uris, not against the Uris
   * themselves.
   */
  val selected: MutableList<String> = ArrayList()

  override fun getItemCount(): Int = uris.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.image_preview, parent, false)
    return StickerViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is StickerViewHolder) {
      val binding = holder.binding
      val uri = uris[position]

      ImageLoadUtils.loadDraweeImage(binding.photoView, uri)

      val stickerId = LocalStickerHelper.extractStickerId(uri.toString())
      val drawableId =
        if (selected.contains(stickerId)) R.drawable.ic_select_sticker
        else R.drawable.ic_unselect_sticker
      binding.imageView.setImageResource(drawableId)

      binding.photoView.setOnClickListener {
        // Captures the id and position of this bind; rebinding replaces the listener.
        onItemClick(stickerId!!, position, it)
      }
    }
  }

  private fun onItemClick(stickerId: String, position: Int, view: View) {
    toggleSelection(stickerId)
    notifyItemChanged(position)
  }

  private fun toggleSelection(stickerId: String) {
    // Toggle example: selected ["a"]; tapping "a" yields [], tapping "b" yields ["a","b"].
    if (selected.contains(stickerId)) {
      selected.remove(stickerId)
    } else {
      selected.add(stickerId)
    }
  }

  /**
   * Copies into the adapter's own lists, so later edits to the arguments do not affect rows.
   */
  fun submit(uris: List<Uri>, selected: List<String>) {
    this.uris.clear()
    this.uris.addAll(uris)

    this.selected.clear()
    this.selected.addAll(selected)
    notifyDataSetChanged()
  }

  class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding = ImagePreviewBinding.bind(itemView)
  }
}
