package com.bratelio.sticker.moudle.maker.faceSticker

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.utils.ImageLoadUtils
import com.calrolin.common.utils.DisplayUtils

/**
 * The face-sticker styles from remote config (FaceStickerStyle.loadStyles), one preview each. The
 * selected style is the one marked select (else the first); a tap on another style selects it and
 * reports it with select = true.
 */
class FaceStickerAdapter(
    private val onStyle: (select: Boolean, style: FaceStickerStyle) -> Unit
) : RecyclerView.Adapter<FaceStickerAdapter.Holder>() {
    private val styles = FaceStickerStyle.loadStyles()

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /** A plain style (no preview, no materials) when remote config gives none. */
    fun currentStyle(): FaceStickerStyle =
        styles.firstOrNull { it.select == true } ?: styles.firstOrNull() ?: FaceStickerStyle()

    override fun getItemCount() = styles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = DisplayUtils.dp2px(56f)
        return Holder(ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val style = styles[position]
        val resId = FaceStickerStyle.parseDrawableId(style.preview)
        if (resId != -1) holder.image.setImageResource(resId) else ImageLoadUtils.loadImage(holder.image, style.preview)
        holder.image.alpha = if (style === currentStyle()) 1f else 0.5f
        holder.image.setOnClickListener {
            val current = currentStyle()
            if (style === current) return@setOnClickListener
            current.select = false
            style.select = true
            notifyDataSetChanged()
            onStyle(true, style)
        }
    }
}
