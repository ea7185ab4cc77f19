/*
 * Shows paged sticker packs as grid cards, each with its name, its sticker count and up to five
 * preview images loaded from files in the app's files directory. Rows are diffed by StickerPack
 * equality. The two click callbacks are held in fields that the click handlers read only when a
 * click happens, so a newly set listener also applies to rows already on screen.
 */
package app.ui.minepacks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardGridBinding
import app.sticker2.PackHelper
import core.AppContext
import com.bratelio.sticker.pack.countStickers
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import android.net.Uri
import log.Logger2
import java.io.File

class MinePackPagingAdapter() :
    PagingDataAdapter<StickerPack, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<StickerPack>() {
        override fun areItemsTheSame(
            oldItem: StickerPack,
            newItem: StickerPack
        ): Boolean {
            return true
        }

        override fun areContentsTheSame(
            oldItem: StickerPack,
            newItem: StickerPack
        ): Boolean {
            return oldItem == newItem
        }

    }) {
    // Holds the card-grid binding so each bind does not look the views up again.
    class PackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = CardGridBinding.bind(view)
    }

    private var onPackClick: ((StickerPack) -> Unit)? = null
    private var onPackViewClick: ((View, StickerPack) -> Unit)? = null
    // A null item, as for a Paging placeholder, leaves the holder unbound.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PackViewHolder)?.let { viewHolder ->
            val pack = getItem(position) ?: return
            with(viewHolder.binding) {
                card.setOnClickListener { onPackClick?.invoke(pack) }
                title.text = pack.name ?: ""
                subtitle.text = "${pack.countStickers()} Stickers"
                // The more button is hidden, though its click listener is still wired to
                // onPackViewClick.
                moreBtn.isVisible = false
                moreBtn.setOnClickListener {
                    onPackViewClick?.invoke(it, pack)
                }

                // placeholder (empty) sticker files are not shown in the preview
                val stickers = pack.stickers.toMutableList()
                // Uses the non-short-circuit or, so each file name is checked against both
                // empty-sticker lists.
                stickers.removeAll {
                    PackHelper.emptyStickerFiles.contains(it.imageFileName) or
                            PackHelper.animEmptyStickerFiles.contains(it.imageFileName)
                }

                val views = listOf(img1, img2, img3, img4, img5)
                // Each of the five image views takes the sticker at its index or becomes invisible
                // while keeping its space. For example, three remaining stickers fill img1 to img3
                // and hide img4 and img5, and any stickers past the fifth are not shown.
                views.forEachIndexed { index, draweeView ->
                    val s = stickers.getOrNull(index)
                    draweeView.isInvisible = s == null
                    s?.let {
                        ImageLoadUtils.loadDraweeImage(
                            draweeView, Uri.fromFile(
                                File(AppContext.get().filesDir, it.imageFileName)
                            )
                        )
                    }
                }

                // With no stickers the loop has hidden every view, so img1 is made visible again
                // to show the no_pack drawable.
                if (stickers.size == 0) {
                    img1.isVisible = true
                    img2.isInvisible = true
                    img3.isInvisible = true
                    img4.isInvisible = true
                    img5.isInvisible = true
                    Logger2.log("MinePackPagingAdapter", "onBindViewHolder: pack is empty")
                    img1.setImageResource(R.drawable.no_pack)
                }
            }
        }
    }

    // Every row uses the same card layout, whatever the view type.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val from = LayoutInflater.from(parent.context)
        return PackViewHolder(
            from.inflate(
                R.layout.list_item_card_grid,
                parent,
                false
            )
        )
    }

    fun setOnPackClickListener(cb: ((StickerPack) -> Unit)?) {
        onPackClick = cb
    }

    fun setOnPackViewClickListener(cb: ((View, StickerPack) -> Unit)?) {
        onPackViewClick = cb
    }
}
