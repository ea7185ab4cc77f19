/*
 * Base for pack item views that inflate a given layout and fill the shared pack header, leaving
 * the image area to subclasses. createView inflates the layout, applies the outline shadow and
 * full-width, wrap-height layout params, and binds the header. The header covers title, author,
 * counts and the download and share click handlers, and bindContent runs after it. Each click
 * handler forwards the item to the PackAdCallback with its own action code.
 */
package app.ui.packitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.sticker.item.OnlineStickerPackItem
import app.ads.PackAdAdapter.PackAdCallback
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import app.extensions.toCompactNumber
import app.extensions.isDisplayed

abstract class PackItemView(private val layoutRes: Int) : ItemViewFactory() {
    protected abstract fun bindContent(view: View, pack: OnlineStickerPack)

    private fun bindPackInfo(itemView: View,packItem: OnlineStickerPackItem, onItemClickedListener: PackAdCallback<OnlineStickerPackItem>) {
        val pack = packItem.data as OnlineStickerPack
        val txtTitle = itemView.findViewById<TextView>(R.id.txt_title)
        val txtAuthor = itemView.findViewById<TextView>(R.id.txt_author)
        val txtStickerCount = itemView.findViewById<TextView>(R.id.txt_sticker_count)
        val txtDown = itemView.findViewById<TextView>(R.id.txt_down)
        val txtShare = itemView.findViewById<TextView>(R.id.txt_share)

        txtTitle.text = StringUtils.trimOrEmpty(pack.name)
        // Only packs with anim equal to 1 get the tag at the title's end. setBounds is needed
        // because setCompoundDrawables uses the drawable's bounds as set, and a null drawable
        // clears a tag left over from an earlier bind.
        val animTagDrawable = if (pack.anim == 1) ContextCompat.getDrawable(AppContext.getContext(), R.drawable.anim_tag_icon) else null
        animTagDrawable?.setBounds(0, 0, animTagDrawable.intrinsicWidth, animTagDrawable.intrinsicHeight)
        txtTitle.setCompoundDrawables(null, null, animTagDrawable, null)

        txtAuthor.text = pack.authorInfo?.name ?: ""
        // The sticker count is passed as text into the number_sticks format string, using the full
        // sticker list size.
        txtStickerCount.text = itemView.context.getString(R.string.number_sticks, pack.stickers.size.toString())
        // Download and share counts are turned into strings first and then shortened by
        // toCompactNumber.
        txtDown.text = pack.getdCount().toString().toCompactNumber()
        txtShare.text = pack.getsCount().toString().toCompactNumber()



        txtDown.setOnClickListener {
            handleDownloadClick(onItemClickedListener, packItem, it)
        }
        txtShare.setOnClickListener {
            handleShareClick(onItemClickedListener, packItem, it)
        }
    }

    private fun handleDownloadClick(
        onItemClickedListener: PackAdCallback<OnlineStickerPackItem>,
        item: OnlineStickerPackItem,
        view: View
    ) {
        // The action is sent only when isDisplayed() returns false for the clicked view; otherwise
        // the click is ignored.
        if (view.isDisplayed()) return
        onItemClickedListener.onItemAction(1, item)
    }
    private fun handleShareClick(
        onItemClickedListener: PackAdCallback<OnlineStickerPackItem>,
        item: OnlineStickerPackItem,
        view: View
    ) {
        if (view.isDisplayed()) return
        onItemClickedListener.onItemAction(4, item)
    }
    override fun createView(layoutInflater: LayoutInflater, packItem: OnlineStickerPackItem, onItemClickedListener: PackAdCallback<OnlineStickerPackItem>): View {
        // Inflating with a null parent applies no layout params from a parent, which is why they
        // are set right after.
        return layoutInflater.inflate(layoutRes, null).apply {
            PackItemUtils.applyOutlineShadow(this)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bindPackInfo(this,packItem, onItemClickedListener)
            // bindContent runs last, after the shared header, and receives the same pack data that
            // bindPackInfo casts.
            bindContent(this, packItem.data as OnlineStickerPack)
        }
    }
}
