package com.bratelio.sticker.moudle.detail

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dalvero.WAPackManager
import app.listener.ItemListener
import app.sticker.cloud.ManagerHolder
import app.sticker.cloud.PackProgressListener
import app.sticker.cloud.UgcPackHelper
import app.sticker2.ShareHelper
import app.sticker2.WhatsAppHelper
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResult
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.PojoUtils
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import log.Logger2
import wamodel.SingleWaPack

/**
 * 表情详情页 ViewModel。
 */
class PackDetailShareViewModel(private val arguments: Bundle) : ViewModel() {

    private val TAG = "PackDetailViewModel"

    // region === 核心状态流 ===
    private val _actionEvents = MutableSharedFlow<PackEvent.DownloadEvent>(replay = 1)
    val actionEvents = _actionEvents.asSharedFlow()

    // 相关 Packs 状态流
    private val _relatedPacksState = MutableSharedFlow<PackListState>()
    val relatedPacksState = _relatedPacksState.asSharedFlow()
    // endregion

    // region === 基础数据保存 ===
    var localPack: StickerPack? = null
    var ralmeLor: OnlineStickerPack? = null

    // 记录上一次是否编辑过表情
    private var isEdited = false

    fun getIsEdited(): Boolean = isEdited
    fun setIsEdited(value: Boolean) {
        isEdited = value
    }
    // endregion

    // region === 核心加载 ===
    /**
     * 统一数据加载入口
     */
    fun loadData(packId: String) {
        // Loading runs on the IO dispatcher, so localPack and ralmeLor are assigned from a
        // background thread.
        viewModelScope.launch(Dispatchers.IO) {
            val pack = AppContext.get(packId)

            if (pack is OnlineStickerPack) {
                ralmeLor = pack
                // The local copy is looked up by the online pack's identifier and may be null.
                localPack = StickerPackLoader.getStickerPack(AppContext.getContext(), pack.identifier)
            } else if (pack is StickerPack) {
                val items = pack.getStickers()
                // Entries whose image file name is "empty" are dropped before the pack is kept.
                items.removeAll { StringUtils.isEqual(it.imageFileName, "empty") }
                // Only packs whose "from" extra is "wa" are saved. A missing extra defaults to
                // "local", so those packs are not saved.
                if (pack.getExtras().getExtra("from", "local") == "wa") {
                    saveLocalPack(pack)
                }
                localPack = pack
            }

            localPack?.let {
                // The publisher is taken from the online user info for this identifier, whichever
                // branch set localPack.
                it.setPublisher(UgcPackHelper.getOnlineUserInfo(it.identifier).name)
            }

            ManagerHolder.getInstance().getManager().notifyAllProgress()
        }
    }
    // endregion

    // region === Flow 运行与转换 ===

    /**
     * 将 Upload 操作转换为 Flow 流
     */
    fun internalUpload(activity: FragmentActivity, keepTime: Boolean, showDialog: Boolean): Flow<PackEvent.DownloadEvent> = channelFlow {
        var listener: PackProgressListener? = object : PackProgressListener.StickerPackListenerAdapter() {
            // Only callbacks for the pack equal to localPack are accepted. Progress from other
            // packs' uploads is ignored.
            override fun isAllowed(pack: StickerPack?): Boolean {
                Logger2.d(TAG, "internalUpload isAccess: ")
                return PojoUtils.isEquals(localPack, pack)
            }

            override fun onUploadSuccess(pack: StickerPack) {
                super.onUploadSuccess(pack)
                Logger2.d(TAG, "internalUpload onUploadFailed: ")
                trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.FAIL))
                channel.close()
            }

            override fun onUploadComplete(pack: StickerPack?, online: OnlineStickerPack?) {
                super.onUploadComplete(pack, ralmeLor)
                Logger2.d(TAG, "internalUpload onUploadSucc: ")
                // ralmeLor is replaced with the uploaded result and stored under
                // "last_content_key" before SUCCESS is sent.
                ralmeLor = online
                Logger2.d(TAG, "onUploadSucc: showContentFallbackNoti  $ralmeLor")

                AppContext.put("last_content_key", ralmeLor)
                trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.SUCCESS))
                channel.close()
            }

            override fun onUploadPermissionDenied(pack: StickerPack?) {
                super.onUploadPermissionDenied(pack)
                Logger2.d(TAG, "internalUpload onStart: ")
                trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.START))
            }

            override fun onUploadFailed(pack: StickerPack?, error: Throwable?) {
                super.onUploadFailed(pack, error)
                trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.FAIL))
                channel.close()
            }
        }

        // The listener is registered before the upload starts, so callbacks raised during
        // uploadPack reach this flow.
        ManagerHolder.getInstance().getManager().addListener(listener)
        // This requires loadData to have set localPack. Otherwise it throws, and the caller's
        // catch reports a null result to the callback.
        ManagerHolder.getInstance().getManager().uploadPack(activity, localPack!!, keepTime, showDialog, "PackDetail")

        // The flow stays open until a callback closes the channel. On close or cancellation, the
        // listener is removed from the manager.
        awaitClose {
            ManagerHolder.getInstance().getManager().removeListener(listener)
            listener = null
        }
    }

    /**
     * 上传表情包，成功后生成分享结果并回调
     */
    fun uploadAndGenerateShare(
        activity: FragmentActivity,
        keepTime: Boolean,
        showDialog: Boolean,
        key: String,
        callback: ((PrivateShareGenerateResult?) -> Unit)?
    ) {
        viewModelScope.launch {
            // Flow errors are caught and reported to the callback as a null result.
            internalUpload(activity, keepTime, showDialog).catch { callback?.invoke(null) }.collect { info ->
                info.showProgress = false
                _actionEvents.emit(info)
                when (info.status) {
                    PackEvent.DownloadStatus.SUCCESS -> {
                        // 上传成功后取第一条分享结果
                        val result = generateShareResult(key).firstOrNull()
                        callback?.invoke(result)
                    }
                    PackEvent.DownloadStatus.FAIL -> callback?.invoke(null)
                    else -> Unit
                }
            }
        }
    }

    /**
     * 检测 WhatsApp 安装
     */
    fun isWaInstalled(): Flow<Boolean> = flow {
        val installed = withContext(Dispatchers.IO) { WhatsAppHelper.isWaToDownloadEnabled(true) }
        emit(installed)
    }

    /**
     * 生成分享结果
     */
    private suspend fun generateShareResult(key: String): Flow<PrivateShareGenerateResult?> = flow {
        emit(PrivateShareHelper.getInstance().generateShareCodeFromRecord(key, false))
    }

    /**
     * 执行分享
     */
    fun executeShare(dialog: StyleDialogFragment<*>, targetId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val shareData = getShareContent(targetId)
            ShareHelper.executeShare(
                arrayOf(requireNotNull(localPack)),
                dialog,
                shareData,
                targetId
            ) {
                this@PackDetailShareViewModel.setIsEdited(false)
            }
        }
    }

    private suspend fun getShareContent(targetId: Int): Any? = withContext(Dispatchers.IO) {
        // Only these two targets get a generated pack image. Every other target gets null share
        // data.
        if (targetId == 2131362741 || targetId == 2131362744) {
            val name = getPackName()
            val publisher = getPublisherName()
            val stickerList = getStickerList()
            val uris = stickerList.map { it.uri }
            ShareHelper.genPackImage(name, publisher, uris)
        } else {
            null
        }
    }

    // endregion

    // region === Related Packs Loading ===

    /**
     * 加载相关表情包，并发布到 relatedPacksState
     */
    fun loadRelatedPacks() {
        viewModelScope.launch {
            // Errors are swallowed, so nothing is published to relatedPacksState on failure.
            internalPackRelated().catch { }.collect { _relatedPacksState.emit(it) }
        }
    }

    private fun internalPackRelated(): Flow<PackListState> = channelFlow {
        val limit = getRemoteSizeLimit()
        val cached = Ref.ObjectRef<List<SingleWaPack>>()

        val callback = object : ItemListener<OnlineStickerPack> {
            override fun onItemsChanged(refresh: Boolean, loadMore: Boolean, items: List<OnlineStickerPack>) {
                // 过滤掉需排除的包
                val filtered = items.filter { !isExcludedPack(it.identifier) }
                trySend(PackListState.Packs(filtered))

                // WaPacks is sent only when the remote size limit is positive, after Packs on
                // success and alone on failure.
                if (limit > 0) {
                    trySend(PackListState.WaPacks(cached.element))
                }
                Logger2.d(TAG, "internalPackRelated: dataSucceed  remoteSize = ${CollectionUtils.sizeOf(filtered)}")
                // Closing the channel completes the flow after one result.
                channel.close()
            }

            override fun onItemsFailed(items: List<OnlineStickerPack>, error: String?) {
                Logger2.d(TAG, "internalPackRelated: onFailed ")
                if (limit > 0) {
                    trySend(PackListState.WaPacks(cached.element))
                }
                channel.close()
            }

            override fun onItemsSelected(items: List<OnlineStickerPack>) = Unit
        }

        val packId = arguments.getString("pack_id")
        // The WhatsApp packs offered beside the online ones, as the detail page picks them.
        if (limit > 0) cached.element = WAPackManager.loadRandomPacks(3, packId ?: "", -1).filter { !isExcludedPack(it.packId) }
        UgcPackHelper.internalPackRelated(packId, null, null, callback)

        awaitClose()
    }

    // endregion
}
