package com.bratelio.sticker.moudle.detail

import ads.listener.AdListener2
import ads.manager.AdManager
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.sticker2.PackInstallChecker
import app.sticker2.SimulateDialog
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.calrolin.uc.UserCenter
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The pack-detail view model of the push page (PackDetailReceivePushActivity): the pack-detail
 * flows of PackDetailViewModel in the shapes that page collects, and its actions.
 */
class PackDetailPushViewModel : PackDetailViewModel() {

    /** The add / upload steps shared with the default detail page, over this view model. */
    private val holder by lazy { DispatcherHolder(this) }

    private val added = MutableStateFlow(false)
    private val uploadChecks = MutableSharedFlow<PackEvent.DownloadEvent>()

    /** OOPS when WhatsApp is missing at the add step (sent through the toast events). */
    val dialogStateFlow: Flow<SimulateDialog.SimulateState>
        get() = getToastEvents().filterIsInstance()

    val downloadStateFlow: Flow<PackEvent.SaveEvent> get() = getDownloadEvents()

    /** LIMIT when the account may not upload; checked before an upload starts. */
    val uploadCheckFlow: Flow<PackEvent.DownloadEvent> get() = uploadChecks

    val uploadStateFlow: Flow<PackEvent.DownloadEvent> get() = getActionEvents()

    val relatedFlow: Flow<RelatedPacks>
        get() = getRelatedPacksState().map {
            RelatedPacks.Refresh(
                when (it) {
                    is PackListState.WaPacks -> it.waPacks
                    is PackListState.Packs -> it.packs
                }
            )
        }

    val stickersFlow: Flow<List<SimpleSticker>> get() = getStickerListState().map { it.stickers }

    val detailStateFlow: Flow<PackDetailState.Detail>
        get() = getPackInfoState().filterNotNull().map { info ->
            val online = getRalmeLorForShare()
            PackDetailState.Detail(
                info.name,
                online?.authorInfo?.name ?: getLocalPack()?.publisher,
                online?.authorInfo?.id,
                getStickers().size,
                online?.getdCount() ?: 0L,
            )
        }

    val actionEnabledFlow: Flow<Boolean> get() = getButtonState().map { it.isDownloadable }

    /** The button flags (downloaded first, uploaded last) with the added-to-WhatsApp state. */
    val operationStateFlow: Flow<PackDetailState.Operation>
        get() = getButtonState().map { flags ->
            PackDetailState.Operation(
                flags.isShareable,
                added.value,
                getRalmeLorForShare() != null,
                getLocalPack() != null,
                flags.isFavorite,
            )
        }

    /** The bottom bar changes with the operation buttons. */
    val layoutFlow: Flow<Unit> get() = getButtonState().map { }

    /** Takes the pack handed over under key, then loads the page for it. */
    fun load(activity: AppCompatActivity, key: String, portal: String?, source: String?, preLocalId: String?) {
        val packId = when (val pack = AppContext.get(key)) {
            is StickerPack -> pack.identifier.also { setLocalPack(pack) }
            is OnlineStickerPack -> pack.identifier.also { setRalmeLor(pack) }
            else -> preLocalId ?: return
        }
        initData(activity, packId, portal, source, preLocalId)
        refreshOperationState()
    }

    fun getRalmeLor(): OnlineStickerPack? = getRalmeLorForShare()

    fun isUnlocked(): Boolean = canDownloadPack()

    fun isPrivate(): Boolean = getRalmeLorForShare()?.isPrivatePack == true

    fun getAddedState(): StateFlow<Boolean> = added

    fun getStickers(fullSize: Boolean = false): List<SimpleSticker> = buildStickerList(fullSize)

    fun getPackInfo(): Any? = getAnyPack()

    fun getDialogPack(): Any? = getAnyPack()

    fun getCover(): String? = getTrayImageUri()?.toString()

    fun getPreviewUri(): Uri? = getTrayImageUri()

    suspend fun fetchShareLink(): String? = getShareLinkAsync()

    /** Starts the download (START opens the dialog); the pack then goes to WhatsApp on UI_SUCCESS. */
    fun download(activity: FragmentActivity, force: Boolean) {
        viewModelScope.launch {
            getDownloadEvents().emit(PackEvent.SaveEvent(PackEvent.SaveStatus.START))
            addPack(activity, force)
        }
    }

    fun retryDownload(activity: FragmentActivity) = download(activity, true)

    fun addToWhatsApp(activity: FragmentActivity) {
        viewModelScope.launch { AddStickerPackCoroutine(activity, holder)() }
    }

    fun upload(activity: FragmentActivity, retry: Boolean) {
        viewModelScope.launch {
            if (UserCenter.getInstance().userOrFake.role == 100) {
                uploadChecks.emit(PackEvent.DownloadEvent(PackEvent.DownloadStatus.LIMIT))
                return@launch
            }
            holder.PackLoadCoroutine(activity)
        }
    }

    /** Whether the pack is in WhatsApp now, then the buttons again. */
    fun refreshOperationState() {
        viewModelScope.launch {
            val id = getPackIdentifier()
            added.value = id.isNotEmpty() && withContext(Dispatchers.IO) {
                PackInstallChecker.isPackAdded(AppContext.getContext(), id)
            }
            refreshUiState()
        }
    }

    /** Reads the local pack again from the provider (stickers may have been added elsewhere). */
    fun refreshPack() {
        val id = getLocalPack()?.identifier ?: return
        viewModelScope.launch {
            withContext(Dispatchers.IO) { StickerPackLoader.getStickerPack(AppContext.getContext(), id) }
                ?.let { setLocalPack(it) }
            refreshUiState()
        }
    }

    fun refreshDownloadState() = updateSharedFlagState()

    /** The buttons depend on who is signed in (own pack, upload). */
    fun refreshAccount() = refreshUiState()

    fun updateLocalPack(pack: StickerPack) {
        setLocalPack(pack)
        refreshUiState()
    }

    fun onWAConnected() {
        loadRelatedPacks()
        refreshOperationState()
    }

    fun loadRelated() = loadRelatedPacks()

    fun onRewarded() = unlockPack()

    fun onStickerPreview() = logStickerPreview()

    fun loadDialogRewardAd(listener: AdListener2) = loadRewardAd(listener)

    fun pauseDownloadAd(listener: AdListener2) {
        AdManager.getInstance().unregisterLoadListener(listener)
    }

    fun releaseAds(vararg listeners: AdListener2) = registerAdListeners(*listeners)
}
