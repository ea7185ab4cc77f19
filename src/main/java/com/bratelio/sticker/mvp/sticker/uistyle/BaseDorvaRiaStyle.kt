/*
 * Provides a base for sticker card styles. prepareBinding does nothing, bind hands each item to
 * the subclass's bindItem, and subclasses can call loadBottomRightIcon to load the configured icon
 * into coverImage with Glide.
 */
package com.bratelio.sticker.mvp.sticker.uistyle

import app.binding.CardItemBinding5
import sticker.StickerItem
import com.bumptech.glide.Glide
import style.EmotionPickerFragment

abstract class BaseDorvaRiaStyle : EmotionPickerFragment {

    override fun prepareBinding(binding: CardItemBinding5) {
        // no-op
    }

    override fun bind(binding: CardItemBinding5, item: StickerItem) {
        bindItem(binding, item)
    }

    protected fun loadBottomRightIcon(binding: CardItemBinding5) {
        // When no icon URL is configured, the cover image is left untouched.
        val iconUrl = SlUiConfig.iconUrl ?: return
        // The current drawable is captured before loading, so it remains visible while loading and
        // after a failure.
        val placeholder = binding.coverImage.drawable
        Glide.with(binding.coverImage)
            .load(iconUrl)
            .placeholder(placeholder)
            .error(placeholder)
            .into(binding.coverImage)
    }

    protected abstract fun bindItem(binding: CardItemBinding5, item: StickerItem)
}
