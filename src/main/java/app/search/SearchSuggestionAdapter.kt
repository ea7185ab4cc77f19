/*
 * Builds a two-section suggestion list for a RecyclerView, with history entries (TitleItem) on top
 * and recommended terms (SubtitleItem) below. SpacerItem values act as markers whose height picks
 * a role rather than a size: 0 opens history, 1 opens recommendations, 2 is the header between the
 * sections. prependSuggestions replaces the history section at index 0, and addRecommendations
 * replaces the recommend section at the end. Each adds the height-2 header only when the other
 * section already exists and no header is present, so either call order yields history, header,
 * recommendations. Row clicks reach the host as plain strings through the two listeners.
 */
package app.search

import app.analytics2.Analytics
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ConstraintIconTextBinding
import app.binding.ConstraintImageTextBinding
import com.bratelio.sticker.R
import app.extensions.isDisplayed
import app.sticker2.GifProvider
import kotlin.math.min
import app.search.ListItem.SpacerItem
import app.search.ListItem.SubtitleItem
import app.search.ListItem.TitleItem

class SearchSuggestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = arrayListOf<ListItem>()
    private var itemClickListener: ((String) -> Unit)? = null
    private var deleteListener: ((String) -> Unit)? = null

    fun setOnItemClickListener(listener: ((String) -> Unit)?) {
        itemClickListener = listener
    }

    fun setOnDeleteListener(listener: ((String) -> Unit)?) {
        deleteListener = listener
    }

    /** 是否有历史数据 */
    fun hasHistory(): Boolean = items.any { it is TitleItem }
    /** 是否有推荐数据 */
    fun hasRecommend(): Boolean = items.any { it is SubtitleItem }

    // 更新历史记录, 更新后从上方插入
    fun prependSuggestions(newData: List<ListItem>) {
        // 清空以前的历史数据
        items.removeAll { it.isHistoryItem() }
        // An empty list still drops the old history rows and refreshes, leaving any recommend rows
        // in place.
        if (newData.isEmpty()) {
            notifyDataSetChanged()
            return
        }

        // 添加要插入的数据 spacer
        val adds = ArrayList<ListItem>()
        adds.add(SpacerItem(0))
        adds.addAll(newData)

        // 已经有推荐区域的 header 时, 直接从0位置插入
        if (items.any { it is SpacerItem && it.height == 2 }) {
            // The existing header sits right after the old history block, so putting the new block
            // at index 0 keeps it directly above the recommendations.
            items.addAll(0, adds)
            notifyDataSetChanged()
            return
        }

        // 添加 header 占位
        if (hasRecommend()) {
            // Example: with [S1, a, b] already present and history [x], the list becomes [S0, x,
            // S2, S1, a, b].
            adds.add(SpacerItem(2))
        }
        items.addAll(0, adds)
        notifyDataSetChanged()
    }

    // 更新热门词, 更新后数据追加到列表末尾
    fun addRecommendations(newData: List<ListItem>) {
        // 清空以前的推荐数据
        items.removeAll { it.isRecommendItem() }

        // 添加要插入的数据 spacer, 有历史数据且还没有 header 时, 需要加上 header
        val adds = ArrayList<ListItem>()
        // Example: with [S0, x] present and data [a, b], the list becomes [S0, x, S2, S1, a, b];
        // without history it is only [S1, a, b].
        if (hasHistory() && items.none { it is SpacerItem && it.height == 2 }) adds.add(SpacerItem(2))
        adds.add(SpacerItem(1))
        adds.addAll(newData)
        items.addAll(adds)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
    /**
     * Types 0 and 1 are rows, and 2 to 4 are spacers; any spacer height other than 0 or 1 maps to
     * 4. onCreateViewHolder must use the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is SubtitleItem -> 0
            is TitleItem -> 1
            // spacer 0: 历史区域开头占位; spacer 1: 推荐区域开头占位; 其余: header 占位
            is SpacerItem -> when (item.height) {
                0 -> 2
                1 -> 3
                else -> 4
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RecommendHolder -> {
                val subItem = items[position] as SubtitleItem
                // Trending is decided by position among all SubtitleItems in list order, so the
                // first three recommend rows are bold and get the icon. With five terms, only
                // terms one to three do.
                val trendingItems = items.filterIsInstance<SubtitleItem>()
                // 前3个热门词加粗并显示 trending 图标
                val trending = trendingItems.subList(0, min(3, trendingItems.size)).contains(subItem)
                val binding = holder.binding
                val trendingDraw = if (trending) {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_suggest_trending)?.apply {
                        // setCompoundDrawables draws using the drawable's own bounds, so without
                        // this the icon would not appear.
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
                } else {
                    null
                }
                // The drawable and typeface are set on every bind, because recycled holders would
                // otherwise keep a previous row's trending style.
                binding.label.setCompoundDrawables(null, null, trendingDraw, null)
                binding.label.text = subItem.subtitle
                binding.label.typeface = if (trending) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                holder.itemView.setOnClickListener { view -> onRecommendClick(subItem, view) }
            }
            is HistoryHolder -> {
                val titleItem = items[position] as TitleItem
                holder.binding.title.text = titleItem.title
                // The frame acts as the delete control, while a tap anywhere else on the row
                // selects the term.
                holder.binding.frame.setOnClickListener { view -> onHistoryDeleteClick(titleItem, view) }
                holder.itemView.setOnClickListener { view -> onHistoryClick(titleItem, view) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 热门词
            0 -> RecommendHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.suggestion_item_recommend, parent, false)
            )
            // 历史记录
            1 -> HistoryHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.suggestion_item_history, parent, false)
            )
            2 -> PlaceholderHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.suggestion_spacer_history, parent, false)
            )
            3 -> PlaceholderHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.suggestion_spacer_recommend_footer, parent, false)
            )
            4 -> PlaceholderHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.suggestion_spacer_recommend_header, parent, false)
            )
            else -> super.createViewHolder(parent, viewType)
        }
    }

    /** 是否是推荐区域的item */
    private fun ListItem.isRecommendItem() = this is SubtitleItem || this is SpacerItem && height == 1
    /** 是否是历史区域的item */
    private fun ListItem.isHistoryItem() = this is TitleItem || this is SpacerItem && height == 0


    /** 分隔符占位 */
    class PlaceholderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class RecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ConstraintIconTextBinding.bind(itemView)
    }
    class HistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: ConstraintImageTextBinding = ConstraintImageTextBinding.bind(itemView)
    }

    /**
     * Nothing is logged or forwarded when view.isDisplayed() returns true. The event name depends
     * on GifProvider.isKlipy().
     */
    private fun onRecommendClick(item: SubtitleItem, view: View) {
        if (view.isDisplayed()) return
        Analytics.logEvent(if (GifProvider.isKlipy()) "KlipySugg_Sugg_Click" else "TenorSugg_Sugg_Click")
        itemClickListener?.invoke(item.subtitle)
    }
    /**
     * Unlike recommend clicks, this path has no isDisplayed check and logs no event.
     */
    private fun onHistoryClick(item: TitleItem, view: View) {
        itemClickListener?.invoke(item.title)
    }
    /**
     * Only notifies the host; the row stays until a later prependSuggestions call rebuilds the
     * history section.
     */
    private fun onHistoryDeleteClick(item: TitleItem, view: View) {
        Analytics.logEvent(if (GifProvider.isKlipy()) "KlipySugg_Delete_Click" else "TenorSugg_Delete_Click")
        deleteListener?.invoke(item.title)
    }
}
