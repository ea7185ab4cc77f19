/*
 * A view holder that binds the sticker select button layout once, when the holder is created.
 */
package app.select.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.StickerSelectButtonBinding

class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding: StickerSelectButtonBinding = StickerSelectButtonBinding.bind(itemView)
}
