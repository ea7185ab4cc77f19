/*
 * Binds a grid card for one MinePack feed item, showing its online pack or, when that is absent,
 * its local sticker pack. bindFeedItem picks the source and hands off to one of two private
 * binders. Both binders set the lock badge, wire the card and container clicks to the first and
 * second callbacks, and fill the title and count. They then load up to five previews after
 * dropping built-in placeholder stickers, and fall back to a default image when none remain.
 * Errors thrown while binding are logged rather than passed on.
 */
package app.ui.minepacks

import android.view.View
import app.binding.CardGridBinding
import app.sticker.item.BaseItemViewHolder
import app.sticker2.PackHelper
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MinePack
import com.bratelio.sticker.pack.countStickers
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import core.AppContext
import feed.items.FeedItem
import java.io.File
import android.net.Uri
import log.Logger2

class MinePackViewHolder(view:View): BaseItemViewHolder(view) {


    /**
     * Local packs always show the lock badge, and their preview images are read from files in the
     * app's private files directory, named by each sticker's imageFileName.
     */
    private fun bindLocalPack(binding: CardGridBinding, pack: StickerPack, feedItem: FeedItem, onFirstClick: ((FeedItem) -> Unit)?, onSecondClick: ((FeedItem) -> Unit)?) {


        binding.lock.visibility = View.VISIBLE

        binding.card.setOnClickListener {
            handleFirstClick(onFirstClick, feedItem, it)
        }
        binding.container.setOnClickListener {
            handleSecondClick(onSecondClick, feedItem, it)
        }

        binding.title.text = pack.name ?: ""
        binding.subtitle.text = "${pack.countStickers()} Stickers"

        val stickerViews = arrayOf(binding.img1, binding.img2, binding.img3, binding.img4, binding.img5)
        // Works on a copy, so dropping built-in stickers does not change pack.stickers itself.
        val previewStcikers = pack.stickers.toMutableList()
        previewStcikers.removeAll {
            isBuiltInSticker(it)
        }
        for (i in stickerViews.indices) {
            val iv = stickerViews[i]
            val sticker = previewStcikers.getOrNull(i)
            // Slot i shows the i-th remaining sticker. With three left, img1 to img3 show, while
            // img4 and img5 go INVISIBLE and keep their layout space.
            iv.visibility= if (sticker != null) View.VISIBLE else View.INVISIBLE

            if (sticker != null) {
                val imageuri = Uri.fromFile(File(AppContext.getContext().filesDir, sticker.imageFileName))
                ImageLoadUtils.loadDraweeImage(iv, imageuri)
            }
        }


        // When the pack is empty or every sticker was a built-in, the loop has hidden all five
        // slots, so img1 is shown again with the default drawable.
        if (previewStcikers.size == 0) {
            binding.apply {
                img1.visibility = View.VISIBLE
                img2.visibility = View.INVISIBLE
                img3.visibility = View.INVISIBLE
                img4.visibility = View.INVISIBLE
                img5.visibility = View.INVISIBLE
            }
            Logger2.debug("MinePackCreateVH", "onBindViewHolder: pack is empty")
            binding.img1.setImageResource(R.drawable.sticker_create_mine_default)
        }

    }

    /**
     * Forwards the feed item to the callback if one was supplied, so a null callback makes the
     * click do nothing.
     */
    private fun handleFirstClick(
        onClick: ((FeedItem) -> Unit)?,
        feedItem: FeedItem,
        view: View
    ) {
        onClick?.let { it(feedItem) }
    }

    private fun handleSecondClick(
        onClick: ((FeedItem) -> Unit)?,
        feedItem: FeedItem,
        view: View
    ) {
        onClick?.let { it(feedItem) }
    }
    /**
     * A local sticker counts as built-in when its file name is in either placeholder set of
     * PackHelper, or when the name contains brand_preset.
     */
    private fun isBuiltInSticker(sticker: Sticker): Boolean {
        val b=(sticker.imageFileName in PackHelper.emptyStickerFiles || sticker.imageFileName in PackHelper.animEmptyStickerFiles)

        return b || sticker.imageFileName.contains("brand_preset")
    }
    /**
     * Unlike the local check, this compares the sticker's original field against the two
     * placeholder sets only, with no brand_preset match.
     */
    private fun isBuiltInOnlineSticker(sticker: OnlineStickerPack.Sticker): Boolean {
        return sticker.original in PackHelper.emptyStickerFiles || sticker.original in PackHelper.animEmptyStickerFiles
    }



    private fun bindRalmeLor(binding: CardGridBinding, pack: OnlineStickerPack, feedItem: FeedItem, onFirstClick: ((FeedItem) -> Unit)?, onSecondClick: ((FeedItem) -> Unit)?) {


        // Online packs show the lock only when isPrivatePack() is true, and GONE takes the badge
        // out of the layout entirely.
        binding.lock.visibility = if (pack.isPrivatePack()) View.VISIBLE else View.GONE

        // 添加点击监听器
        binding.card.setOnClickListener {
            handleFirstOnlineClick(onFirstClick, feedItem, it)
        }
        binding.container.setOnClickListener {
            handleSecondOnlineClick(onSecondClick, feedItem, it)
        }

        // Set pack name 
        binding.title.text = pack.name ?: ""

        // Set sticker count
        binding.subtitle.text = "${pack.stickers?.size ?: 0} Stickers"


        // Load sticker images
        val stickerViews = arrayOf(binding.img1, binding.img2, binding.img3, binding.img4, binding.img5)
        // The subtitle above counts the unfiltered list, so built-ins add to the count while the
        // previews skip them.
        val previewStcikers=pack.stickers.toMutableList().apply {
            removeAll { isBuiltInOnlineSticker(it) }
        }
        for (i in stickerViews.indices) {
            val iv = stickerViews[i]
            // A remaining sticker has its original URL loaded into the slot; the run branch hides
            // every slot past the end of the filtered list.
            previewStcikers.getOrNull(i)?.also {
                ImageLoadUtils.loadDraweeUrl(iv, it.original)
                iv.visibility = View.VISIBLE
            }?:run {
                iv.visibility = View.INVISIBLE
            }

        }
        if (previewStcikers.size == 0) {
            binding.apply {
                img1.visibility = View.VISIBLE
                img2.visibility = View.INVISIBLE
                img3.visibility = View.INVISIBLE
                img4.visibility = View.INVISIBLE
                img5.visibility = View.INVISIBLE
            }
            Logger2.debug("MinePackCreateVH", "onBindViewHolder: pack is empty")
            binding.img1.setImageResource(R.drawable.sticker_create_mine_default)
        }

    }

    private fun handleFirstOnlineClick(
        onClick: ((FeedItem) -> Unit)?,
        feedItem: FeedItem,
        view: View
    ) {
        onClick?.let { it(feedItem) }
    }



    private fun handleSecondOnlineClick(
        onClick: ((FeedItem) -> Unit)?,
        feedItem: FeedItem,
        view: View
    ) {
        onClick?.let { it(feedItem) }
    }
    /**
     * Returns without touching the views when the item's data is null, and builds the view binding
     * from itemView on every call.
     */
    fun bindFeedItem(feedItem: FeedItem, onFirstClick: ((FeedItem) -> Unit)?,  onSecondClick: ((FeedItem) -> Unit)?) {
        var pack = feedItem.data as MinePack? ?: return
        val binding = CardGridBinding.bind(itemView)
        val ralmeLor = pack.ralmeLor
        val localPack = pack.localPack
        val stickerPack = localPack?.stickerPack
        try {
            // The online pack takes precedence. When neither it nor a local sticker pack exists,
            // nothing is set and the views keep whatever they last showed.
            when {
                ralmeLor != null -> bindRalmeLor(binding, ralmeLor, feedItem, onFirstClick, onSecondClick)
                stickerPack != null -> bindLocalPack(binding, stickerPack, feedItem, onFirstClick, onSecondClick)
            }
        } catch (e: Throwable) {
            // Any failure in either binder, including the image loading calls, is logged here and
            // does not reach the caller.
            Logger2.error("MinePackCreateVH", "error ,", e)
        }
    }

}
