/*
 * Builds the sticker feed as a paging flow: a Pager loads OnlineSticker pages 18 at a time, the
 * cached stream is wrapped into FeedItem rows numbered in order, and ad rows are inserted after
 * every third row according to the make_page ad config. Both stages are custom Flow classes whose
 * collectors transform each PagingData and pass it on, so numbering must come before ad insertion,
 * which reads those numbers. Collectors of stickerFlow share the cached loading, but each runs
 * both stages itself.
 */
package app.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import app.ads2.AdConfig2
import app.dialogs2.FeedAdHelper
import app.sticker.item.AdItem
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class StickerFeedViewModel : ViewModel() {

    companion object {
        // 广告配置 key
        const val TAIL_AD_KEY = "make_page"
    }

    // 分页数据流：Pager + 数据包装 + 插入广告项
    val stickerFlow: Flow<PagingData<FeedItem>>

    init {
        val pagerFlow = Pager(
            config = PagingConfig(
                pageSize = 18,                                             // 每页大小18
                prefetchDistance = 3,                                      // 预取距离3
                enablePlaceholders = false                                 // 不使用占位符
            )
        ) {
            // Called for each new generation, such as after the source is invalidated.
            createSource() // 创建数据源
        }.flow

        // 错误处理（catch），缓存（cachedIn）
        val safePagingFlow = pagerFlow
            .catch { } // 捕获异常，不做处理
            .cachedIn(viewModelScope)              // 缓存数据，绑定生命周期

        // 原始数据 → 包装 → 插入广告项 → 最终对外暴露 的管道
        stickerFlow = safePagingFlow
            .mapPaging()   // 数据项转换为 FeedItem 类型
            .separatePaging() // 插入广告条目
    }

    // 创建自定义数据源
    private fun createSource(): PagingSource<String, OnlineSticker> {
        return TemplatePagingSource()
    }

    // 将 PagingData 中每一项包装为 FeedItem（普通类型），并附带其在本次 PagingData 中的序号
    private fun Flow<PagingData<OnlineSticker>>.mapPaging(): Flow<PagingData<FeedItem>> {
        return MappedPagingFlow(this)
    }

    private class MappedPagingFlow(private val flow: Flow<PagingData<OnlineSticker>>) : Flow<PagingData<FeedItem>> {
        override suspend fun collect(collector: FlowCollector<PagingData<FeedItem>>) {
            flow.collect(MappedPagingCollector(collector))
        }

        // 拦截数据发射流程（收集原始Flow 转换数据 再发射给下游）
        private class MappedPagingCollector(
            private val collector: FlowCollector<PagingData<FeedItem>>
        ) : FlowCollector<PagingData<OnlineSticker>> {
            override suspend fun emit(value: PagingData<OnlineSticker>) {

                // The counter lives per emitted PagingData, so numbering restarts at 0 for each
                // new generation, for example after a refresh.
                var index = 0

                val result = value.map { sticker ->
                    FeedItem(
                        item = sticker,
                        type = 0,        // 表示普通类型（非广告）
                        position = index++
                    )
                }

                collector.emit(result)
            }
        }
    }

    /**
     * 按 make_page 配置在条目之间插入广告项。
     * */
    private fun Flow<PagingData<FeedItem>>.separatePaging(): Flow<PagingData<FeedItem>> {
        return SeparatorPagingFlow(this)
    }

    // 接收上游数据 插入广告项 再发射给下游
    private class SeparatorPagingFlow(private val flow: Flow<PagingData<FeedItem>>) : Flow<PagingData<FeedItem>> {
        override suspend fun collect(collector: FlowCollector<PagingData<FeedItem>>) {
            flow.collect(SeparatorPagingCollector(collector))
        }

        // 拦截Flow发射流程（收集原始Flow 插入广告项 再发射给下游）
        private class SeparatorPagingCollector(
            private val collector: FlowCollector<PagingData<FeedItem>>
        ) : FlowCollector<PagingData<FeedItem>> {
            override suspend fun emit(value: PagingData<FeedItem>) {

                val adPlacementIds = listOf(
                    "ml1", // 首个广告位
                    "ml2", // 第二档广告位
                    "ml3"  // 其后的广告位
                )

                // before：前一项，其序号决定是否在其后插入广告
                val result = value.insertSeparators { before: FeedItem?, _: FeedItem? ->
                    // 计算索引
                    val originPos = before?.position ?: return@insertSeparators null
                    if (originPos < 0) return@insertSeparators null

                    // Read for every adjacent pair; a missing config means start 1 and interval 3.
                    val midConfig = FeedAdHelper.getConfig(TAIL_AD_KEY)
                    val start = midConfig?.start ?: 1
                    val interval = midConfig?.interval ?: 3

                    // Candidate slots are after every third row, at positions 2, 5, 8 and so on;
                    // this step is fixed at 3, independent of interval.
                    if ((originPos + 1) % 3 != 0) return@insertSeparators null

                    when (originPos) {
                        // With start 1 the first ad follows position 2 (the third row) and uses
                        // the ml1 placement, keyed for example ml1#2A; earlier candidates get
                        // nothing.
                        start * 3 - 1 ->
                            FeedItem(AdItem(AdConfig2.getAdInfo("${adPlacementIds[0]}#${originPos}A")), 1)

                        else -> if (originPos > start * 3 - 1) {
                            // Counts candidate slots past the first ad: with start 1, position 5
                            // gives (5-2+1)/3 = 1, position 8 gives 2, position 11 gives 3.
                            val tailAdIndex = (originPos - (start * 3 - 1) + 1) / 3
                            // Only every interval-th slot gets an ad; with interval 3 that is
                            // position 11 (index 3) and position 20 (index 6).
                            val isTailAd = tailAdIndex % interval == 0
                            when {
                                // The first such slot uses the ml2 placement and later ones ml3,
                                // each keyed by tailAdIndex rather than by position.
                                isTailAd && tailAdIndex / interval == 1 ->
                                    FeedItem(AdItem(AdConfig2.getAdInfo("${adPlacementIds[1]}#${tailAdIndex}A")), 1)

                                isTailAd ->
                                    FeedItem(
                                        AdItem(AdConfig2.getAdInfo("${adPlacementIds[2]}#${tailAdIndex}A")),
                                        1
                                    )

                                else -> null
                            }
                        } else null
                    }
                }
                collector.emit(result)
            }
        }
    }
}
