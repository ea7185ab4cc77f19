/*
 * Builds the user's list of packs and the user's list of stickers by merging locally stored items
 * with items fetched online, and lets callers subscribe to creation events. Both load functions
 * switch to the IO dispatcher and wait for a callback API through suspendCoroutine. They pair each
 * online item with the local item that has the same id, keep one entry per id (preferring the
 * online one), and sort newest first. When the user id equals "fake_id" the online call is
 * skipped, so only local items are returned.
 */
package app.mine.loader

import android.text.TextUtils
import app.listener.ItemListener
import app.sticker2.PackHelper
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MinePack
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import tenor.RalmeLorApi
import tenor.OnlineStickerApi
import kotlin.coroutines.suspendCoroutine

object MineListLoader {
    /**
     * The defaults are evaluated per constant, so CreateSticker and CreatePack each hold their own
     * listener set and flag.
     */
    enum class CreateEvent(
        private var notified: Boolean = false,
        private val listeners: MutableSet<CreateEventListener> = mutableSetOf()
    ) {
        CreateSticker,
        CreatePack;

        fun dispatchToListeners() {
            notified = true
            // Each call launches on a fresh MainScope, so listeners run later on the main thread,
            // not inside this call.
            MainScope().launch(Dispatchers.Main) {
                // The lock is held for the whole iteration, so addListener and removeListener from
                // other threads wait until every listener has run.
                synchronized(listeners) {
                    listeners.forEach {
                        try {
                            it.onUpdated()
                        } catch (e: Exception) {
                            // a failing listener must not stop the others
                        }
                    }
                }
            }
        }

        /**
         * Because listeners is a set, adding the same listener twice has no extra effect.
         */
        fun addListener(listener: CreateEventListener) {
            synchronized(listeners) {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: CreateEventListener) {
            synchronized(listeners) {
                listeners.remove(listener)
            }
        }
    }

    interface CreateEventListener {
        fun onUpdated()
    }

    /**
     * Returns the API's changed flag together with the merged list; the two data source strings
     * and both flags are passed unchanged to RalmeLorApi.loadUserPacks.
     */
    suspend fun loadMinePacks(
        dataSource_src: String?,
        dataSource_img_mid_quality: String?,
        forceLoadDb: Boolean,
        updateCache: Boolean
    ): Pair<Boolean, MutableList<MinePack>> {
        return withContext(Dispatchers.IO) {
            val resultList = mutableListOf<MinePack>()
            val allLocalPacks = LocalPackRepository.getLocalPacks()
            // The non-null assertion makes the whole call fail with an exception if loadPacks
            // returns null.
            val appStickerPacks = PackHelper.loadPacks(true, false)!!.filterIsInstance<StickerPack>()
            // Keeps only local packs whose id matches an identifier in appStickerPacks, and
            // attaches that matching StickerPack to each one it keeps.
            val localStickerPacks = allLocalPacks.filter { localPack ->
                appStickerPacks.any { ralmeLor ->
                    ralmeLor.identifier == localPack.id
                }
            }.onEach { pack ->
                pack.stickerPack = appStickerPacks.firstOrNull { TextUtils.equals(it.identifier, pack.id) }
            }.filter { it.stickerPack != null }.toMutableList()
            val onlinePacks: Pair<Boolean, List<OnlineStickerPack?>> =
                if (UserCenter.getInstance().userId == "fake_id") {
                    false to emptyList()
                } else {
                    // The coroutine stays suspended until onItemsChanged or onItemsFailed resumes
                    // it; onItemsSelected never resumes it.
                    suspendCoroutine { cont ->
                        RalmeLorApi.loadUserPacks(
                            dataSource_src, dataSource_img_mid_quality,
                            UserCenter.getInstance().userId, forceLoadDb, updateCache, 2, false,
                            object : ItemListener {
                                override fun onItemsChanged(
                                    dbLoad: Boolean,
                                    changed: Boolean,
                                    items: List<*>?
                                ) {
                                    // filterIsInstance drops nulls and items of other types, so
                                    // the list handed back holds only OnlineStickerPack objects.
                                    cont.resumeWith(Result.success(changed to items.orEmpty().filterIsInstance<OnlineStickerPack>()))
                                }

                                override fun onItemsSelected(items: List<*>?) {

                                }

                                override fun onItemsFailed(
                                    fallbackItems: List<*>?,
                                    msg: String?
                                ) {
                                    // A failure resumes with changed = false and no online packs,
                                    // so the result falls back to local packs alone.
                                    cont.resumeWith(Result.success(false to emptyList()))
                                }

                            })
                    }
                }
            // An online pack gets a local partner only when a local pack's id equals its
            // identifier; otherwise localPack is null.
            val onlineMinePacks = onlinePacks.second.map {
                val localMinePack = localStickerPacks.firstOrNull { pack -> pack.id == it?.identifier }
                MinePack(
                    ralmeLor = it,
                    localPack = localMinePack
                )
            }
            resultList.addAll(onlineMinePacks)
            val localMinePacks = localStickerPacks.map {
                MinePack(localPack = it)
            }
            resultList.addAll(localMinePacks)
            val changed = onlinePacks.first
            // Groups entries by identifier and keeps the entry with an online pack, since
            // maxByOrNull ranks true above false. For example, online A with local A and B gives
            // three entries, {A online+local, A local, B local}, which reduce to A online+local
            // and B local.
            val filterResultList = resultList.filter { it.ralmeLor != null || it.localPack != null }.groupBy {
                it.ralmeLor?.identifier ?: it.localPack?.id
            }.mapNotNull { (_, minePacks) ->
                minePacks.maxByOrNull { it.ralmeLor != null }
            }.sortedWith(PackUpdateTimeComparator()).toMutableList()
            (changed to filterResultList)
        }
    }

    /**
     * Mirrors loadMinePacks for stickers. Unlike packs, local stickers are not filtered against
     * the app's packs before merging.
     */
    suspend fun loadMineStickers(
        tag: String?,
        trigger: String?,
        refresh: Boolean,
        forceRefresh: Boolean
    ): Pair<Boolean, MutableList<MineSticker>> {
        return withContext(Dispatchers.IO) {
            val resultList = mutableListOf<MineSticker>()
            val localStickers = LocalPackRepository.getLocalStickers()
            Logger2.d("TAG", " userEraseLogic  getObvaVexStickers: ${UserCenter.getInstance().userId}")
            val onlineStickers: Pair<Boolean, List<OnlineSticker?>> =
                if (UserCenter.getInstance().userId == "fake_id") {
                    false to emptyList()
                } else {
                    // As with packs, only onItemsChanged or onItemsFailed resumes the coroutine;
                    // tag, trigger, refresh and forceRefresh are forwarded to OnlineStickerApi
                    // unchanged.
                    suspendCoroutine { cont ->
                        OnlineStickerApi.loadStickersByIdDefault(
                            tag, trigger, 6,
                            UserCenter.getInstance().userId, refresh, forceRefresh,
                            object : ItemListener {
                                override fun onItemsChanged(
                                    dbLoad: Boolean,
                                    changed: Boolean,
                                    items: List<*>?
                                ) {
                                    cont.resumeWith(Result.success(changed to items.orEmpty().filterIsInstance<OnlineSticker>()))
                                }

                                override fun onItemsSelected(items: List<*>?) {

                                }

                                override fun onItemsFailed(
                                    fallbackItems: List<*>?,
                                    msg: String?
                                ) {
                                    // On failure the list is built from local stickers only, and
                                    // changed is reported as false.
                                    cont.resumeWith(Result.success(false to emptyList()))
                                }
                            })
                    }
                }
            val onlineMineStickers = onlineStickers.second.map {
                val localMineSticker = localStickers.firstOrNull { sticker -> sticker.id == it?.id }
                MineSticker(
                    onlineSticker = it,
                    localSticker = localMineSticker
                )
            }
            resultList.addAll(onlineMineStickers)
            val localMineStickers = localStickers.map {
                MineSticker(localSticker = it)
            }
            resultList.addAll(localMineStickers)
            val changed = onlineStickers.first
            // Dedupes by sticker id in the same way as packs: for each id the entry carrying an
            // onlineSticker wins over a local-only one.
            val filterResultList = resultList.filter { it.onlineSticker != null || it.localSticker != null }.groupBy {
                it.onlineSticker?.id ?: it.localSticker?.id
            }.mapNotNull { (_, minePacks) ->
                minePacks.maxByOrNull { it.onlineSticker != null }
            }.sortedWith(StickerUpdateTimeComparator()).toMutableList()
            (changed to filterResultList)
        }
    }

    private class PackUpdateTimeComparator : Comparator<MinePack> {
        override fun compare(o1: MinePack, o2: MinePack): Int {
            // Takes the online update time first, then the local one, then 0, so items without any
            // time sort last.
            val o1Time = o1.ralmeLor?.updateTime?.time ?: o1.localPack?.updateTime ?: 0L
            val o2Time = o2.ralmeLor?.updateTime?.time ?: o2.localPack?.updateTime ?: 0L
            // Comparing o2 against o1 gives descending order. For example, times 200 and 100 place
            // the 200 item first.
            return o2Time compareTo o1Time
        }
    }

    private class StickerUpdateTimeComparator : Comparator<MineSticker> {
        override fun compare(o1: MineSticker, o2: MineSticker): Int {
            // Follows the same fallback chain as PackUpdateTimeComparator, using onlineSticker and
            // then localSticker.
            val o1Time = o1.onlineSticker?.updateTime?.time ?: o1.localSticker?.updateTime ?: 0L
            val o2Time = o2.onlineSticker?.updateTime?.time ?: o2.localSticker?.updateTime ?: 0L
            return o2Time compareTo o1Time
        }
    }
}
