/*
 * Extends the base sticker adapter with a row type that shows one sticker section as a title, an
 * optional subtitle, see-all and retry buttons and a horizontal sticker strip. Binding goes
 * through hidePlaceholderView, which binds a section state or defers to the base adapter. The view
 * holder picks the inner adapter by load state and reports taps, retries and the end of a
 * horizontal scroll through the callbacks passed in. Two methods remove ad items, destroying their
 * ads first.
 */
package app.state2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.util.AdHelper
import app.binding.RecyclerTextListBinding
import app.sticker.item.AdItem
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.config.StickerGroupSection
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.pojo.OnlineSticker
import feed.items.FeedItem
import kotlin.math.roundToInt
import sticker.list.StickerBaseAdapter

class StickerGroupAdapter(
    layoutInflater: LayoutInflater,
    private val fragment: StickerGroupListFragment,
    private val onStickerTap: (section: StickerGroupSection, sticker: OnlineSticker, index: Int) -> Unit,
    private val onSeeAllTap: (section: StickerGroupSection, stickers: List<OnlineSticker>) -> Unit,
    private val onScrollStop: (section: StickerGroupSection) -> Unit,
    private val onRetryTap: (section: StickerGroupSection) -> Unit,
) : StickerBaseAdapter(layoutInflater, null) {
    /**
     * Every item is treated as a FeedItem; the cast fails on anything else.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, item: Any?) {
        hidePlaceholderView(holder, item as FeedItem)
    }

    override fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // This number is the view type SectionPlaceholderItem returns, so those items get a
            // section row; all other types use the base holders.
            1908881950 -> {
                val binding = RecyclerTextListBinding.inflate(inflater, parent, false)
                StickerGroupViewHolder(
                    binding,
                    fragment,
                    onStickerTap,
                    onSeeAllTap,
                    onScrollStop,
                    onRetryTap
                )
            }

            else -> super.createItemViewHolder(inflater, parent, viewType)
        }
    }

    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder, item: FeedItem) {
        // Both conditions are needed: a section holder paired with another item, or a section item
        // paired with another holder, goes to the base handling.
        if (holder !is StickerGroupViewHolder || item !is SectionPlaceholderItem) {
            super.hidePlaceholderView(holder, item)
            return
        }
        holder.bind(item.data)
    }

    private class StickerGroupViewHolder(
        private val binding: RecyclerTextListBinding,
        private val fragment: StickerGroupListFragment,
        private val onStickerTap: (section: StickerGroupSection, sticker: OnlineSticker, index: Int) -> Unit,
        private val onSeeAllTap: (section: StickerGroupSection, stickers: List<OnlineSticker>) -> Unit,
        private val onScrollStop: (section: StickerGroupSection) -> Unit,
        private val onRetryTap: (section: StickerGroupSection) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Section currently bound; scroll-stop reports go to it, and nothing is reported before
         * the first bind.
         */
        private var section: StickerGroupSection? = null
        private val itemSpacing = ActivityUtils.getDimenPixelSize(R.dimen.sticker_item_spring)
        /**
         * Declared after itemSpacing because calculateItemWidth reads it and properties initialise
         * in order; placed above it, the spacing would still read as 0.
         */
        private val itemWidth = calculateItemWidth(binding.root)
        /**
         * Set by any horizontal movement and cleared when the strip goes idle, so onScrollStop
         * fires once per horizontal scroll and not on every idle state.
         */
        private var isScrolling = false

        init {
            with(binding.contentRecyclerView) {
                layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                itemAnimator = null
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
                            isScrolling = false
                            section?.let { onScrollStop(it) }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dx != 0) {
                            isScrolling = true
                        }
                    }
                })
            }
        }

        fun bind(state: StickerGroupSectionState) {
            val newSection = state.section
            // Compared by reference, so rebinding the same section object keeps a scroll in
            // progress and the stop report that follows it.
            if (section !== newSection) {
                // reset so a pending scroll stop is not reported for the new section
                isScrolling = false

                section = newSection
            }

            binding.footerView.text = newSection.title

            with(binding.subtitle) {
                isVisible = !newSection.subtitle.isNullOrEmpty()
                text = newSection.subtitle ?: ""
            }

            // See all is shown only when the section allows it and has a non-blank key; a null or
            // blank seeAllText falls back to the default string.
            binding.seeAll.isVisible =
                newSection.showSeeAll
                    && newSection.key.isNotBlank()
            binding.seeAll.text = newSection.seeAllText?.takeIf { it.isNotBlank() }
                ?: binding.root.context.getString(R.string.see_all)
            binding.seeAll.setOnClickListener { onStickerClick(newSection, state, it) }
            // EMPTY shows the retry button and hides the strip; LOADING and CONTENT hide retry and
            // show the strip.
            binding.retry.isVisible = state.loadState == PageState.EMPTY
            binding.retry.setOnClickListener { onRetryClick(newSection, it) }

            binding.contentRecyclerView.isVisible = state.loadState != PageState.EMPTY
            // A new inner adapter is set on every bind: placeholders while loading, the section's
            // stickers once loaded, and none when empty.
            binding.contentRecyclerView.adapter = when (state.loadState) {
                PageState.LOADING -> {
                    PlaceholderAdapter(itemWidth, itemSpacing)
                }

                PageState.CONTENT -> {
                    StickerGroupSeeAllAdapter(
                        fragment,
                        newSection,
                        state.stickers,
                        itemWidth,
                        itemSpacing,
                        onStickerTap
                    )
                }

                PageState.EMPTY -> null
            }
        }

        private fun onStickerClick(
            section: StickerGroupSection,
            state: StickerGroupSectionState,
            view: View
        ) {
            onSeeAllTap(section, state.stickers)
        }

        private fun onRetryClick(section: StickerGroupSection, view: View) {
            onRetryTap(section)
        }

        /**
         * Fits three full items and part of a fourth across the screen: a 1080 px width with 48 px
         * padding per side and 24 px spacing leaves 1080 - 96 - 72 = 912, and 912 / 3.3333333 ≈
         * 273.6 rounds to 274 px; the result is never below 72 dp.
         */
        private fun calculateItemWidth(view: View): Int {
            val remainingWidth = view.resources.displayMetrics.widthPixels -
                ActivityUtils.getDimenPixelSize(R.dimen.common_padding) * 2 -
                itemSpacing * 3
            val perWidth = remainingWidth / 3.3333333f
            return perWidth.roundToInt().coerceAtLeast(DisplayUtils.dpToPx(72f))
        }
    }

    fun deleteAllStickers() {
        // The ad items are collected before clearItems empties the list, so each ad can still be
        // destroyed.
        destroyAdHolders()
        val adItems = items.filterIsInstance<AdItem>()
        adItems.forEach {
            AdHelper.destroyAd(it.adInstance)
        }
        clearItems()
    }

    fun deleteSelectedStickers() {
        val adItems = items.filterIsInstance<AdItem>()
        // With no ad items it returns without touching holders or refreshing the list; otherwise
        // only the AdItem entries are removed and the list is redrawn.
        if (adItems.isEmpty()) return
        destroyAdHolders()
        adItems.forEach {
            AdHelper.destroyAd(it.adInstance)
        }
        items.removeAll(adItems)
        notifyDataSetChangedOnUi()
    }
}
