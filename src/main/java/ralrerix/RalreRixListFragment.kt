/*
 * Places a ranked list of packs ahead of the normal list results while the view model reports a
 * pending pair, and removes packs with repeated identifiers. On a new query, onBeforeLoad clears
 * topPacks and starts loadRank on the IO dispatcher. loadRank parses the pair's string as a list
 * when its first value is true and otherwise fetches from it, then publishRank stores the result
 * in suggestions and releases the latch. filterItems, called for the same query, creates that
 * latch and waits on it before merging. Because onBeforeLoad resets topPacks and filterItems
 * depends on it, onBeforeLoad has to run first for a new query.
 */
package ralrerix

import tenor.request.PackRequest
import app.listener.ItemListenerAdapter
import app.pack.list.RalmeLorListFragment
import app.sticker.home.StickerHomeViewModel
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import log.Logger2
import tenor.RalmeLorApi

class RalreRixListFragment : RalmeLorListFragment() {

    private val viewModel by viewModels<StickerHomeViewModel>()

    override fun onBeforeLoad(
        action: String,
        isNewQuery: Boolean,
        needSuggestion: Boolean
    ) {
        if (isNewQuery and viewModel.hasPendingPair()) {
            viewModel.topPacks = null
            loadRank(action, needSuggestion)
        }
    }

    override fun filterItems(
        isNewQuery: Boolean,
        packs: MutableList<OnlineStickerPack?>?
    ): MutableList<OnlineStickerPack?>? {
        if (viewModel.hasPendingPair()) {
            if (isNewQuery) {
                // If the ranked list has already arrived, the wait is only 1 ms, otherwise up to
                // 5000 ms.
                val overtime = viewModel.topPacks?.let { 1L } ?: 5000L
                viewModel.selectedCategory = ThreadUtils.newLatch(1)
                viewModel.selectedCategory?.awaitTimeout(overtime)
                val ranListSize = viewModel.topPacks?.size ?: 0
                Logger2.log("RalreRixList", "tryAppendPacks: return result ranListSize = $ranListSize")

                // If nothing arrived in time, the list from the last publish is used and kept as
                // topPacks.
                val result = viewModel.topPacks ?: viewModel.suggestions.also {
                    viewModel.topPacks = it
                    Logger2.log("RalreRixList", "tryAppendPacks: result = lastRankList")
                }
                // When result or packs is null, this branch is skipped and packs is returned
                // unchanged.
                result?.let {
                    if (packs != null) {
                        Logger2.log("RalreRixList", "tryAppendPacks: add all")
                        packs.addAll(0, it.filterIsInstance<OnlineStickerPack>())
                        packs.addAll(0, it.filterIsInstance<OnlineStickerPack>())
                        // Keeps the first pack for each identifier, so ranked packs placed at the
                        // front win, for example ranked [A,B] with packs [B,C] gives [A,B,C].
                        val set = HashSet<Any?>()
                        val resultPacks = mutableListOf<OnlineStickerPack?>()
                        packs.forEach { pack ->
                            if (set.add((pack as OnlineStickerPack).identifier)) {
                                resultPacks.add(pack)
                            }
                        }
                        Logger2.log("RalreRixList", "tryAppendPacks: total size = ${resultPacks.size}")
                        return resultPacks
                    }
                }
            } else {
                // For later pages no ranked list is added, and only repeated identifiers are
                // removed.
                if (packs == null) return null
                val set = HashSet<Any?>()
                val resultPacks = mutableListOf<OnlineStickerPack?>()
                packs.forEach { pack ->
                    if (set.add((pack as OnlineStickerPack).identifier)) {
                        resultPacks.add(pack)
                    }
                }
                return resultPacks
            }
        }

        return packs
    }

    private fun loadRank(action: String, needSuggestion: Boolean) {
        lifecycleScope.launch(Dispatchers.IO) {
            // A locally supplied list takes precedence, and the network request is made only when
            // getRankPacks returns null.
            val result = getRankPacks() ?: fetchRank(action, needSuggestion)
            viewModel.topPacks = result
            publishRank()
        }
    }

    private fun getRankPacks(): List<*>? {
        val pair = viewModel.pendingPair
        // A true first value means the second value holds list content rather than an address.
        if (pair?.first == true) {
            val content = (viewModel.pendingPair?.second as String?).orEmpty()
            return RalmeLorApi.parsePackList(content)
        }
        return null
    }

    /**
     * Wraps the callback API as a suspend call, and a failure resumes with null so loadRank still
     * publishes and releases any waiter.
     */
    private suspend fun fetchRank(action: String, needSuggestion: Boolean): List<*>? = suspendCoroutine { continuation ->
        val getProtocolUrl = viewModel.pendingPair?.second as String? ?: ""
        val request = buildRankRequest(action, needSuggestion, getProtocolUrl)

        RalmeLorApi.loadRalmeLorListWithParams(request, object : ItemListenerAdapter() {
            override fun onItemsChanged(isNewQuery: Boolean, isLocal: Boolean, packs: List<*>?) {
                continuation.resume(packs)
            }

            override fun onItemsFailed(packs: List<*>?, errorMsg: String?) {
                continuation.resume(null)
            }
        })
    }

    private fun publishRank() {
        // Saving the list as suggestions gives a later query a fallback when its wait times out.
        viewModel.suggestions = viewModel.topPacks
        viewModel.selectedCategory?.countDownAll()
    }

    private fun buildRankRequest(
        action: String,
        needSuggestion: Boolean,
        getProtocolUrl: String
    ): PackRequest {
        return PackRequest(
            viewModel.hashCode().toString(),
            action,
            true,
            needSuggestion,
            getProtocolUrl,
            null,
            null,
            0,
            pageConfig()?.isAnim ?: false
        )
    }
}
