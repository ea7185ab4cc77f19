/*
 * Drives a sticker-pack detail screen from two possible sources: an online pack and a local pack,
 * with the local pack usually winning for name, publisher, tray image and identifier. initData
 * loads the local pack by key and publishes pack info, related packs, button flags and the sticker
 * list through StateFlows. One-off results from downloads, uploads, share preparation and loading
 * travel through SharedFlows. Most work runs in viewModelScope coroutines, and blocking loads are
 * moved onto Dispatchers.IO. initData must run first, because it sets fromPushActivity, and the
 * lazy ad keys cache whichever value they see on first access.
 */
package com.bratelio.sticker.moudle.detail

import app.ads2.AdConfig2
import ads.listener.AdListener2
import ads.manager.AdManager
import ads.manager.AdPlacement
import app.analytics2.Analytics
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tenor.RalmeLorApi
import tenor.SharedPackApi
import sharelink.PackLinkHelper
import app.listener.ItemListener
import app.sticker.cloud.CloudStorageManager
import app.sticker.cloud.GlobalSettingsHelper
import app.sticker.cloud.ManagerHolder
import app.sticker.cloud.PackProgressListener
import app.sticker.cloud.UgcPackHelper
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResult
import com.bratelio.sticker.opener.OpenPackDetailParams
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UriUtils
import app.config2.RemoteConfigLoader
import core.AppContext
import files.FileBytes
import app.flavor.AppFlavor
import app.lifecycle.StickerConstants
import app.sticker2.LocalStickerHelper
import app.sticker2.PackHelper
import app.sticker2.PackInstallChecker
import app.sticker2.ShareHelper
import app.sticker2.TelegramHelper
import app.sticker2.WhatsAppHelper
import app.mine.loader.LocalPackRepository
import log.Logger2
import events.EventParamsBuilder
import app.push.PushSource
import ads.reward.RewardedAdGate
import app.storage.PreferenceStore
import app.dalvero.WAPackManager
import wamodel.SingleWaPack
import sticker.wrapper.StickerWrapper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 贴纸包详情页核心ViewModel
 *
 * 职责：
 * 1. 管理贴纸包详情页的业务逻辑
 * 2. 通过StateFlow/SharedFlow向UI层暴露状态（贴纸列表、包信息、相关推荐等）
 * 3. 处理用户操作（下载、分享、添加到WhatsApp等）
 * 4. 管理广告加载和展示
 */
open class PackDetailViewModel : ViewModel() {

    // ==================== 核心数据源 ====================

    // 在线贴纸包对象（来自服务器）
    private var ralmeLor: OnlineStickerPack? = null

    // 本地贴纸包对象（本地已下载或导入）
    private var localPack: StickerPack? = null

    // 检查分享文件时优先使用的在线贴纸包
    private var selectedRalmeLor: OnlineStickerPack? = null

    // ==================== 页面状态 ====================

    // 来源标识（从哪个页面跳转过来，用于数据统计）
    private var referSource: String? = null

    // 种子包ID（用于加载随机推荐包）
    private var seedId: String? = null

    // ==================== 推送相关数据 ====================

    // 推送标签
    private var waPackLabel: String? = null

    /**
     * Result of PushSource.mapSource applied to the raw externalSource of the open params; it is
     * null when no params were parsed.
     */
    private var pushSource: String? = null

    // 打开参数中的类型
    private var extraDownloadConfig: String? = null

    /**
     * Set only for push sources ("anim"/"static" or "wa_anim"/"wa_static"); it is added to the
     * PackDetail_Open analytics event when not empty.
     */
    private var pushStyle: String? = null

    /**
     * Cached link reused by getShareLinkAsync and sharePack while PackLinkHelper.hasShareLink
     * still accepts it.
     */
    private var shareLink: String? = null

    // 私密分享生成结果（缓存）
    private var shareResult: PrivateShareGenerateResult? = null

    // ==================== 状态流（State流）====================

    private var packStateFlow: MutableStateFlow<Any?> = MutableStateFlow(null)

    // 包基础信息状态
    private var packInfoFlow: MutableStateFlow<PackEvent.PackInfoEvent?> = MutableStateFlow(null)

    // 贴纸列表状态
    private var stickerListFlow: MutableStateFlow<PackEvent.StickersEvent> =
        MutableStateFlow(PackEvent.StickersEvent(ArrayList<SimpleSticker>()))

    // 按钮状态
    private var buttonStateFlow: MutableStateFlow<PackEvent.PackFlags> =
        MutableStateFlow(PackEvent.PackFlags(false, false, false, false, false, false))

    // ==================== 事件流（Event流）====================

    // 添加/下载操作事件
    private var downloadEvents: MutableSharedFlow<PackEvent.SaveEvent> = MutableSharedFlow()

    // 上传/分享操作事件
    private var actionEvents: MutableSharedFlow<PackEvent.DownloadEvent> = MutableSharedFlow()

    // 相关推荐贴纸包的加载状态
    private var relatedPacksFlow: MutableStateFlow<PackListState> =
        MutableStateFlow(PackListState.Packs(ArrayList<Any>()))

    /**
     * A MutableSharedFlow() with default arguments has no replay and no buffer, so emit suspends
     * until current collectors take the value, and a value emitted with no collector is lost.
     */
    private var relatedEvents: MutableSharedFlow<Any> = MutableSharedFlow()

    /**
     * Receives the UploadState values (loading, failure, success) that showShareSheetFor collects
     * from observeOpenPack.
     */
    private var loadingEvents: MutableSharedFlow<Any> = MutableSharedFlow()

    /**
     * Exposed through getToastEvents; the UI collects it for one-off messages.
     */
    private var toastEvents: MutableSharedFlow<Any> = MutableSharedFlow()

    // 分享状态标记
    private var sharedStateFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * True when initData was given a PackDetailReceivePushActivity; it selects the push variants
     * of the ad placement keys and forces the shared flag to true.
     */
    private var fromPushActivity: Boolean = false

    /**
     * Written by the whitelist callback in startCheckWhiteListTask and read into the second
     * PackFlags value.
     */
    private var whitelisted: Boolean = false

    /**
     * The lazy delegate computes the key once and caches it. If it is read before initData sets
     * fromPushActivity, the non-push key sticks for the life of this ViewModel. The same holds for
     * the two keys below.
     */
    private val spbKey: String by lazy {
        if (fromPushActivity) "puspb1" else "spb1"
    }

    /**
     * Banner placement key used by loadBannerAd, reloadBannerAd and registerAdListeners.
     */
    private val bannerAdKey: String by lazy {
        if (fromPushActivity) "pupdb1" else "pdb1"
    }

    /**
     * Placement key shared by loadNoWaterAd and removeNoWaterAd, so both act on the same ad
     * config.
     */
    private val noWaterAdKey: String by lazy {
        if (fromPushActivity) AdPlacement.pushNoWaterKey() else AdPlacement.noWaterKey()
    }

    // 启动Pack添加流程
    fun startPackOpen(
        activity: FragmentActivity,
        force: Boolean = false,
        skipLimit: Boolean = RewardedAdGate.isRewardingNow()
    ) {
        // When skipLimit is false and the download quota is used up, only LIMIT is emitted and
        // nothing is downloaded. By default skipLimit is true while RewardedAdGate reports a
        // reward in progress.
        viewModelScope.launch {
            if (!skipLimit && isDownloadLimitReached()) {
                downloadEvents.emit(PackEvent.SaveEvent(PackEvent.SaveStatus.LIMIT))
                return@launch
            }
            // callbackActivityFlow emits exactly once, so the download flow is started once with
            // target 0. Exceptions from either flow are swallowed by the empty catch blocks, so a
            // failure simply ends without a final event.
            callbackActivityFlow(activity).catch { }.collect {
                downloadPackFlow(activity, 0, force).catch { }.collect { event ->
                    downloadEvents.emit(event)
                }
            }
        }
    }

    // 3. 剩余时间计算逻辑
    // 检查是否需要等待以满足最低加载时间
    internal fun waitRemainingTime(startTime: Long) {
        // Pads a save to a remotely configured minimum duration. It blocks the calling thread, so
        // it is meant for a background dispatcher, as downloadPackFlow does inside Dispatchers.IO.
        val expectTime = RemoteConfigLoader.getInstance().getPackSimulateTime()
        // Example: expectTime 3000 ms, with the save started 1200 ms ago, gives remaining 1800, so
        // the thread sleeps 1800 ms. If 4000 ms have already passed, remaining is -1000 and there
        // is no wait.
        val remaining = expectTime - (System.currentTimeMillis() - startTime)
        Logger2.debug("PackDetailViewModel", "waitRemainTime: $remaining; expectTime:$expectTime")
        // Remaining can only exceed expectTime when startTime lies after the current clock, for
        // example after a clock change; that case is also skipped rather than sleeping longer than
        // the configured time.
        if (remaining <= 0 || remaining > expectTime) {
            return
        }

        // Any interruption while sleeping is ignored, and the method just returns early.
        try {
            Thread.sleep(remaining)
        } catch (_: Throwable) {
        }
    }

    // ==================== 初始化和配置管理 ====================

    // 4. 开始上传，监听上传进度
    internal fun uploadPackFlow(start: (() -> Unit)? = null): Flow<PackEvent.DownloadEvent> = callbackFlow {
        // This registers a listener for the pack's upload; start (the manager's uploadPack, passed
        // by fetchStickerFlow) begins it once the listener is in. Each callback
        // compares against the local pack identifier current at that moment, so events for other
        // packs are dropped.
        val localPack = getLocalPack()
        Logger2.debug("PackDetailViewModel", "handleUpload: ${localPack?.identifier}")
        var callback: PackProgressListener? = object : PackProgressListener.StickerPackListenerAdapter() {
            override fun isAllowed(pack: Any?): Boolean {
                return (pack as? StickerPack)?.identifier == getLocalPack()?.identifier
            }

            override fun onUploadProgress(pack: StickerPack?, progress: Long, total: Long) {
                if (pack?.identifier == getLocalPack()?.identifier) {
                    trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.PROGRESS, progress, total))
                }
            }

            override fun onPackReady(pack: Any?) {}

            override fun onUploadComplete(pack: StickerPack?, onlineStickerPack: OnlineStickerPack?) {
                if (pack?.identifier == getLocalPack()?.identifier) {
                    trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.SUCCESS))
                    close()
                }
            }

            override fun onFailure(pack: Any?, throwable: Throwable?) {
                if ((pack as? StickerPack)?.identifier == getLocalPack()?.identifier) {
                    close()
                }
            }
        }
        // START and then a bare PROGRESS are queued before the listener is added, so collectors
        // see the start state even if the manager reports nothing. trySend on a callbackFlow
        // channel returns a failure result instead of suspending when the buffer is full.
        trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.START))
        trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.PROGRESS))
        // Listener registration must come before start is invoked; otherwise early progress or
        // completion callbacks from the manager could be missed.
        ManagerHolder.getInstance().getManager().addListener(callback)
        // Called without start (downloadPack, initData), the flow only attaches to an upload that
        // is already running; with start (fetchStickerFlow) it also begins the upload.
        start?.invoke()
        // The flow stays open until onUploadComplete or onFailure for the current pack closes it,
        // or the collector is cancelled. In either case the listener is removed here, so the
        // manager keeps no reference to this ViewModel.
        awaitClose {
            ManagerHolder.getInstance().getManager().removeListener(callback)
            callback = null
        }
    }

    /**
     * Emits one related-packs result and closes: either random WhatsApp packs alone when there are
     * enough of them, or an online "relateds" list with any collected WhatsApp packs placed in
     * front.
     */
    private fun relatedPacksFlowInternal(): Flow<PackListState> = callbackFlow {
        Logger2.debug("PackDetailViewModel", "internalPackRelated: ")
        // Stays empty when local packs are disabled, because the && short-circuits before
        // getReferPacksForLoad runs and the also assignment never happens.
        var waPacks: List<SingleWaPack> = emptyList()
        // Example: with requiredCount 3 and only 2 eligible random packs, the early return is
        // skipped and the online request is made with waCount 2.
        val requiredCount = RemoteConfigLoader.getInstance().getRemoteWaCountLimit()

        // All three conditions must hold: local packs enabled, a non-empty random list, and at
        // least requiredCount entries.
        if (GlobalSettingsHelper.isPackLocalEnabled() &&
            !CollectionUtils.isEmpty(getReferPacksForLoad().also { waPacks = it })
            && waPacks.size >= requiredCount
        ) {
            trySend(PackListState.WaPacks(waPacks))
            Logger2.debug("PackDetailViewModel", "internalPackRelated: waCount = ${waPacks.size}")
            close()
            return@callbackFlow
        }
        // The number of WhatsApp packs already shown is passed to the list request as a Long.
        val waCount = waPacks.size.toLong()
        Logger2.debug("PackDetailViewModel", "internalPackRelated: waCount = $waCount")
        // Either callback closes the channel after one delivery, so a failure produces no emission
        // at all and relatedPacksFlow keeps its previous value.
        var callback: ItemListener? = object : ItemListener {
            override fun onItemsChanged(refresh: Boolean, hasMore: Boolean, packs: List<Any?>) {
                // Only OnlineStickerPack items from the response are kept, and they are appended
                // after the WhatsApp packs.
                trySend(PackListState.Packs(waPacks + packs.filterIsInstance<OnlineStickerPack>()))
                close()
            }

            override fun onItemsFailed(packs: List<Any?>, message: String?) {
                close()
            }

            override fun onItemsSelected(packs: List<Any?>) {}
        }
        // The online identifier takes priority. A local pack whose status triple has first set
        // uses its plain identifier; otherwise it is prefixed, so local "abc" becomes "local_abc".
        // With no pack at all, "local_unknown" is sent.
        val packId = when {
            ralmeLor != null -> ralmeLor!!.identifier
            localPack != null -> {
                if (UgcPackHelper.getPackStatus(getPackIdentifier()).first) {
                    localPack!!.identifier
                } else {
                    "local_${localPack!!.identifier}"
                }
            }

            else -> "local_unknown"
        }

        // The ViewModel's hash code is passed as the first argument, and packId is filled into the
        // {packId} placeholder of the relateds path.
        RalmeLorApi.loadRalmeLorList(
            this@PackDetailViewModel.hashCode().toString(),
            "OnLoad",
            true,
            false,
            "/r/p/packs/{packId}/relateds",
            "",
            packId,
            waCount,
            false,
            callback
        )
        // Dropping the listener reference on close keeps this flow from holding it after
        // collection ends.
        awaitClose {
            callback = null
        }
    }

    // 5. 加载随机推荐包，排除已处理的包
    private fun getReferPacksForLoad(): List<SingleWaPack> {
        // Asks WAPackManager for 3 random packs seeded by seedId, using an empty seed when none
        // was given in initData.
        val packs = WAPackManager.loadRandomPacks(
            3,
            seedId ?: "",
            -1
        )
        val result = ArrayList<SingleWaPack>()

        // A pack is removed when the second flag of its UgcPackHelper status is true, the same
        // test isPackExcluded uses for the current pack.
        for (pack in packs) {
            if (!isPackExcluded(pack.packId)) {
                result.add(pack)
            }
        }

        return result
    }

    /**
     * Any source that starts with "push" also logs a notification detail-show event; other sources
     * are only stored for later analytics and download extras.
     */
    private fun setReferSource(source: String?) {
        referSource = source
        // The prefix test is reused by logStickerPreview, addPack, addPackDirectly and
        // addRalmeLor.
        if (source != null && source.startsWith("push")) {
            Analytics.logEvent("Noti_Pack_Detail_Show")
        }
    }

    // 8. 基于Activity的回调流
    private fun callbackActivityFlow(
        activity: FragmentActivity
    ): Flow<Boolean> = callbackFlow {
        // Emits whether the activity is still running, then closes at once. awaitClose is still
        // required by callbackFlow even though the channel is already closed.
        trySend(!activity.isFinishing)
        close()
        awaitClose { }
    }

    // ==================== 本地贴纸包检测 ====================

    // 10. 判断贴纸包是否不可由当前用户编辑
    private fun isPackLocked(): Boolean {
        // Any online pack whose state is not STATE_DENY and whose author id differs from the
        // current user id counts as locked.
        val ralmeLor = ralmeLor
        if (ralmeLor != null && ralmeLor.state != OnlineStickerPack.STATE_DENY) {
            val userId = UserCenter.getInstance().getUser().id
            if (userId != ralmeLor.authorInfo?.id) {
                return true
            }
        }

        // For a local pack with status flags first and third both false, the result is second &&
        // (the user is the publisher). In every other case the method falls through and returns
        // true.
        val localPack = localPack
        if (localPack != null) {
            val packStatus = UgcPackHelper.getPackStatus(localPack.identifier)
            if (!packStatus.first && !packStatus.third) {
                return packStatus.second && UserCenter.getInstance().getUser().id == localPack.publisher
            }
        }
        // With no pack, or with a local pack whose first or third flag is set, the pack counts as
        // locked; observeOpenPack then skips uploading and only loads the online pack.
        return true
    }

    // 11. checkShareFiles: 核心分享文件检查逻辑
    private fun checkShareFiles() {
        // selectedRalmeLor takes priority; the online pack's identifier is used only when
        // selectedRalmeLor or its identifier is null. Any exception is swallowed, since
        // startCheckShareFiles runs this on a background thread.
        try {
            val action: (String) -> Unit = { id ->
                checkShareZipExists(id)
            }
            selectedRalmeLor?.identifier?.let(action)
                ?: ralmeLor?.identifier?.let(action)
        } catch (_: Throwable) {
        }
    }

    private fun checkShareZipExists(shareId: String) {
        val shareDir = FileUtils.externalPath + File.separator + "packs/share"
        File(shareDir, "$shareId.zip").exists()
    }

    // ==================== 业务逻辑方法 ====================

    // 12. buildPackInfo: 构建 pack 的基本信息事件
    private fun buildPackInfo(): PackEvent.PackInfoEvent {
        // Name, publisher and tray Uri prefer the local pack. The two counts default to 0 and the
        // author social fields stay null when no online pack is loaded, so the event is re-emitted
        // after loadRalmeLor or a new share link.
        return PackEvent.PackInfoEvent(
            getPackName(),
            getPublisherName(),
            getTrayImageUri(),
            ralmeLor?.getdCount() ?: 0L,
            ralmeLor?.getsCount() ?: 0L,
            ralmeLor?.authorInfo?.fbName,
            ralmeLor?.authorInfo?.insName,
            ralmeLor?.authorInfo?.id
        )
    }

    // 13. 在线包为空时按ID加载在线贴纸包
    private fun loadRalmeLor(packId: String?): OnlineStickerPack? {
        // A network load happens only while ralmeLor is null, with a 5000 ms timeout and both the
        // current identifier and the portal id passed in. Callers wrap it in Dispatchers.IO
        // because it blocks.
        val pack = ralmeLor ?: RalmeLorApi.loadPackInfo(
            getPackIdentifier(),
            packId,
            5000L
        )
        ralmeLor = pack
        return pack
    }

    // 14. 获取私密分享结果，已有结果时直接使用缓存
    private suspend fun fetchAuthorsShareResult(
        packId: String
    ): Flow<PrivateShareGenerateResult?> = flow {
        // Only a non-null result counts as cached, so a failed fetch that returned null is retried
        // on the next call.
        if (shareResult != null) {
            emit(shareResult)
            return@flow
        }

        // The private-link request runs on the IO dispatcher, and the flow emits after it returns.
        val result = withContext(Dispatchers.IO) {
            SharedPackApi.fetchPrivateLink(packId)
        }

        // The result is cached for later calls from generatePrivateShare, even when it is null.
        shareResult = result
        emit(result)
    }

    /**
     * Order: the local publisher, then the online author name, then the signed-in user's name as
     * the last fallback.
     */
    private fun getPublisherName(): String {
        localPack?.publisher?.let { return it }

        val name = ralmeLor?.authorInfo?.name
        return name ?: UserCenter.getInstance().getUser().name
    }

    /**
     * The local identifier wins over the online one, and an empty string is returned when neither
     * pack is set. Callers such as isPackExcluded and reportPackFlow pass that on or test it for
     * blank.
     */
    internal fun getPackIdentifier(): String {
        localPack?.identifier?.let { return it }
        return ralmeLor?.identifier ?: ""
    }

    /**
     * Loads the local pack by key from StickerPackLoader on IO, but only when none was set through
     * setLocalPack. The result may stay null when no such pack exists on the device.
     */
    private suspend fun ensurePackLoaded(packId: String) {
        withContext(Dispatchers.IO) {
            if (localPack == null) {
                localPack = StickerPackLoader.getStickerPack(AppContext.getContext(), packId)
            }
        }
    }

    /**
     * Same precedence as getPackIdentifier, with "" when no name is available.
     */
    private fun getPackName(): String {
        localPack?.name?.let { return it }
        return ralmeLor?.name ?: ""
    }

    /**
     * All four push fields are cleared first, so a call with a missing intent or missing params
     * leaves them null rather than keeping earlier values.
     */
    private fun parseOpenParams(intent: Intent?) {
        pushStyle = null
        waPackLabel = null
        pushSource = null
        extraDownloadConfig = null

        // A null intent leaves the four push fields null.
        if (intent == null) return

        // Without an "openParams" parcelable the method stops here with the push fields cleared.
        val params = intent.getParcelableExtra<OpenPackDetailParams>("openParams") ?: return

        val detailType = params.pushIsAnim
        val pushSourceValue = params.externalSource
        waPackLabel = params.pushParentLabel
        pushSource = PushSource.mapSource(pushSourceValue)
        extraDownloadConfig = params.eventType

        // The first test uses the mapped pushSource, while the WhatsApp branch compares the raw
        // externalSource. Example: a mapped "fcm" with pushIsAnim 1 gives "anim"; a raw
        // "WASession" with pushIsAnim 0 gives "wa_static". Any other source leaves pushStyle null.
        if (pushSource == "fcm" || pushSource == "push_recall") {
            pushStyle = if (1 == detailType) "anim" else "static"
        } else if ("push_wa" == pushSourceValue || "WASession" == pushSourceValue) {
            pushStyle = if (1 == detailType) "wa_anim" else "wa_static"
        }
    }

    // 16. savePackLocally: 将贴纸源文件转换后写入本地贴纸包
    private fun savePackLocally(localPack: StickerPack) {
        // Checked before the loop so the pack is written with update when it already exists and
        // with add otherwise.
        val exists = StickerPackLoader.getStickerPack(AppContext.getContext(), localPack.identifier) != null

        // Only stickers carrying a non-empty "src_path" extra are processed; the others keep their
        // current file name and size.
        for (sticker in localPack.stickers) {
            val srcPath = sticker.extras.getStringExtra("src_path")
            if (StringUtils.isEmpty(srcPath)) continue

            // The MD5 of the source file names the cached image, so identical source files map to
            // the same "sticker_wa_<md5>.webp" name.
            val thumbFileName = DisplayUtils.getFileMd5(File(srcPath))
            val thumbName = "sticker_wa_${thumbFileName}.webp"

            LocalStickerHelper.cacheStickerImage(srcPath, thumbFileName, false)

            sticker.setImageFileName(thumbName)
            sticker.size = FileBytes.toFile(srcPath).length()
            // Each processed sticker's file length is added to the pack's existing totalSize.
            localPack.totalSize = localPack.totalSize + sticker.size.toLong()

            // The tray image is taken from the first processed sticker, converted to PNG, and only
            // while trayImageFile is still empty.
            if (StringUtils.isEmpty(localPack.trayImageFile)) {
                localPack.trayImageFile = LocalStickerHelper.convertWebpToPng(thumbName)
            }
        }

        // Runs on whatever thread the caller uses; downloadPackFlow calls it inside
        // Dispatchers.IO.
        if (exists) {
            StickerPackLoader.updateStickerPack(AppContext.getContext(), localPack)
        } else {
            StickerPackLoader.addStickerPack(AppContext.getContext(), localPack)
        }
    }

    // 17. getTrayImageUri: 获取 pack 的图片 Uri
    fun getTrayImageUri(): Uri? {
        // A local pack always provides the Uri from its asset path, even when an online pack is
        // also loaded.
        localPack?.let { pack ->
            return StickerPackLoader.stickerAssetUri(pack.identifier, pack.trayImageFile)
        }

        // Online tray images are parsed from the stored string, and null is returned when there is
        // no pack.
        return ralmeLor?.let { pack ->
            UriUtils.parseUri(pack.trayImageFile)
        }
    }

    // 18. isPackExcluded: 判断 pack 是否需要被排除
    private fun isPackExcluded(packId: String? = null): Boolean {
        // The second flag may be null, in which case the pack counts as not excluded.
        val id = packId ?: getPackIdentifier()
        return UgcPackHelper.getPackStatus(id).second ?: false
    }

    // 20. 获取分享链接，已有有效链接时直接返回
    suspend fun getShareLinkAsync(
        ralmeLor: OnlineStickerPack? = null
    ): String? {
        // A stored link is reused only when it is non-blank and PackLinkHelper.hasShareLink
        // accepts it; otherwise a new one is created.
        val currentShareLink = shareLink
        if (!currentShareLink.isNullOrBlank() && PackLinkHelper.hasShareLink(shareLink)) {
            return shareLink
        }

        // An explicit pack argument beats the current online pack. Without either there is no
        // link, and null is returned.
        val pack = ralmeLor ?: this.ralmeLor ?: return null
        val result = withContext(Dispatchers.IO) {
            PackLinkHelper.createShareLink(PackLinkHelper.ShareLinkType.PACK, pack.identifier, pack.shortId)
        }

        // The second value is stored and returned whatever the first flag says, so a null or empty
        // link can overwrite the cache.
        val link = result.second
        shareLink = link
        this.ralmeLor?.shareLink = link
        // Pack info is re-emitted on Main so the UI sees the new link through ralmeLor's
        // shareLink.
        withContext(Dispatchers.Main) {
            packInfoFlow.emit(buildPackInfo())
        }

        // The server copy is updated only when the first flag is true and the current online pack
        // now holds a non-blank link.
        if (result.first) {
            val savedLink = this.ralmeLor?.shareLink
            if (!savedLink.isNullOrBlank()) {
                RalmeLorApi.updateRalmeLorShareLink(this.ralmeLor)
            }
        }
        return result.second
    }

    // ==================== pack 获取 ====================

    // 21. getAnyPack: 获取当前包，支持 OnlineStickerPack 或 StickerPack
    fun getAnyPack(): Any? {
        // The online pack takes priority here, unlike getPackIdentifier and getPackName, which
        // prefer the local pack.
        return ralmeLor ?: localPack
    }

    fun getLocalPack(): StickerPack? {
        return localPack
    }

    fun getRalmeLorForShare(): OnlineStickerPack? {
        return ralmeLor
    }

    fun getRalmeLorIdentifier(): String? {
        return ralmeLor?.identifier
    }

    fun getStickerListState(): MutableStateFlow<PackEvent.StickersEvent> {
        return stickerListFlow
    }

    fun getPackInfoState(): MutableStateFlow<PackEvent.PackInfoEvent?> {
        return packInfoFlow
    }

    fun getPackStateFlow(): MutableStateFlow<Any?> {
        return packStateFlow
    }

    fun getDownloadEvents(): MutableSharedFlow<PackEvent.SaveEvent> {
        return downloadEvents
    }

    fun getActionEvents(): MutableSharedFlow<PackEvent.DownloadEvent> {
        return actionEvents
    }

    fun getRelatedEvents(): MutableSharedFlow<Any> {
        return relatedEvents
    }

    fun getLoadingEvents(): MutableSharedFlow<Any> {
        return loadingEvents
    }

    fun getToastEvents(): MutableSharedFlow<Any> {
        return toastEvents
    }

    fun getSharedStateFlow(): MutableStateFlow<Boolean> {
        return sharedStateFlow
    }

    fun getRelatedPacksState(): MutableStateFlow<PackListState> {
        return relatedPacksFlow
    }

    fun getButtonState(): MutableStateFlow<PackEvent.PackFlags> {
        return buttonStateFlow
    }

    fun getPushSource(): String? {
        return pushSource
    }

    fun getPushStyle(): String? {
        return pushStyle
    }

    fun getPushLabel(): String? {
        return waPackLabel
    }

    fun getPushExtra(): String? {
        return extraDownloadConfig
    }

    fun isWhitelisted(): Boolean = whitelisted

    fun getReferSource(): String? = referSource

    fun getShareLink(): String? {
        return shareLink
    }

    fun getShortId(): String? {
        return ralmeLor?.shortId
    }

    /**
     * Reports the first flag of the status for the identifier from getPackIdentifier, which is ""
     * when no pack is loaded.
     */
    fun isUploaded(): Boolean {
        return UgcPackHelper.getPackStatus(getPackIdentifier()).first
    }

    // 判断贴纸包是否来自他人（非当前用户创建）
    fun isForeignPack(): Boolean {
        // Any non-denied online pack by another author counts as foreign. For local packs, status
        // flag first means foreign; otherwise the result is second && (the user is the publisher).
        // With neither pack it returns true.
        val ralmeLor = ralmeLor
        if (ralmeLor != null && ralmeLor.state != OnlineStickerPack.STATE_DENY &&
            UserCenter.getInstance().getUser().id != ralmeLor.authorInfo.id
        ) {
            return true
        }

        // Unlike isPackLocked, this branch does not look at the third status flag.
        val localPack = localPack
        if (localPack != null) {
            val packStatus = UgcPackHelper.getPackStatus(localPack.identifier)
            if (packStatus.first) {
                return true
            }
            return packStatus.second && UserCenter.getInstance().getUser().id == localPack.publisher
        }
        return true
    }

    fun isOwnPack(): Boolean {
        // 内置贴纸包或用户自己创建的pack
        if (LocalPackRepository.getBuiltInPackIds().contains(getPackIdentifier())) {
            return true
        }
        // A built-in identifier counts as own first. Otherwise the online author id must equal the
        // current user id; with no online pack the author id is null.
        val authorId = ralmeLor?.authorInfo?.id
        return authorId == UserCenter.getInstance().getUserId()
    }

    fun isBuiltInPack(): Boolean {
        // 判断是否为内置贴纸包
        val local = localPack
        // Needs a local pack; an online-only pack never counts as built-in here.
        return local != null && LocalPackRepository.getBuiltInPackIds().contains(local.identifier)
    }

    /**
     * Own packs may always be shared privately. Other packs only when their identifier is in the
     * stored "private_share_pack_ids" array.
     */
    fun canPrivateShare(): Boolean {
        if (!isOwnPack()) {
            val ids = PreferenceStore.getInstance().getStringArray("private_share_pack_ids")
            if (!ids.contains(getPackIdentifier())) {
                return false
            }
        }
        return true
    }

    /**
     * The online pack's unlock state wins when both packs exist, and false is returned when
     * neither is loaded.
     */
    fun canDownloadPack(): Boolean {
        // 判断pack是否已解锁
        return when {
            ralmeLor != null -> StickerWrapper.wrap(ralmeLor!!).isUnlocked()
            localPack != null -> StickerWrapper.wrap(localPack!!).isUnlocked()
            else -> false
        }
    }

    /**
     * Example: a max count of 5 becomes 7 for a logged-in user, so a stored download_count of 7
     * returns true and 6 returns false. The count is only checked when the "pdr1" ad config exists
     * and is enabled.
     */
    fun isDownloadLimitReached(): Boolean {
        // 判断是否达到下载限制
        // 1. 检查远程配置是否允许激励广告
        if (!RemoteConfigLoader.getInstance().isAllowReward()) {
            return false
        }
        // 2. 检查用户是否是VIP会员，VIP用户无限制
        if (UserCenter.getInstance().isVip()) {
            return false
        }
        // 3. 获取下载激励广告配置
        val adConfig = AdConfig2.getAdInfo("pdr1")
        // 4. 检查广告是否已启用
        if (adConfig != null && adConfig.isEnable()) {
            // 5. 获取最大下载次数限制
            var maxDownloadCount = RemoteConfigLoader.getInstance().getMaxPackDownloadCount()
            // 6. 如果用户是限时VIP，增加额外的下载次数
            if (UserCenter.getInstance().isLoggedIn()) {
                // The extra 2 downloads depend only on isLoggedIn, not on any VIP state.
                maxDownloadCount += 2
            }
            // 7. 判断当前已下载次数是否达到最大限制
            if (PreferenceStore.getInstance().getLong("download_count") >= maxDownloadCount) {
                // download_count is read from PreferenceStore; nothing in this class increments
                // it.
                return true
            }
        }
        return false
    }

    /**
     * Only one pack is unlocked: the online pack when present, otherwise the local one.
     */
    fun unlockPack() {
        // 解锁pack（观看激励广告或付费后调用）
        ralmeLor?.let {
            StickerWrapper.wrap(it).unlock()
            return
        }
        localPack?.let {
            StickerWrapper.wrap(it).unlock()
        }
    }

    /**
     * Stops auto-refresh for the placement chosen by noWaterAdKey, the same one loadNoWaterAd
     * registers for.
     */
    fun removeNoWaterAd() {
        AdManager.getInstance().stopAutoRefresh(
            AdConfig2.getAdInfo(noWaterAdKey)
        )
    }

    /**
     * Records a non-blank identifier under "report_pack_ids" and then emits Unit exactly once,
     * even when nothing was recorded.
     */
    fun reportPackFlow(): Flow<Unit> = flow {
        val packId = getPackIdentifier()
        if (packId.isNotBlank()) {
            PreferenceStore.getInstance().addToList("report_pack_ids", packId)
        }
        emit(Unit)
    }

    fun updateSharedFlagState() {
        // 更新分享状态标记
        viewModelScope.launch {
            // Push-opened screens skip the remote check and always mark the pack as shared.
            if (fromPushActivity) {
                sharedStateFlow.emit(true)
                return@launch
            }
            val shared = withContext(Dispatchers.IO) {
                RemoteConfigLoader.getInstance().isShareUnlockEnabled()
            }
            sharedStateFlow.emit(shared)
        }
    }

    /**
     * Publishes button flags first, then the sticker list, then starts the whitelist check, which
     * may re-emit the flags later from its callback.
     */
    fun refreshUiState() {
        viewModelScope.launch {
            // Flags, in order: excluded, whitelisted-or-shared, foreign, private-share allowed,
            // own, uploaded. The second value is whitelisted || (shared && excluded) because &&
            // binds tighter; for example, shared true with excluded false gives false unless
            // whitelisted. A StateFlow does not re-deliver a value equal to the current one.
            buttonStateFlow.emit(
                PackEvent.PackFlags(
                    isPackExcluded(),
                    whitelisted || sharedStateFlow.value && isPackExcluded(),
                    isForeignPack(),
                    canPrivateShare(),
                    isOwnPack(),
                    isUploaded()
                )
            )
            // The list is rebuilt at default size using medium thumbnails for online stickers.
            stickerListFlow.emit(
                PackEvent.StickersEvent(buildStickerList())
            )
            // The whitelist check runs only when a local pack exists and reports back
            // asynchronously.
            startCheckWhiteListTask()
        }
    }

    // ==================== 设置 pack 相关 ====================

    fun setRalmeLor(pack: OnlineStickerPack?) {
        ralmeLor = pack
    }

    fun setLocalPack(pack: StickerPack?) {
        localPack = pack
    }

    /**
     * Produces preview items from either the local or the online pack, never both. isFullSize only
     * matters for online stickers, choosing the original image over the medium thumbnail.
     */
    fun buildStickerList(isFullSize: Boolean = false): List<SimpleSticker> {
        val stickers = ArrayList<SimpleSticker>()

        // The online pack is used when it exists and there is no local pack, or when
        // TelegramHelper prefers the online copy.
        val useOnline = ralmeLor != null && (
                localPack == null || TelegramHelper.isOnlinePreferred(ralmeLor!!)
                )

        // Without either pack, or with only a local pack that is overridden, the list may come
        // back empty.
        if (localPack != null && !useOnline) {
            // The extra leading item is added only for built-in packs while the default category
            // is a style or animated flavor. It is built as a res-scheme Uri with the numeric path
            // shown.
            val flavor = StickerConstants.defaultCategory
            if (flavor.isStyle() || flavor.isAnimated()) {
                if (LocalPackRepository.getBuiltInPackIds().contains(localPack!!.identifier)) {
                    val resourceUri = Uri.Builder()
                        .scheme("res")
                        .path(2131230861.toString())
                        .build()

                    stickers.add(SimpleSticker(null, resourceUri!!, localPack!!.isAnimatedStickerPack))
                }
            }

            // Stickers whose file name is in either empty-file set are skipped before a Uri is
            // built.
            for (packSticker in localPack!!.stickers) {
                if (PackHelper.emptyStickerFiles.contains(packSticker.imageFileName) ||
                    PackHelper.animEmptyStickerFiles.contains(packSticker.imageFileName)
                ) {
                    continue
                }

                val stickerUri = StickerPackLoader.stickerAssetUri(
                    localPack!!.identifier,
                    packSticker.imageFileName
                )

                stickers.add(
                    SimpleSticker(
                        null,
                        stickerUri!!,
                        localPack!!.isAnimatedStickerPack
                    )
                )
            }
        } else if (useOnline) {
            // Online items keep their sticker id, and the animated flag comes from anim == 1 on
            // the pack.
            for (packSticker in ralmeLor!!.stickers) {
                val stickerUri = UriUtils.parseUri(
                    if (isFullSize) packSticker.original
                    else packSticker.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM.size)
                )

                val stickerId = packSticker.id
                val isAnimated = ralmeLor!!.anim == 1

                stickers.add(
                    SimpleSticker(stickerId, stickerUri!!, isAnimated)
                )
            }
        }

        // A second pass removes any item whose string form contains "brand_preset",
        // "empty_sticker" or "anim_empty_sticker". It is collected into a separate list first so
        // the list is not changed while it is being iterated.
        val invalidStickers = ArrayList<SimpleSticker>()
        for (item in stickers) {
            if (StringUtils.contains(item.toString(), "brand_preset") ||
                StringUtils.contains(item.toString(), "empty_sticker") ||
                StringUtils.contains(item.toString(), "anim_empty_sticker")
            ) {
                invalidStickers.add(item)
            }
        }

        stickers.removeAll(invalidStickers)
        return stickers
    }

    /**
     * Forwards each UploadState from observeOpenPack, with no portal, into loadingEvents;
     * exceptions end the collection silently.
     */
    fun showShareSheetFor(activity: FragmentActivity) {
        viewModelScope.launch {
            observeOpenPack(activity, null).catch { }.collect { state ->
                loadingEvents.emit(state)
            }
        }
    }

    /**
     * Does nothing without a local pack. Otherwise it only mirrors the progress of an upload
     * already running for that pack into actionEvents, since uploadPackFlow gets no start action
     * here.
     */
    fun downloadPack(activity: FragmentActivity, fromUser: Boolean = false) {
        if (localPack == null) return

        Logger2.debug("PackDetailViewModel", "uploadPack: ")
        viewModelScope.launch {
            uploadPackFlow().catch { }.collect { event ->
                actionEvents.emit(event)
            }
        }
    }

    /**
     * Call order matters: fromPushActivity is set before anything can read the lazy ad keys, and
     * the push params are parsed before the analytics event that reports them.
     */
    fun initData(activity: AppCompatActivity, key: String, portal: String?, source: String?, seed: String?) {
        Logger2.debug("PackDetailViewModel", "initData: key=$key; s=$source")

        // An exact type check on the hosting activity decides all push-specific behavior.
        fromPushActivity = activity is PackDetailReceivePushActivity
        seedId = seed
        parseOpenParams(activity.intent)
        setReferSource(source)

        viewModelScope.launch {
            // Suspends on IO until the local pack lookup is done, so every later step sees the
            // loaded pack.
            ensurePackLoaded(key)

            // If the manager reports an upload in progress for this pack, a child coroutine keeps
            // streaming its progress to actionEvents while the rest of initData continues.
            if (getLocalPack() != null &&
                ManagerHolder.getInstance().getManager().isPackUploading(getLocalPack()!!)
            ) {
                launch {
                    uploadPackFlow().catch { }.collect { event ->
                        actionEvents.emit(event)
                    }
                }
            }

            // The first pack info is published before the online pack is fetched, so online-only
            // fields are still 0 or null at this point.
            packInfoFlow.emit(buildPackInfo())

            // The related packs request and the UI refresh start while the online pack may not be
            // loaded yet, so they use the local identifiers and flags.
            loadRelatedPacks()
            refreshUiState()

            val paramsBuilder = EventParamsBuilder.create(activity)
                .put("id", getPackIdentifier())

            if (!StringUtils.isEmpty(getPushStyle())) {
                paramsBuilder.put("push_style", getPushStyle())
            }
            if (!StringUtils.isEmpty(getPushLabel())) {
                paramsBuilder.put("push_label", getPushLabel())
            }
            if (!StringUtils.isEmpty(getPushSource())) {
                paramsBuilder.put("push_source", getPushSource())
            }
            if (!StringUtils.isEmpty(getPushExtra())) {
                paramsBuilder.put("type", getPushExtra())
            }

            val params = paramsBuilder.build()
            Analytics.logEventWithParams("PackDetail_Open", params)

            // Foreign packs fetch their online data by portal id, and the info is emitted again so
            // counts and author fields appear.
            if (isForeignPack()) {
                withContext(Dispatchers.IO) {
                    loadRalmeLor(portal)
                }
                packInfoFlow.emit(buildPackInfo())
            }

            // A VIEW operation is reported only when an online pack is available at this point.
            getRalmeLorForShare()?.let {
                RalmeLorApi.operatePack(
                    it.identifier,
                    RalmeLorApi.PackOperation.VIEW
                )
            }
        }
    }

    /**
     * Logs only for push referrals, adding push_source as a parameter when one was mapped.
     */
    fun logStickerPreview() {
        val referSource = referSource
        if (referSource != null && referSource.startsWith("push")) {
            if (StringUtils.isEmpty(pushSource)) {
                Analytics.logEvent("Noti_Pack_Detail_Sticker_Preview")
                return
            }
            val map = HashMap<String, String>()
            map["push_source"] = pushSource!!
            Analytics.logEventWithParams("Noti_Pack_Detail_Sticker_Preview", map)
        }
    }

    /**
     * Unregisters each given listener and stops banner auto-refresh; no listener is registered
     * here.
     */
    fun registerAdListeners(vararg adListener: AdListener2) {
        for (listener in adListener) {
            AdManager.getInstance().unregisterLoadListener(listener)
        }
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo(bannerAdKey))
    }

    /**
     * Foreign packs that are not excluded go through the quota check and the online download.
     * Every other pack ends at once with UI_SUCCESS, with SAVE_SUCCESS before it when the
     * WhatsApp-to-download option is enabled but no WhatsApp variant is installed.
     */
    fun addPack(fragmentActivity: FragmentActivity, skipLimit: Boolean = RewardedAdGate.isRewardingNow()) {
        viewModelScope.launch {
            val source = referSource
            if (source != null && source.startsWith("push")) {
                Analytics.logEvent("Noti_Pack_Detail_Dld")
            }
            // The source extra is written before the limit check, so it is already set even when
            // LIMIT ends the attempt.
            if (isForeignPack() && !isPackExcluded()) {
                referSource?.let { s ->
                    getRalmeLorForShare()?.extras?.putExtra("source", s)
                }
                if (!skipLimit && isDownloadLimitReached()) {
                    downloadEvents.emit(PackEvent.SaveEvent(PackEvent.SaveStatus.LIMIT))
                    return@launch
                }
                if (getRalmeLorForShare() == null) {
                    return@launch
                }
                downloadPackFlow(fragmentActivity).catch { }.collect { event ->
                    downloadEvents.emit(event)
                }
                return@launch
            }
            // The false argument is passed as is to WhatsAppHelper.
            val saveEnabled = WhatsAppHelper.isWaToDownloadEnabled(false)
            val packageManager = AppContext.getContext().packageManager
            // SAVE_SUCCESS is sent only when all three WhatsApp variants are missing; UI_SUCCESS
            // follows in every case of this branch.
            if (saveEnabled &&
                !PackInstallChecker.isWhatsAppInstalled(packageManager) &&
                !PackInstallChecker.isWhatsAppBusinessInstalled(packageManager) &&
                !PackInstallChecker.isGbWhatsAppInstalled(packageManager)
            ) {
                downloadEvents.emit(PackEvent.SaveEvent(PackEvent.SaveStatus.SAVE_SUCCESS))
            }
            // Collectors therefore see either UI_SUCCESS alone or SAVE_SUCCESS followed by
            // UI_SUCCESS.
            downloadEvents.emit(PackEvent.SaveEvent(PackEvent.SaveStatus.UI_SUCCESS))
        }
    }

    /**
     * Skips the quota check and the foreign test, but still needs an online pack. force is passed
     * to downloadPackFlow together with target 1, so a local save ends with SAVE_SUCCESS.
     */
    fun addPackDirectly(fragmentActivity: FragmentActivity, force: Boolean = RewardedAdGate.isRewardingNow()) {
        viewModelScope.launch {
            val source = referSource
            if (source != null && source.startsWith("push")) {
                Analytics.logEvent("Noti_Pack_Detail_Dld")
            }
            referSource?.let { s ->
                getRalmeLorForShare()?.extras?.putExtra("source", s)
            }
            if (getRalmeLorForShare() == null) {
                return@launch
            }
            // With target 1, a local save reports SAVE_SUCCESS instead of UI_SUCCESS.
            downloadPackFlow(fragmentActivity, 1, force).catch { }.collect { event ->
                downloadEvents.emit(event)
            }
        }
    }

    /**
     * Downloads the given online pack rather than the screen's current one, after tagging it with
     * the referral source.
     */
    fun addRalmeLor(fragmentActivity: FragmentActivity, onlineStickerPack: OnlineStickerPack, force: Boolean) {
        viewModelScope.launch {
            val source = referSource
            if (source != null && source.startsWith("push")) {
                Analytics.logEvent("Noti_Pack_Detail_Dld")
            }
            referSource?.let { s ->
                onlineStickerPack.extras?.putExtra("source", s)
            }
            // The stream comes from AccessDownloadProducer through downloadRalmeLorFlow, and
            // exceptions end it silently.
            downloadRalmeLorFlow(fragmentActivity, onlineStickerPack, force).catch { }.collect { event ->
                downloadEvents.emit(event)
            }
        }
    }

    // 下载当前在线包并按最低加载时间等待
    private fun downloadPackFlow(
        activity: FragmentActivity,
        target: Int = 0,
        force: Boolean = false
    ): Flow<PackEvent.SaveEvent> = callbackFlow {
        // Not on this device yet: the online pack is downloaded (its progress streams as SaveEvents).
        if (getLocalPack() == null && ralmeLor != null) {
            DownloadFlowProducer(activity, this@PackDetailViewModel, target, force).invokeSuspend(this)
            return@callbackFlow
        }
        // The start time is taken before saving, so the save time counts toward the minimum wait.
        val startTime = System.currentTimeMillis()
        // Saving and padding both block, so they run on IO. With neither pack set, nothing is
        // saved but the wait and the success event still happen.
        withContext(Dispatchers.IO) {
            getLocalPack()?.let { savePackLocally(it) }
            waitRemainingTime(startTime)
        }
        // target 1 (addPackDirectly) reports SAVE_SUCCESS; target 0 (startPackOpen, addPack)
        // reports UI_SUCCESS.
        trySend(
            PackEvent.SaveEvent(
                if (target == 1) PackEvent.SaveStatus.SAVE_SUCCESS else PackEvent.SaveStatus.UI_SUCCESS
            )
        )
        close()
        awaitClose { }
    }

    // 下载指定的在线包
    private fun downloadRalmeLorFlow(
        activity: FragmentActivity,
        pack: OnlineStickerPack,
        force: Boolean
    ): Flow<PackEvent.SaveEvent> = callbackFlow {
        // The channel is handed to AccessDownloadProducer, which sends the events for this
        // specific pack.
        AccessDownloadProducer(activity, pack, force, this@PackDetailViewModel).invokeSuspend(this)
    }

    // 上传本地包以生成私密分享
    internal fun fetchStickerFlow(
        activity: FragmentActivity,
        isPrivate: Boolean = false,
        silent: Boolean = false,
        source: String? = null
    ): Flow<PackEvent.DownloadEvent> = callbackFlow {
        // The start lambda dereferences the local pack with !!, so callers must make sure a local
        // pack exists. The upload begins only after uploadPackFlow has registered its listener.
        uploadPackFlow {
            ManagerHolder.getInstance().getManager().uploadPack(activity, getLocalPack()!!, isPrivate, silent, source ?: "PackDetail")
        }.collect { event ->
            send(event)
        }
        // send suspends until the collector takes each event; the channel is closed once the inner
        // upload flow completes.
        close()
        awaitClose { }
    }

    /**
     * Runs the share-file check on a background thread through ThreadUtils.
     */
    fun startCheckShareFiles() {
        ThreadUtils.runInBackground { checkShareFiles() }
    }

    /**
     * Loading is skipped only when the remote flag is on and the pack is both foreign and
     * excluded. Otherwise the listener is registered and the banner auto-refreshes, using the same
     * interval for both refresh arguments.
     */
    fun loadBannerAd(bannerAdListener: AdListener2) {
        if (RemoteConfigLoader.getInstance().isAdPdn2Enabled() &&
            isForeignPack() &&
            isPackExcluded()
        ) {
            return
        }
        val config = AdConfig2.getAdInfo(bannerAdKey)
        AdManager.getInstance().registerLoadListener(config, bannerAdListener)
        AdManager.getInstance().autoRefresh(
            config,
            AdConfig2.getAdRefreshInterval(),
            AdConfig2.getAdRefreshInterval()
        )
    }

    fun loadDownloadAd(downloadAdListener: AdListener2) {
        val config = AdConfig2.getAdInfo("pac1")
        // Preloads the "pac1" placement only on a cache miss, then registers the listener either
        // way.
        if (AdManager.getInstance().loadAdFromCache(config, false) == null) {
            AdManager.getInstance().preloadAds(config)
        }
        AdManager.getInstance().registerLoadListener(config, downloadAdListener)
    }

    fun loadNoWaterAd(noWaterAdListener: AdListener2) {
        val config = AdConfig2.getAdInfo(noWaterAdKey)
        // The listener is removed first and then registered for the noWaterAdKey placement.
        AdManager.getInstance().unregisterLoadListener(noWaterAdListener)
        AdManager.getInstance().registerLoadListener(config, noWaterAdListener)
    }

    /**
     * Registers on "pdr1", the placement that isDownloadLimitReached checks before counting
     * downloads.
     */
    fun loadRewardAd(rewardAdListener: AdListener2) {
        val config = AdConfig2.getAdInfo("pdr1")
        AdManager.getInstance().registerLoadListener(config, rewardAdListener)
    }

    /**
     * Undoes loadBannerAd: stops auto-refresh for the banner key and removes the listener.
     */
    fun reloadBannerAd(bannerAdListener: AdListener2) {
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo(bannerAdKey))
        AdManager.getInstance().unregisterLoadListener(bannerAdListener)
    }

    /**
     * False only for a foreign, non-excluded pack once the download quota is reached; every other
     * pack shows the ad.
     */
    fun shouldShowDownloadAd(): Boolean {
        if (isForeignPack() && !isPackExcluded()) {
            return !isDownloadLimitReached()
        }
        return true
    }

    /**
     * The analytics event is logged on every call, and each call starts a new collection that
     * writes into relatedPacksFlow.
     */
    fun loadRelatedPacks() {
        Analytics.logEvent("PackDetail_Load_Related")
        viewModelScope.launch {
            relatedPacksFlowInternal().catch { }.collect { packList ->
                relatedPacksFlow.emit(packList)
            }
        }
    }

    // 检查本地包是否已加入白名单
    private fun startCheckWhiteListTask() {
        // The callback may run later; it compares against this.localPack at that moment, so a pack
        // switched in the meantime is not updated.
        val localPack = localPack ?: return
        PackHelper.whitelistPacks({ stickerPacks ->
            if (stickerPacks.isNotEmpty()) {
                for (pack in stickerPacks.filterIsInstance<StickerPack>()) {
                    if (pack == null) {
                        continue
                    }
                    // Only the entry matching the current local identifier updates whitelisted and
                    // the pack's own flag.
                    if (pack.identifier == this.localPack?.identifier) {
                        whitelisted = pack.isWhitelisted
                        Logger2.debug("PackDetailViewModel", "startCheckWhiteListTask: $whitelisted")
                        this.localPack?.setIsWhitelisted(whitelisted)
                        // The same PackFlags as refreshUiState are rebuilt on Main with the new
                        // whitelisted value.
                        viewModelScope.launch(Dispatchers.Main) {
                            buttonStateFlow.emit(
                                PackEvent.PackFlags(
                                    isPackExcluded(),
                                    whitelisted || sharedStateFlow.value && isPackExcluded(),
                                    isForeignPack(),
                                    canPrivateShare(),
                                    isOwnPack(),
                                    isUploaded()
                                )
                            )
                        }
                    }
                }
            }
        }, localPack)
    }

    /**
     * Prefers the cached link and falls back to the online pack's stored link; null when neither
     * exists.
     */
    fun getShareLinkOrDefault(): String? {
        var result = shareLink
        if (result == null) {
            result = ralmeLor?.shareLink
        }
        return result
    }

    fun preloadDownloadAds() {
        viewModelScope.launch(Dispatchers.IO) {
            // The first value of the pdd1 config decides whether "pdd1" is preloaded together with
            // the spbKey placement. "psd1" is preloaded in both cases.
            if (AdConfig2.getPdd1Config().first) {
                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(spbKey), AdConfig2.getAdInfo("pdd1"))
            } else {
                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(spbKey))
            }
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("psd1"))
        }
    }

    /**
     * Preloads "pdr1" only for a non-VIP user with a non-excluded pack whose stored download_count
     * has reached the base maximum, without the logged-in bonus of 2 used in
     * isDownloadLimitReached.
     */
    fun preloadRewardAd() {
        viewModelScope.launch(Dispatchers.IO) {
            if (PreferenceStore.getInstance().getLong("download_count") <
                RemoteConfigLoader.getInstance().getMaxPackDownloadCount() ||
                UserCenter.getInstance().isVip() ||
                isPackExcluded()
            ) {
                return@launch
            }
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdr1"))
        }
    }

    // 生成私密分享，结果通过回调返回
    fun generatePrivateShare(
        activity: FragmentActivity,
        callback: ((PrivateShareGenerateResult?) -> Unit)?
    ) {
        // The local identifier wins. A null or blank identifier invokes the callback with null at
        // once, and no events are emitted.
        val identifier = localPack?.identifier ?: ralmeLor?.identifier
        if (identifier != null && identifier.isNotBlank()) {
            val packStatus = UgcPackHelper.getPackStatus(identifier)
            // Taken once, before the coroutine starts: either status flag first or third, or a
            // foreign pack, skips the upload.
            val uploaded = packStatus.first || packStatus.third || isForeignPack()
            viewModelScope.launch {
                // A user whose role is 100 gets LIMIT on actionEvents and a null result.
                if (UserCenter.getInstance().getUser().role == 100) {
                    actionEvents.emit(PackEvent.DownloadEvent(PackEvent.DownloadStatus.LIMIT))
                    callback?.invoke(null)
                    return@launch
                }
                // Already uploaded: START and SUCCESS are emitted back to back, then the cached or
                // fetched share result is passed to the callback.
                if (uploaded) {
                    actionEvents.emit(PackEvent.DownloadEvent(PackEvent.DownloadStatus.START))
                    actionEvents.emit(PackEvent.DownloadEvent(PackEvent.DownloadStatus.SUCCESS))
                    val result = fetchAuthorsShareResult(identifier).firstOrNull()
                    callback?.invoke(result)
                    return@launch
                }
                actionEvents.emit(PackEvent.DownloadEvent(PackEvent.DownloadStatus.START))
                var delivered = false
                // Uploads privately and silently. A SUCCESS event closes the upload flow, so the
                // share result is fetched and delivered at most once.
                fetchStickerFlow(activity, true, true).catch { }.collect { event ->
                    actionEvents.emit(event)
                    if (event.status == PackEvent.DownloadStatus.SUCCESS) {
                        delivered = true
                        callback?.invoke(fetchAuthorsShareResult(identifier).firstOrNull())
                    }
                }
                // A failed, cancelled or exceptional upload ends without SUCCESS, and the callback
                // then receives null.
                if (!delivered) callback?.invoke(null)
            }
            return
        }
        callback?.invoke(null)
    }

    /**
     * Emits Loading and then exactly one of Failure or Success. Success is reached once an online
     * pack exists, loading or uploading it first when needed.
     */
    fun observeOpenPack(activity: FragmentActivity, portal: String?): Flow<UploadState> = flow {
        emit(UploadState.LoadingState())
        // Without an online pack a local one is required; with neither, the flow fails at once.
        if (getRalmeLorForShare() == null) {
            if (getLocalPack() == null) {
                emit(UploadState.FailureState())
                return@flow
            }
            // Unlocked local packs are uploaded first; locked ones only try to load the online
            // pack.
            if (!isPackLocked()) {
                // Upload and load share a 20000 ms limit. On timeout the block is cancelled and
                // loadRalmeLor is skipped. If the upload ends without SUCCESS, firstOrNull returns
                // null and the load still runs.
                withTimeoutOrNull(20000L) {
                    fetchStickerFlow(activity).firstOrNull { it.status == PackEvent.DownloadStatus.SUCCESS }
                    withContext(Dispatchers.IO) { loadRalmeLor(portal) }
                }
            } else {
                withContext(Dispatchers.IO) { loadRalmeLor(portal) }
            }
            // Fails when no online pack could be obtained by either path.
            if (getRalmeLorForShare() == null) {
                emit(UploadState.FailureState())
                return@flow
            }
        }
        // The online pack is guaranteed here, and the operation code 4 is reported before Success
        // is emitted.
        RalmeLorApi.operatePack(
            getRalmeLorForShare()!!.identifier,
            RalmeLorApi.PackOperation.fromCode(4)
        )
        emit(UploadState.SuccessState())
    }

    // 把本地包的贴纸文件存到相册
    fun saveStickers() {
        val pack = localPack ?: return
        // Each sticker is read from the app files directory by its image file name and saved to
        // the gallery under that name without its extension.
        viewModelScope.launch(Dispatchers.IO) {
            for (sticker in pack.stickers) {
                val file = File(AppContext.getContext().filesDir, sticker.imageFileName)
                CloudStorageManager.saveToGallery(file, file.nameWithoutExtension)
            }
        }
    }

    // 分享到指定平台，必要时先获取分享链接
    fun sharePack(activity: FragmentActivity, target: Int) {
        viewModelScope.launch {
            // The file path is "<externalPath>/packs/share/<identifier>.zip", built from the
            // current identifier; the file's existence is not checked here.
            val file = withContext(Dispatchers.IO) {
                File(FileUtils.externalPath + File.separator + "packs/share", "${getPackIdentifier()}.zip")
            }
            // A stored valid link is sent at once. Both branches dereference the online pack with
            // !! for its shortId.
            val currentLink = getShareLink()
            if (!currentLink.isNullOrBlank() && PackLinkHelper.hasShareLink(getShareLink())) {
                ShareHelper.sendPack(activity, target, file, getShareLink(), getRalmeLorForShare()!!.shortId)
                return@launch
            }
            // Otherwise a link is created, and sharing stops silently when none is returned.
            val link = getShareLinkAsync()
            if (link.isNullOrBlank()) {
                return@launch
            }
            ShareHelper.sendPack(activity, target, file, link, getRalmeLorForShare()!!.shortId)
        }
    }

    /**
     * Declared empty in this class.
     */
    companion object
}
