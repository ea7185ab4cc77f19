/*
 * Supplies the data for a "mine" screen: a paged stream of sticker packs, the user's profile info
 * and the list of locally downloaded stickers. fetchUserInfo takes the local user from UserCenter,
 * refreshes it from UserApi when logged in, lays locally edited fields over the result and emits a
 * MineUserInfo into state. loadDownloadedStickers reads stored ids from preferences, removes
 * duplicates, maps them to .webp files under the app's files directory and emits them in reverse
 * of their stored order. The private user field carries the last remote result from one
 * fetchUserInfo call to the next.
 */
package app.mine

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import core.AppContext
import app.sticker2.LocalStickerHelper
import app.storage.PreferenceStore
import app.ui.minepacks.MineDownloadPackPagingSource
import com.bratelio.sticker.pojo.StickerPack
import com.calrolin.uc.User
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.pack.update.model.LocalStickerEntity
import com.bratelio.sticker.utils.StringUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import tenor.UserApi

class MineViewModel : ViewModel() {

    /**
     * Last remote user obtained; it survives a later failed fetch because a null result does not
     * replace it.
     */
    private var user: User? = null

    /**
     * Pages of 20 are requested, with the next one fetched when within 5 items of the end;
     * cachedIn shares loaded pages across collectors for the ViewModel's lifetime, and the factory
     * builds a new source on each invalidation.
     */
    val pagingFlow = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false
        ),
        pagingSourceFactory = { createPagingSource() }
    ).flow
        .cachedIn(viewModelScope)

    private val loadingState = MutableStateFlow(false)

    /**
     * Set to true by loadDownloadedStickers when at least one id is found; nothing in this class
     * sets it back to false.
     */
    val refreshing: MutableStateFlow<Boolean> by lazy { createLoadingFlow() }
    val downloadedStickers: MutableStateFlow<ArrayList<LocalStickerEntity>> by lazy { createDownloadedList() }
    /**
     * Collects every raw id read from preferences, suffix included, and is never cleared, so
     * repeated loads only add ids not already present.
     */
    val downloadedIds = HashSet<String>().apply { add("") }

    /**
     * Built synchronously from UserCenter at construction, so observers have a value before any
     * fetch finishes.
     */
    val state = MutableStateFlow(
        MineUserInfo(
            login = UserCenter.getInstance().isLoggedIn,
            user = UserCenter.getInstance().user
        )
    )

    private fun createLoadingFlow(): MutableStateFlow<Boolean> {
        return MutableStateFlow(false)
    }

    private fun createPagingSource(): PagingSource<Int, StickerPack> = MineDownloadPackPagingSource()

    private fun createDownloadedList(): MutableStateFlow<ArrayList<LocalStickerEntity>> {
        return MutableStateFlow(arrayListOf())
    }

    /**
     * Returns null without a network call for a blank id or "fake_id"; any exception thrown by
     * UserApi also becomes null.
     */
    private suspend fun fetchRemoteUser(): User? {
        val uid = UserCenter.getInstance().userId
        return if (uid.isNullOrBlank() || uid == "fake_id") {
            null
        } else {
            withContext(Dispatchers.IO) {
                runCatching {
                    UserApi.fetchUserInfo(uid, false, false, 101000L)
                }.getOrNull()
            }
        }
    }

    fun fetchUserInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            Logger2.debug("MineV3ViewModel", "fetchUserInfo")
            val favoriteCount = LocalStickerHelper.countLocalStickers()
            val packsCount = 0

            var myUserInfo = UserCenter.getInstance().user
            val isLogin = UserCenter.getInstance().isLoggedIn

            if (isLogin) {
                Logger2.debug("MineV3ViewModel", "OnlineUser Id -> ${myUserInfo.id}")
                val userInfo = fetchRemoteUser()
                // A null fetch result keeps the previously cached user instead of clearing it.
                user = userInfo ?: user
            }
            Logger2.debug("MineV3ViewModel", "OnlineUser -> $user")
            user?.let {
                Logger2.debug("MineV3ViewModel", "preOnlineUser let")
                // Local name, photo and background override the remote values only when non-empty,
                // but website is copied even when blank; the cached user is changed in place, so
                // the overrides carry into later calls.
                if (UserCenter.getInstance().isUsingLocalInfo) {
                    Logger2.debug("MineV3ViewModel", "needUseLocalUserInfo")
                    if (StringUtils.equalsText(it.name, myUserInfo.name).not() && StringUtils.isEmpty(myUserInfo.name).not()) {
                        Logger2.debug("MineV3ViewModel", "set local : ${myUserInfo.name}")
                        it.name = myUserInfo.name
                    }
                    if (StringUtils.equalsText(it.photoUrl, myUserInfo.photoUrl).not() && StringUtils.isEmpty(myUserInfo.photoUrl).not()) {
                        Logger2.debug("MineV3ViewModel", "set local : ${myUserInfo.photoUrl}")
                        it.photoUrl = myUserInfo.photoUrl
                    }
                    if (StringUtils.equalsText(it.pgcBackground, myUserInfo.pgcBackground).not() && StringUtils.isEmpty(myUserInfo.pgcBackground).not()) {
                        Logger2.debug("MineV3ViewModel", "set local : ${myUserInfo.pgcBackground}")
                        it.pgcBackground = myUserInfo.pgcBackground
                    }
                    if (StringUtils.equalsText(it.website, myUserInfo.website).not()) {
                        Logger2.debug("MineV3ViewModel", "set local : ${myUserInfo.website}")
                        it.website = myUserInfo.website
                    }
                }
            }

            // When logged in, the cached remote user wins and the local user is the fallback; when
            // logged out, the local user is used even if a remote one is cached.
            state.emit(
                MineUserInfo(
                    login = isLogin,
                    user = if (isLogin) user ?: myUserInfo else myUserInfo,
                    stickerCount = favoriteCount,
                    packCount = packsCount
                )
            )
        }
    }

    fun loadDownloadedStickers() {
        viewModelScope.launch {
            val stickers = withContext(Dispatchers.IO) {

                val downloadMap = PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")
                val localId = downloadMap.toMutableList()
                downloadedIds.addAll(localId)
                //本地下载的表情
                Logger2.debug("MineV3ViewModel", "download: $localId")
                // Keeps the first entry per id with ".webp" removed, e.g. ["a.webp", "a", "b"]
                // becomes ["a.webp", "b"], then rewrites localId in place.
                localId.distinctBy { it.replace(".webp", "") }.let { localId.clear(); localId.addAll(it) }
                Logger2.debug("MineV3ViewModel", " localId : $localId")
                val addedIds = HashSet<String>()
                val stickerIds = localId.mapTo(ArrayList<LocalStickerEntity>()) {
                    // Strips and re-adds the suffix so both "a" and "a.webp" resolve to
                    // filesDir/a.webp with id "a".
                    val filePathWithoutExt = it.replace(".webp", "")

                    val fileName = "${filePathWithoutExt}.webp"
                    val file = File(AppContext.getInstance().filesDir, fileName)

                    val entity = LocalStickerEntity(
                        uri = Uri.fromFile(file),
                        id = filePathWithoutExt,
                        false
                    )
                    addedIds.add(it)
                    entity
                }

                if (stickerIds.isNotEmpty()) {
                    refreshing.emit(true)
                }
                // Emitted order is the reverse of the stored preference order.
                stickerIds.reverse()
                return@withContext stickerIds
            }
            downloadedStickers.emit(stickers)
        }
    }


    data class MineUserInfo(
        val login: Boolean,
        val user: User,
        val stickerCount: Int = 0,
        val packCount: Int = 0
    ) {
        /**
         * Always false, so state never treats a new MineUserInfo as equal to the old one and emits
         * every update, even one with identical fields.
         */
        override fun equals(other: Any?): Boolean {
            return false
        }
    }
}
