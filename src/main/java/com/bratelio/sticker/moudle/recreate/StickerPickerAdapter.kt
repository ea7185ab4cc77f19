/*
 * Feeds a RecyclerView with two kinds of rows. A JoinFlag row shows a red dot when enabled. A
 * PackRecreateSelectStickerItem row shows a sticker image with a selected or unselected icon. The
 * diff callback matches rows by kind alone and compares contents by selection state plus sticker
 * id for online stickers, or local id for local ones. Clicks go to callbacks set through
 * setOnStickerClickListener and setOnEmptyClickListener, and a click does nothing while its
 * callback is unset.
 */
package com.bratelio.sticker.moudle.recreate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.binding.FrameImageDraweeBinding
import app.binding.FrameViewBinding
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils
import app.extensions.isDisplayed
import app.groupjoin.state.JoinFlag
import app.groupjoin.state.JoinInfo
import app.groupjoin.state.LocalStickerItem
import app.groupjoin.state.OnlineStickerItem
import app.groupjoin.state.PackRecreateListItem
import app.groupjoin.state.PackRecreateSelectStickerItem

internal class StickerPickerAdapter :
    BaseListAdapter<PackRecreateListItem, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<PackRecreateListItem>() {
            /**
             * Any two flags, or any two sticker wrappers, count as the same item whatever sticker
             * they hold. DiffUtil therefore reports changes in place and never moves between
             * sticker rows.
             */
            override fun areItemsTheSame(
                oldItem: PackRecreateListItem,
                newItem: PackRecreateListItem
            ): Boolean {
                return if (oldItem is JoinFlag && newItem is JoinFlag) {
                    true
                } else {
                    oldItem is PackRecreateSelectStickerItem && newItem is PackRecreateSelectStickerItem
                }
            }

            /**
             * A mismatch of types, or sticker items that are neither both online nor both local,
             * falls through to false, which forces a rebind.
             */
            override fun areContentsTheSame(
                oldItem: PackRecreateListItem,
                newItem: PackRecreateListItem
            ): Boolean {
                if (oldItem is JoinFlag && newItem is JoinFlag) {
                    return oldItem.isEnabled == newItem.isEnabled
                } else if (oldItem is PackRecreateSelectStickerItem && newItem is PackRecreateSelectStickerItem) {
                    // Selection is checked first, so toggling a sticker always rebinds its row
                    // even when the id is unchanged.
                    if (oldItem.isSelected() != newItem.isSelected()) {
                        return false
                    } else {
                        val oldOther = oldItem.getItem()
                        val newOther = newItem.getItem()
                        if (oldOther is OnlineStickerItem && newOther is OnlineStickerItem) {
                            // For example, two online stickers with equal sticker.id and equal
                            // selection compare as unchanged, so the row is not rebound.
                            return oldOther.sticker.id == newOther.sticker.id
                        } else if (oldOther is LocalStickerItem && newOther is LocalStickerItem) {
                            return oldOther.localId == newOther.localId
                        }
                    }
                }
                return false
            }
        }
    ) {

    // 0: red dot entry, 1: selectable sticker
    override fun getItemViewType(position: Int): Int {
        // Anything that is not a JoinFlag gets type 1, including items that are not sticker
        // wrappers; onBindViewHolder then leaves those unbound.
        val item = getItem(position)
        return if (item is JoinFlag) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If getItem yields null, the row keeps whatever it showed before.
        val item = getItem(position) ?: return
        if (holder is RedDotViewHolder) {
            val flag = item as? JoinFlag
            val binding = holder.binding
            // If the item is not a JoinFlag, flag is null and the dot is hidden.
            binding.redDot.visibility = if (flag?.isEnabled == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.root.setOnClickListener { root ->
                onRootClick(root)
            }
        } else if (holder is StickerViewHolder) {
            val wrapper = item as? PackRecreateSelectStickerItem ?: return
            val binding = holder.binding
            // The listener is reset on every bind, so a recycled holder dispatches the item it
            // currently shows.
            binding.avatarView.setOnClickListener {
                dispatchStickerClick(wrapper)
            }
            val selectedRes = if (wrapper.isSelected()) {
                R.drawable.ic_select
            } else {
                R.drawable.ic_unselected
            }
            binding.imageView.setImageResource(selectedRes)
            val stickerItem = wrapper.getItem()
            // Uses the subtitle as the image source and falls back to the title only when the
            // subtitle is null.
            ImageLoadUtils.loadDraweeUrl(binding.avatarView, stickerItem.subtitle ?: stickerItem.title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only type 0 gets the red dot layout; every other type is inflated as a sticker cell.
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.j_red_dot, parent, false)
            RedDotViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.j_image_drawee, parent, false)
            StickerViewHolder(itemView)
        }
    }

    private var onStickerClick: ((JoinInfo) -> Unit)? = null
    private var onEmptyClick: (() -> Unit)? = null

    fun setOnEmptyClickListener(listener: (() -> Unit)?) {
        onEmptyClick = listener
    }

    fun setOnStickerClickListener(listener: ((JoinInfo) -> Unit)?) {
        onStickerClick = listener
    }

    private fun onRootClick(view: View) {
        // The empty callback fires only when the isDisplayed check on the clicked view returns
        // false.
        if (!view.isDisplayed()) {
            onEmptyClick?.invoke()
        }
    }

    private fun dispatchStickerClick(item: PackRecreateListItem) {
        // Called only from the sticker cell's click listener with a PackRecreateSelectStickerItem,
        // so the cast matches. The callback receives the inner item, not the wrapper.
        onStickerClick?.invoke((item as PackRecreateSelectStickerItem).getItem())
    }

    class RedDotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The binding is created once per holder, so later binds reuse the same views.
         */
        val binding = FrameViewBinding.bind(itemView)
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = FrameImageDraweeBinding.bind(itemView)
    }
}
