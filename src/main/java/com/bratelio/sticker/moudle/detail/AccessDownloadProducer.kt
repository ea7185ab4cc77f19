/*
 * Runs one download of a fixed pack as a channel producer, turning listener callbacks from the
 * shared download manager into PackEvent.SaveEvent values sent on the producer's channel. The
 * listener is added before downloadPack is called, so callbacks raised during that call can reach
 * it, and it is removed in awaitClose once a terminal callback closes the channel or the collector
 * cancels. isAllowed limits callbacks to those whose pack equals the constructor's pack. On
 * success the saved pack is stored on the view model and an unlock is launched in the view model's
 * scope.
 */
package com.bratelio.sticker.moudle.detail

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.sticker.cloud.ManagerHolder
import app.sticker.cloud.PackProgressListener.RalmeLorListener
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.PojoUtils
import com.bratelio.sticker.pojo.StickerPack
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import log.Logger2
import app.sticker2.DownloadCountHelper
import app.sticker2.TelegramHelper
import app.sticker2.WhatsAppHelper
import sticker.wrapper.StickerWrapper

/**
 * Holds the pack to fetch, the unlocked flag copied into every event except PROGRESS, and the view
 * model that receives the saved pack.
 */
internal class AccessDownloadProducer(
    private val activity: FragmentActivity,
    private val pack: OnlineStickerPack?,
    private val unlocked: Boolean,
    private val viewModel: PackDetailViewModel
) {

    suspend fun invokeSuspend(s: ProducerScope<PackEvent.SaveEvent>) {
        // Start timestamp handed to viewModel.waitRemainingTime on success.
        val startTime = System.currentTimeMillis()
        val callback = object : RalmeLorListener {
            override fun onPackReady(ralmeLor: Any?) {
                Logger2.info("PackDetailViewModel", "startDownload start: ")
            }

            override fun onPermissionDenied(ralmeLor: Any?) {
                Logger2.info("PackDetailViewModel", "startDownload onRequestPermissionFailed: ")
                // trySend never suspends, so it can run inside these plain callbacks; the event
                // goes out before close because a closed channel rejects further sends.
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, 3, unlocked))
                s.channel.close()
            }

            override fun onProgress(ralmeLor: Any?, curr: Long, total: Long) {
                // Progress events pass the manager's curr and total through unchanged and leave
                // the other fields at their defaults.
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.PROGRESS, curr, total))
            }

            override fun onFailure(ralmeLor: Any?, throwable: Throwable?) {
                Logger2.info("PackDetailViewModel", "startDownload onFailed: ")
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, 3, unlocked))
                s.channel.close()
            }

            override fun onPackStart(ralmeLor: OnlineStickerPack?) {
                Logger2.info("PackDetailViewModel", "startDownload onDownloadFailed: ")
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, 3, unlocked))
                s.channel.close()
            }

            override fun isAllowed(ralmeLor: Any?): Boolean {
                Logger2.info("PackDetailViewModel", "startDownload isAccess: ")
                // A ralmeLor that is not an OnlineStickerPack reaches PojoUtils.isEquals as null
                // through the safe cast.
                return PojoUtils.isEquals(pack, ralmeLor as? OnlineStickerPack)
            }

            override fun onPackDownloaded(
                ralmeLor: OnlineStickerPack?,
                prevPack: StickerPack?
            ) {
                Logger2.info("PackDetailViewModel", "startDownload onSuccess: ")

                // The view model's current pack must be non-null and equal the downloaded one, and
                // by short-circuit order addPlaceholderSticker runs only when both of those checks
                // pass.
                val currentPack = viewModel.getRalmeLorForShare()
                if (currentPack == null || !PojoUtils.isEquals(currentPack, ralmeLor) || !TelegramHelper.addPlaceholderSticker(
                        currentPack,
                        prevPack
                    )
                ) {
                    s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, 3, unlocked))
                    s.channel.close()
                    return
                }

                // The saved pack is stored and the wait done before any success event is sent.
                viewModel.setLocalPack(prevPack)
                viewModel.waitRemainingTime(startTime)

                // SAVE_SUCCESS is sent only when isWaToDownloadEnabled(false) returns true;
                // UI_SUCCESS follows either way, after the download is recorded.
                if (WhatsAppHelper.isWaToDownloadEnabled(false)) {
                    s.trySend(
                        PackEvent.SaveEvent(
                            PackEvent.SaveStatus.SAVE_SUCCESS,
                            0,
                            0,
                            3,
                            unlocked
                        )
                    )
                }
                DownloadCountHelper.recordDownload(DownloadCountHelper.DownloadPageType.PD)
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.UI_SUCCESS, 0, 0, 3, unlocked))

                // The unlock runs in the view model's scope rather than the producer's, so closing
                // the channel just below does not cancel it.
                viewModel.viewModelScope.launch {
                    if (ralmeLor != null) {
                        StickerWrapper.factory.wrap(ralmeLor).unlock().launch()
                    }
                }

                s.channel.close()
            }

        }
        ManagerHolder.getInstance().manager.addListener(callback)
        ManagerHolder.getInstance().manager.downloadPack(activity, pack)
        // Suspends until a callback closes the channel or the collector cancels; the block runs in
        // both cases.
        s.awaitClose { unregisterCallback(callback) }
    }

    /**
     * Removes the listener from the same ManagerHolder manager it was added to.
     */
    fun unregisterCallback(callback: RalmeLorListener) {
        ManagerHolder.getInstance().manager.removeListener(callback)
    }

}
