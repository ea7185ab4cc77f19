/*
 * Binds paged KitMainCenterEmoji items to image cells inflated from item_center_emoji, with each
 * image loaded by Glide. A DiffUtil callback compares items by id and then by equality, so paged
 * updates animate only the changed cells. Each view holder stores the item last bound to it, and
 * the click listener set at creation reports that stored item. A recycled holder therefore always
 * reports its current item.
 */
package app.feed

import androidx.paging.PagingDataAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.kit.KitMainCenterEmoji

class KitMainCenterEmojiAdapter(private val onItemClick: (KitMainCenterEmoji) -> Unit) :
    PagingDataAdapter<KitMainCenterEmoji, KitMainCenterEmojiAdapter.EmojiViewHolder>(DIFF_CALLBACK) {

        companion object {
            /**
             * Matching ids mark the same item. equals() then decides whether that item must be
             * rebound.
             */
            private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<KitMainCenterEmoji>() {
                override fun areItemsTheSame(
                    oldItem: KitMainCenterEmoji,
                    newItem: KitMainCenterEmoji): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: KitMainCenterEmoji,
                    newItem: KitMainCenterEmoji): Boolean {
                    return oldItem == newItem
                }
            }
        }

        /**
         * The click lambda is attached once per holder, not once per bind.
         */
        class EmojiViewHolder(view: View, onItemClick: (KitMainCenterEmoji) -> Unit) :
            RecyclerView.ViewHolder(view) {
            private val imageView: ImageView = view.findViewById(R.id.sticker_img)
            private var emoji: KitMainCenterEmoji? = null

            init {
                view.setOnClickListener { view -> onItemClicked(onItemClick, view) }
            }

            private fun onItemClicked(onItemClick: (KitMainCenterEmoji) -> Unit, view: View) {
                // If the holder has not been bound yet, emoji is null and the click is ignored.
                emoji?.let {
                    onItemClick(it)

                }
            }

            fun bindTemplate(emojiEntity: KitMainCenterEmoji, pos: Int) {
                    emoji = emojiEntity
                    // Tying the request to itemView makes Glide follow that view's lifecycle.
                    // Loading into imageView replaces any earlier request for that view.
                    Glide.with(this.itemView)
                        .load(emojiEntity.url)
                        .into(imageView)
                }
            }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        // getItem can return null for a placeholder that has not loaded yet. In that case no
        // binding happens.
        getItem(position)?.let { holder.bindTemplate(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_center_emoji,
            parent, false)
        return EmojiViewHolder(itemView, onItemClick)
    }
}
