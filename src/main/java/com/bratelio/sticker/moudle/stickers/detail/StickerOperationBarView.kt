/*
 * Inflates a grid-item layout into a FrameLayout and forwards taps on four of its views to
 * callbacks the caller supplies. Three setters toggle the activated state of other views in that
 * layout. Each listener reads its backing field only when the tap happens, so a callback assigned
 * later through an on...Tap property still takes effect.
 */
package com.bratelio.sticker.moudle.stickers.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.GridItemBinding

class StickerOperationBarView : FrameLayout {

    /**
     * These fields start null, so a tap before a handler is assigned does nothing because of the
     * safe-call invoke.
     */
    private var collectionTap: (() -> Unit)? = null
    private var downloadTap: (() -> Unit)? = null
    private var favorTap: (() -> Unit)? = null
    private var editTap: (() -> Unit)? = null

    lateinit var binding: GridItemBinding

    /**
     * This is the only constructor, and it takes attributes, so the view can be inflated from XML
     * but not built in code from a Context alone.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        initViews(attrs, 0)
    }

    private fun initViews(attrs: AttributeSet, defStyle: Int) {
        // Passing this with attachToRoot true makes the inflated views children of this
        // FrameLayout. binding must be set here before any setter runs, or the lateinit access
        // throws.
        binding = GridItemBinding.inflate(LayoutInflater.from(context), this, true)

        binding.topCard.setOnClickListener {
            collectionTap?.invoke()
        }
        binding.rightCard.setOnClickListener {
            favorTap?.invoke()
        }
        binding.badge.setOnClickListener {
            downloadTap?.invoke()
        }
        binding.leftCard.setOnClickListener {
            editTap?.invoke()
        }
    }

    fun setEditActivated(value: Boolean) {
        // Only the activated flag changes; the appearance of that state comes from the icon's own
        // drawable.
        binding.icon2.isActivated = value
    }

    fun setFavorActivated(value: Boolean) {
        binding.icon3.isActivated = value
    }

    /** Marks the collection (save-to-pack) button as holding this sticker. */
    fun setSaved(value: Boolean) {
        binding.collectionButton.isActivated = value
    }

    var onCollectionTap: (() -> Unit)?
        get() = collectionTap
        set(value) {
            collectionTap = value
        }
    var onDownloadTap: (() -> Unit)?
        get() = downloadTap
        set(value) {
            downloadTap = value
        }
    var onFavorTap: (() -> Unit)?
        get() = favorTap
        set(value) {
            favorTap = value
        }
    var onEditTap: (() -> Unit)?
        get() = editTap
        set(value) {
            editTap = value
        }
}
