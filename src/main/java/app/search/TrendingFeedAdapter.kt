/*
 * Shows trending and search GIF results as auto-playing thumbnails in a load-more feed with an
 * optional header view. Results are wrapped in TrendingResultItem or SearchResultItem, whose fixed
 * view-type numbers route holder creation to GifViewHolder. Binding runs through
 * hidePlaceholderView, which loads the small nanogif URL with Fresco and wires the click. A click
 * sends the full gif URL, the media, a name derived from the result id and, only when
 * GifProvider.isKlipy(), an item link to the listener. filterSavedItems removes results whose ids
 * TenorReportStore reports.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoFrameBinding
import com.facebook.drawee.backends.pipeline.Fresco
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.feed.HeaderFooterAdapter
import com.bratelio.sticker.feed.LoadMoreAdapter
import com.bratelio.sticker.pojo.TenorSearchResult
import com.bratelio.sticker.pojo.TenorTrendingMedia
import com.bratelio.sticker.pojo.TenorTrendingResult
import app.extensions.isDisplayed
import feed.items.FeedItem
import feed.items.PickerState
import app.sticker2.GifProvider

class TrendingFeedAdapter(layoutInflater: LayoutInflater) : LoadMoreAdapter(layoutInflater) {
    private val inflater2 = layoutInflater
    private var onGifSelected: ((url: String, media: TenorTrendingMedia, name: String, itemurl: String?) -> Unit)? = null

    private var headerView: View? = null

    /**
     * setHeaderView must have run before the header holder is created, or the !! throws; the
     * header is marked with setFullSpan.
     */
    override fun createHeaderViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder =
        FeedViewHolder(headerView!!).also { setFullSpan(it) }

    class TrendingResultItem(any: TenorTrendingResult) : FeedItem(any) {
        val result: TenorTrendingResult = any
        /**
         * isTrendingResultType compares against this same constant, so the two must change
         * together.
         */
        override fun getViewType(): Int = 712852259
        companion object {
            fun isTrendingResultType(viewType: Int) = 712852259 == viewType
        }
    }

    class SearchResultItem(any: TenorSearchResult) : FeedItem(any) {
        val result: TenorSearchResult = any
        override fun getViewType() = 934636003
        companion object {
            fun isSearchResultType(viewType: Int) = 934636003 == viewType
        }
    }

    override fun createItemViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // Both result kinds share one layout and holder; they differ only in how
            // hidePlaceholderView binds and handles clicks.
            TrendingResultItem.isTrendingResultType(viewType) -> GifViewHolder(inflater2.inflate(R.layout.result_item_gif, group, false))
            SearchResultItem.isSearchResultType(viewType) -> GifViewHolder(inflater2.inflate(R.layout.result_item_gif, group, false))
            else -> super.createItemViewHolder(inflater, group, viewType)
        }
    }

    /**
     * Each item must be a FeedItem, or the cast throws. All binding is delegated to
     * hidePlaceholderView.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val holderItem = item as FeedItem
        hidePlaceholderView(holder, holderItem)
    }

    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder, item: FeedItem) {
        if (holder is GifViewHolder && item is TrendingResultItem) {
            val result = item.result
            // A null media or nanogif gives Fresco a null URI, so no thumbnail loads.
            val controller = Fresco.newDraweeControllerBuilder().setUri(result.media?.nanogif?.url).setAutoPlayAnimations(true).build()
            holder.binding.photo.controller = controller
            /**
             * 点击 item, 把对应的原始图片 url, 由 [onGifSelected] 往下传数据
             */
            holder.itemView.setOnClickListener { view -> onTrendingClick(result, view) }
            // Returning here keeps the parent implementation from handling an item that is already
            // bound.
            return
        }

        if (holder is GifViewHolder && item is SearchResultItem) {
            val result = item.result
            val controller = Fresco.newDraweeControllerBuilder().setUri(result.media?.nanogif?.url).setAutoPlayAnimations(true).build()
            holder.binding.photo.controller = controller
            holder.itemView.setOnClickListener { view -> onSearchResultClick(result, view) }
            return
        }

        // Any other holder and item pairing falls through to the parent implementation.
        super.hidePlaceholderView(holder, item)
    }

    fun setHeaderView(headerView: View) {
        this.headerView = headerView
        // Assigning header makes the parent include a header entry of
        // HeaderFooterAdapter.headerViewType.
        header = PickerState(HeaderFooterAdapter.headerViewType)
    }

    class GifViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = PhotoFrameBinding.bind(itemView)
    }

    /** 从已有的列表中, 移除 id 在 [TenorReportStore.getReportIds] 中的 gif */
    fun filterSavedItems() {
        if (isItemsEmpty) return

        val feedItems = items
        val favoriteIds = TenorReportStore.getReportIds()
        val removes = mutableListOf<FeedItem>()
        // Matches are collected first and removed afterwards, so the list is never changed while
        // it is being iterated. Items with a null or blank id, including other FeedItem kinds, are
        // always kept. Example: reported ids {"a"} with results a, b leaves only b.
        feedItems.forEach { item ->
            val id = when (item) {
                is TrendingResultItem -> item.result.id
                is SearchResultItem -> item.result.id
                else -> null
            }
            if (!id.isNullOrBlank()) {
                if(favoriteIds.contains(id)) removes.add(item as FeedItem)
            }
        }
        removeItems(removes)
        notifyDataSetChanged()
    }

    /**
     * Does nothing when view.isDisplayed() is true or when media or its gif URL is null. For a
     * result with id "42", the name passed is "sticker_tenor_42". The last argument is itemurl,
     * falling back to url, only when GifProvider.isKlipy(); otherwise it is null.
     */
    private fun onTrendingClick(result: TenorTrendingResult, view: View) {
        if (view.isDisplayed()) return
        val media = result.media
        media?.gif?.url?.let { gifUrl ->
            /**
             * [onGifSelected]会把数据往下传递
             */
            onGifSelected?.invoke(gifUrl, result.media!!, "sticker_tenor_${result.id}", if (GifProvider.isKlipy()) result.itemurl ?: result.url else null)
        }
    }

    /**
     * Same rules as onTrendingClick, applied to a search result.
     */
    private fun onSearchResultClick(result: TenorSearchResult, view: View) {
        if (view.isDisplayed()) return
        val media = result.media
        media?.gif?.url?.let { gifUrl ->
            onGifSelected?.invoke(gifUrl, result.media!!, "sticker_tenor_${result.id}", if (GifProvider.isKlipy()) result.itemurl ?: result.url else null)
        }
    }

    /**
     * 设置点击gif图标的回调
     */
    fun setOnGifSelectedListener(listener: ((url: String, media: TenorTrendingMedia, name: String, itemurl: String?) -> Unit)?) {
        // Passing null clears the callback, and clicks then have no effect.
        onGifSelected = listener
    }
}
