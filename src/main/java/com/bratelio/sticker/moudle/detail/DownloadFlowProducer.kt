/*
 * Runs one download of the view model's current share pack as a channel producer, mapping
 * download-manager listener callbacks to PackEvent.SaveEvent values tagged with count. The
 * listener is added before downloadPack is called and removed in awaitClose, which resumes once a
 * terminal callback closes the channel or the collector cancels. Unlike AccessDownloadProducer, it
 * reads the target from viewModel.getRalmeLorForShare() both at start and inside isAllowed, and it
 * also emits START from onPackReady. On success the pack is stored on the view model and a
 * follow-up action, chosen by count, is launched in the view model's scope.
 */
package com.bratelio.sticker.moudle.detail

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.sticker.cloud.ManagerHolder
import app.sticker.cloud.PackProgressListener.RalmeLorListener
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.PojoUtils
import com.bratelio.sticker.pojo.StickerPack
import core.AppContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import log.Logger2
import app.sticker2.DownloadCountHelper
import app.sticker2.PackInstallChecker
import app.sticker2.TelegramHelper
import app.sticker2.WhatsAppHelper
import sticker.wrapper.StickerWrapper

/**
 * count is copied into every event and selects the post-download action; unlocked is applied only
 * when count is 1.
 */
internal class DownloadFlowProducer(
    private val activity: FragmentActivity,
    private val viewModel: PackDetailViewModel,
    private val count: Int,
    private val unlocked: Boolean,
) {

    suspend fun invokeSuspend(s: ProducerScope<PackEvent.SaveEvent>) {
        val startTime = System.currentTimeMillis()
        val callback = object : RalmeLorListener {
            override fun onPackReady(ralmeLor: Any?) {
                Logger2.info("PackDetailViewModel", "startDownload start: ")
                // START does not close the channel, so later progress and terminal callbacks still
                // reach the collector.
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.START, 0, 0, count))
            }

            override fun onPermissionDenied(ralmeLor: Any?) {
                Logger2.info("PackDetailViewModel", "startDownload onRequestPermissionFailed: ")
                // trySend never suspends, so it works inside these plain callbacks; the event is
                // sent before close because a closed channel rejects further sends.
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, count))
                s.channel.close()
            }

            override fun onProgress(ralmeLor: Any?, curr: Long, total: Long) {
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.PROGRESS, curr, total, count))
            }

            override fun onFailure(ralmeLor: Any?, throwable: Throwable?) {
                Logger2.info("PackDetailViewModel", "startDownload onFailed: ")
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, count))
                s.channel.close()
            }

            override fun onPackStart(ralmeLor: OnlineStickerPack?) {
                Logger2.info("PackDetailViewModel", "startDownload onDownloadFailed: ")
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, count))
                s.channel.close()
            }

            override fun isAllowed(ralmeLor: Any?): Boolean {
                Logger2.info("PackDetailViewModel", "startDownload isAccess: ")
                // The view model's pack is read on every call, so each callback is compared
                // against whatever pack is current at that moment.
                return PojoUtils.isEquals(viewModel.getRalmeLorForShare(), ralmeLor as? OnlineStickerPack)
            }

            override fun onPackDownloaded(
                ralmeLor: OnlineStickerPack?,
                prevPack: StickerPack?
            ) {
                Logger2.info("PackDetailViewModel", "startDownload onSuccess: ")
                // No equality check against the view model's pack is made here, unlike
                // AccessDownloadProducer; only addPlaceholderSticker's result decides between FAIL
                // and continuing.
                if (!TelegramHelper.addPlaceholderSticker(ralmeLor, prevPack)) {
                    s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.FAIL, 0, 0, count))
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
                            count
                        )
                    )
                }
                DownloadCountHelper.recordDownload(DownloadCountHelper.DownloadPageType.PD)
                s.trySend(PackEvent.SaveEvent(PackEvent.SaveStatus.UI_SUCCESS, 0, 0, count))

                viewModel.viewModelScope.launch {
                    // A count of 1 launches the wrapped pack directly; otherwise the action runs only when none of the checked apps is installed
                    if (count == 1) {
                        if (ralmeLor != null) {
                            StickerWrapper.factory.wrap(ralmeLor).setUnlocked(unlocked).launch()
                        }
                        return@launch
                    }

                    // Any count other than 1, including 0, reaches this branch; for example count
                    // 2 with the primary app installed makes isShowDialog false and does nothing.
                    val packageManager = AppContext.context.getPackageManager()
                    val isShowDialog = !PackInstallChecker.isPrimaryAppInstalled(packageManager)
                            && !PackInstallChecker.isSecondaryAppInstalled(packageManager)
                            && !PackInstallChecker.isOtherAppInstalled(packageManager)
                    if (isShowDialog && ralmeLor != null) {
                        StickerWrapper.factory.wrap(ralmeLor).applyAction { _, _ -> }
                    }
                }
                // Closing here ends awaitClose and removes the listener; the block launched above
                // belongs to the view model's scope and keeps running.
                s.channel.close()
            }

        }
        ManagerHolder.getInstance().manager.addListener(callback)
        // The pack is read again at start, and a null result is passed to downloadPack as it is.
        ManagerHolder.getInstance().manager.downloadPack(activity, viewModel.getRalmeLorForShare())
        s.awaitClose { unregisterCallback(callback) }
    }

    fun unregisterCallback(callback: RalmeLorListener) {
        ManagerHolder.getInstance().manager.removeListener(callback);
    }

}
