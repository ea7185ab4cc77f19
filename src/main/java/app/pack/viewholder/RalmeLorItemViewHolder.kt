/*
 * Binds one online sticker pack row in a list. bind either hands the whole row to a style-specific
 * view factory or fills the ProfileRowBinding fields: author, rank medal, counts, name, new label,
 * ownership badge, up to four thumbnails and the add button. Every tap goes through a companion
 * handler that forwards it to the PackAdCallback as an item click, an add click or a numeric
 * action code. A card tap also calls clearNewFlag, which reads bindingAdapter and uses the
 * adapter's refresh to redraw the label.
 */
package app.pack.viewholder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.ads.PackAdAdapter.PackAdCallback
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.sticker.item.OnlineStickerPackItem
import app.sticker.cloud.UgcPackHelper
import app.ui.packitems.ItemViewFactories
import app.ui.packitems.PackItemUtils
import app.binding.ProfileRowBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.packs.PackListWrapperAdapter
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.ActivityUtils
import core.AppContext
import kotlin.math.min
import log.Logger2
import newflags.NewPackFlags

class RalmeLorItemViewHolder(container: View) : BasePackViewHolder(container) {

    /**
     * Bound to the same view as itemContainer, so both refer to this row's layout.
     */
    private val binding: ProfileRowBinding = ProfileRowBinding.bind(container)
    private var itemContainer: View
    fun bind(
        packItem: OnlineStickerPackItem, onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, hideAddButton: Boolean, uiStyle: Int
    ) {
        // A non-null factory takes over the row entirely, and the default binding below is skipped
        // by the early return.
        val factory = ItemViewFactories.forStyle(uiStyle)
        Logger2.debug("RalmeLorItemViewHolder", "pack uiStyle = $uiStyle")
        if (factory != null) {
            val newView =
                factory.createView(LayoutInflater.from(itemContainer.context), packItem, onItemClickedListener)
            // Removes the container's padding, foreground and click handling so that only the
            // factory view responds to taps and it fills the row edge to edge.
            itemContainer.setPadding(0, 0, 0, 0)
            itemContainer.foreground = null
            itemContainer.setOnClickListener(null)
            itemContainer.isClickable = false
            PackItemUtils.disableClipping(binding.root)
            newView.setOnClickListener { view: View ->
                onRootClick(
                    onItemClickedListener, packItem, view
                )
            }
            // Clears old children first so that a recycled holder shows only the new factory view.
            binding.root.removeAllViews()
            binding.root.addView(newView)
            return
        }
        // If the item carries no pack data, nothing further is bound.
        val pack = packItem.data as OnlineStickerPack?
        if (pack != null) {
            val authorInfo = pack.authorInfo
            val context = binding.textThree.context
            // Sets the placeholder banner before the avatar load, so it remains visible when there
            // is no author info.
            binding.imageBanner.setImageResource(R.drawable.ic_pack_banner)
            if (authorInfo != null) {
                binding.textThree.text = authorInfo.name
                ImageLoadUtils.loadDraweeImageWithFallback(
                    binding.imageBanner,
                    authorInfo.avartar,
                    authorInfo.name
                )
            } else {
                Logger2.warn("RalmeLorItemViewHolder", "no author info")
            }
            bindDailyRank(binding, pack)
            binding.textTwo.text = pack.getdCount().toString()
            binding.textOne.text = pack.getsCount().toString()
            binding.textFour.text = StringUtils.trimOrEmpty(pack.name)
            // Only packs with anim equal to 1 get the logo after their name. setCompoundDrawables
            // draws the logo using its own bounds, so the bounds are set from its minimum size
            // first. Passing null removes any logo left over from a recycled row.
            val drawable = if (pack.anim == 1) {
                ContextCompat.getDrawable(AppContext.getContext(), R.drawable.sticker_logo)
            } else null
            drawable?.setBounds(
                0, 0, drawable.minimumWidth, drawable.minimumHeight
            )
            binding.textFour.setCompoundDrawables(null, null, drawable, null)
            itemContainer.setOnClickListener { view: View ->
                onCardClick(
                    onItemClickedListener, packItem, this, view
                )
            }
            // The label is shown when position is 1 and hidden otherwise. It is changed only when
            // the adapter is a PackListWrapperAdapter in newLabelMode 1; in every other case its
            // visibility stays as it was.
            val newItem = packItem.position == 1
            val adapter = bindingAdapter
            var newIds: View? = null
            if (adapter is PackListWrapperAdapter) {
                if (adapter.newLabelMode() == 1) {
                    newIds = binding.newLabel
                }
            }
            newIds?.visibility = if (newItem) View.VISIBLE else View.GONE
            // The pair is read as first = deleted and second = owned. If the pack is either, the
            // list add button is shown and the badge is hidden. Otherwise the badge shows the add
            // icon.
            val ownedRemoved = UgcPackHelper.getPackStatus(pack.identifier)
            val myPack = ownedRemoved.second as Boolean
            val deleted = ownedRemoved.first as Boolean
            if (myPack || deleted) {
                binding.imageBadge.visibility = View.GONE
                binding.addButtonOnList.visibility = View.VISIBLE
            } else {
                binding.imageBadge.setImageResource(R.drawable.ic_list_add)
                binding.imageBadge.visibility = View.VISIBLE
                binding.addButtonOnList.visibility = View.GONE
            }
            binding.layoutStart.visibility = View.VISIBLE
            binding.layoutStart.visibility = View.GONE
            // Badge taps send action code 1.
            binding.imageBadge.setOnClickListener { view: View ->
                onDownloadClick(
                    onItemClickedListener, packItem, view
                )
            }
            // Taps on the second count send action code 1, and taps on the first count send action
            // code 4.
            binding.textTwo.setOnClickListener { view: View ->
                onFavoriteClick(
                    onItemClickedListener, packItem, view
                )
            }
            binding.textOne.setOnClickListener { view: View ->
                onShareClick(
                    onItemClickedListener, packItem, view
                )
            }
            binding.imageBanner.setOnClickListener { view: View ->
                onPreviewClick(
                    onItemClickedListener, packItem, view
                )
            }
            // Footer thumbnails are rebuilt on every bind, so clearing first stops a recycled row
            // from piling up views.
            binding.layoutFooter.removeAllViews()
            // Caps the thumbnails at four. For example, 7 medium thumbnails give 4 views, and 2
            // give 2.
            val size = min(
                4, pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM).size
            )
            // The text is built from the total sticker count; for example, 12 stickers produce "12
            // Stickers".
            binding.textStickerCount.text = "${pack.stickers.size} Stickers"
            for (i in 0 until size) {
                // An exception while building one thumbnail skips only that thumbnail, and the
                // loop goes on to the next index.
                try {
                    // Inflating with layoutFooter as the parent but without attaching gives the
                    // view layout params generated by that parent. The later cast to
                    // LinearLayout.LayoutParams depends on this.
                    val simpleDraweeView =
                        LayoutInflater.from(context).inflate(
                            R.layout.recycler_online_pack_item_sticker,
                            binding.layoutFooter,
                            false
                        ) as SimpleDraweeView
                    var layoutParams = simpleDraweeView.layoutParams
                    // Each thumbnail is a 60dp square with a 20dp end margin. Its pixel size is
                    // also passed to the image loader so the image is requested at that size.
                    layoutParams.height = 60f.dpToPx()
                    layoutParams.width = 60f.dpToPx()
                    simpleDraweeView.layoutParams = layoutParams
                    layoutParams = simpleDraweeView.layoutParams as LinearLayout.LayoutParams
                    layoutParams.setMargins(
                        layoutParams.leftMargin,
                        layoutParams.topMargin,
                        20f.dpToPx(),
                        layoutParams.bottomMargin
                    )
                    simpleDraweeView.layoutParams = layoutParams
                    ImageLoadUtils.loadDraweeUrlSized(
                        simpleDraweeView,
                        pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)[i],
                        layoutParams.width,
                        layoutParams.height
                    )
                    binding.layoutFooter.addView(simpleDraweeView)
                } catch (e: Exception) {
                }
            }
            // The add button is wired only for owned packs, and only when the caller has not asked
            // to hide it.
            if (myPack && !hideAddButton) {
                bindAddButton(binding.addButtonOnList, packItem, onItemClickedListener)
            }
        }
    }

    /**
     * Whitelisted packs get a crown that cannot be clicked and has no background. Other packs get
     * the add icon, a click that calls onAddClick, and a ripple background.
     */
    private fun bindAddButton(view: ImageView, packItem: OnlineStickerPackItem, listener: PackAdCallback<OnlineStickerPackItem>) {
        val pack = packItem.data as OnlineStickerPack
        if (pack.isWhitelisted) {
            view.setImageResource(R.drawable.ic_crown)
            view.isClickable = false
            view.setOnClickListener(null)
            ActivityUtils.setViewBackground(view, null)
        } else {
            view.setImageResource(R.drawable.ic_pack_add)
            view.setOnClickListener {
                onAddButtonClick(listener, packItem, it)
            }
            val theme = TypedValue()
            // With resolveRefs set to true, resourceId holds the theme's selectableItemBackground
            // drawable, which becomes the ripple background.
            view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, theme, true)
            view.setBackgroundResource(theme.resourceId)
        }
    }

    /**
     * Ranks 1 to 3 each map to a medal icon and a colored divider bar; for example, rank 2 gives
     * medal two and the second-rank bar. Any other rank clears both.
     */
    private fun bindDailyRank(binding: ProfileRowBinding, pack: OnlineStickerPack) {
        val topRank = pack.ralreRixRank
        val drawableRes: Int?
        val statusRes: Int?
        if (topRank == 1) {
            statusRes = R.drawable.ic_pack_status_medal_one
            drawableRes = R.drawable.bg_first_rank_bar
        } else if (topRank == 2) {
            statusRes = R.drawable.ic_pack_status_medal_two
            drawableRes = R.drawable.bg_second_rank_bar
        } else if (topRank == 3) {
            statusRes = R.drawable.ic_pack_status_medal_three
            drawableRes = R.drawable.bg_third_rank_bar
        } else {
            statusRes = null
            drawableRes = null
        }
        val drawable = drawableRes?.let { binding.root.context.getDrawable(it) }
        val statusDrawabe = statusRes?.let { binding.root.context.getDrawable(it) }
        // A null drawable clears the divider background, so a recycled row does not keep a
        // previous pack's rank bar.
        binding.dividerView.setBackgroundDrawable(drawable)
        binding.medal.visibility = if (statusRes == null) View.GONE else View.VISIBLE
        binding.medal.setImageDrawable(statusDrawabe)
    }

    /**
     * Position 0 marks a pack whose new flag is already cleared, so the method returns early.
     * Otherwise, and only when the adapter is a PackListWrapperAdapter in clearFlagMode 0, it
     * clears the stored flag by identifier and sets position to 0. It then refreshes the adapter
     * so the next bind hides the label. The !! throws if the pack has no identifier.
     */
    private fun clearNewFlag(packItem: OnlineStickerPackItem) {
        if (packItem.position == 0) {
            return
        }
        val ralmeLor = packItem.data as OnlineStickerPack
        val adapter = bindingAdapter
        if (adapter is PackListWrapperAdapter) {
            if (adapter.clearFlagMode() == 0) {
                NewPackFlags.clear(ralmeLor.identifier!!)
                packItem.position = 0
                (bindingAdapter as PackListWrapperAdapter).refresh()
            }
        }
    }

    init {
        // Runs after the property initializers, so binding is already bound to the same container
        // when itemContainer is set.
        itemContainer = container
    }

    companion object {
        /**
         * Every handler except onAddButtonClick returns without acting when the view's
         * isDisplayed() extension returns true.
         */
        private fun onRootClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, v: View) {
            if (v.isDisplayed()) {
                return
            }
            listener.onItemClick(pack)
        }

        /**
         * The listener is notified before the new flag is cleared. Clearing may refresh the
         * adapter, which rebinds this row.
         */
        private fun onCardClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, holder: RalmeLorItemViewHolder, v: View) {
            if (v.isDisplayed()) {
                return
            }
            listener.onItemClick(pack)
            holder.clearNewFlag(pack)
        }

        /**
         * The download and favorite handlers both send action code 1, share sends 4 and preview
         * sends 5.
         */
        private fun onDownloadClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, v: View) {
            if (v.isDisplayed()) {
                return
            }
            listener.onItemAction(1, pack)
        }

        private fun onFavoriteClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, v: View) {
            if (v.isDisplayed()) {
                return
            }
            listener.onItemAction(1, pack)
        }

        private fun onShareClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, v: View) {
            if (v.isDisplayed()) {
                return
            }
            listener.onItemAction(4, pack)
        }

        private fun onPreviewClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, v: View) {
            if (v.isDisplayed()) {
                return
            }
            listener.onItemAction(5, pack)
        }

        /**
         * Forwards the tap without the isDisplayed() check that the other handlers perform.
         */
        private fun onAddButtonClick(listener: PackAdCallback<OnlineStickerPackItem>, pack: OnlineStickerPackItem, v: View) {
            listener.onAddClick(pack)
        }
    }
}
