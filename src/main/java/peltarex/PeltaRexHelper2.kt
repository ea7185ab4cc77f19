/*
 * Shows a sticker detail sheet over an activity, then, in a second coroutine, inserts the image as
 * a local sticker, builds box packs from its file name and pads the work with remote-config and
 * random delays before showing the result. launchPeltaRex wires the sheet's buttons either back to
 * itself or to the caller's ActionListener, so retry and make-more reopen the flow. getProcessKind
 * maps a maker process to the kind value that decides which make-more report the close button
 * sends. The sheet is shown before the background work starts, because later steps call
 * showLoading, showError and showContent on that same instance.
 */
package peltarex

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.config2.RemoteConfigLoader
import core.AppContext
import app.crop.ActionListener
import app.mediafile.GalleryContentFragment
import app.sticker.StickerPackLoader
import app.sticker.cloud.PackProgressListener
import app.sticker.saver.LocalFileSticker
import app.sticker2.LocalStickerHelper
import app.sticker2.PackBoxHelper
import app.sticker2.PackInstallChecker
import app.sticker2.SimulateDialog
import app.sticker2.WhatsAppHelper
import com.calrolin.common.utils.RandomUtils
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.kit.KitReporter
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.ThreadUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import sticker.wrapper.StickerWrapper

object PeltaRexHelper2 {

    /**
     * Sleeps the calling thread until the remote-config simulate time has passed since expectTime,
     * which is a start timestamp in milliseconds. For example, with a simulate time of 3000 called
     * 200 ms after the start, remain is 2800 and the thread sleeps 2800 ms. A remain of zero or
     * less, or one above the whole time, skips the sleep. It blocks, so launchPeltaRex calls it
     * inside Dispatchers.IO.
     */
    private fun waitRemainTime(expectTime: Long) {
        val expectWholeTime = RemoteConfigLoader.getInstance().getStickerSimulateTime()
        // Formula: expect time - cost time, wait remaining time
        val remain = expectWholeTime - (System.currentTimeMillis() - expectTime)
        Logger2.d("PeltaRexHelper", "waitRemainTime: $remain; expectTime=$expectWholeTime")
        if (remain in 1..expectWholeTime) {
            // Any interruption is logged and swallowed, so the caller simply continues after a
            // shorter wait.
            try {
                Thread.sleep(remain)
            } catch (e: Throwable) {
                Logger2.e("PeltaRexHelper", e)
            }
        }
    }

    // 0 and 1 select the make-more report in launchPeltaRex, -1 reports nothing
    fun getProcessKind(process: ToolsMakerProcess): Int = when {
        // Flag 128 is tested first, so a process with both flags yields 0.
        process.hasFlag(128) -> {
            0
        }
        process.hasFlag(4) -> {
            1
        }
        else -> -1
    }

    /**
     * Runs on the main dispatcher. When downloadOnly is false the pack is installed through
     * StickerPackLoader; when it is true the local file is only saved.
     */
    fun launchPeltaRex(
        activity: FragmentActivity,
        imgFile: File,
        kind: Int,
        downloadOnly: Boolean,
        callback: ActionListener
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val detail = StickerDetailSheet.create(StickerDetailSheet.DetailType.UCROP)
            // Retry dismisses this sheet and restarts the whole flow with a new sheet, recomputing
            // downloadOnly from the current WhatsApp download setting instead of reusing the
            // passed value.
            detail.setOnHelpClick {
                detail.dismissAllowingStateLoss()
                launchPeltaRex(activity, imgFile, kind, WhatsAppHelper.isWaToDownloadEnabled(true), callback)
                Analytics.logEvent("StickerEditor_Dlg_Retry_Download")
            }
            // Unlike retry, make-more leaves this sheet open while a new one is launched on top of
            // it.
            detail.setOnMoreClick {
                launchPeltaRex(activity, imgFile, kind, WhatsAppHelper.isWaToDownloadEnabled(true), callback)
            }
            detail.setOnCloseClick {
                Analytics.logEvent("EditorSave_MakeMore_Click")
                // kind comes from getProcessKind; -1 or any other value sends no report, only the
                // analytics event above.
                when (kind) {
                    0 -> KitReporter.report(KitReporter.Event("MakeMore"))
                    1 -> GalleryContentFragment.report("MakeMore")
                }
                callback.onStop()
                detail.dismissAllowingStateLoss()
            }
            detail.setOnDismissCallback { _ ->
                callback.onDismiss()
            }
            detail.setOnSkipClick {
                detail.dismissAllowingStateLoss()
                Analytics.logEvent("StickerEditor_Dlg_SeeMore_Click")
            }
            // The mode follows the WhatsApp download setting, while this call's downloadOnly comes
            // from the caller, so the two can differ on the first launch.
            val dlSource = if (WhatsAppHelper.isWaToDownloadEnabled(true)) SimulateDialog.OperateType.DOWNLOAD else SimulateDialog.OperateType.ADD_WA
            detail.setMode(dlSource)
            // A failure to show the sheet is swallowed, so the background work below still starts.
            try {
                detail.showNow(activity.supportFragmentManager, "sticker_add_wa")
            } catch (e: Exception) {
                // ignore
            }
            // A child of lifecycleScope, so it is cancelled with the activity and runs its non-IO
            // parts on the main thread.
            activity.lifecycleScope.launch {
                val expectStart = System.currentTimeMillis()
                val packStart = System.currentTimeMillis()
                val nameStrategyPdd = imgFile.name
                    // pack is whatever buildBoxPacks returns; it is checked for null only on the
                    // install path.
                    val pack = withContext(Dispatchers.IO) {
                        // download pack and add to box pack
                        waitRemainTime(expectStart)
                        LocalStickerHelper.insertNewSticker(nameStrategyPdd)
                        PackBoxHelper.buildBoxPacks(nameStrategyPdd)
                    }
                val elapsed = System.currentTimeMillis() - packStart
                // Adds a random pause so the pack phase tends to last between one and two seconds.
                // If the IO block took 300 ms, the bounds become 700 and 1700.
                ThreadUtils.sleepOffMainThread(RandomUtils.nextLong(1000 - elapsed, 2000 - elapsed))

                Logger2.d("PeltaRexHelper", "downloadPack: RC控制PDD、SDD延时 A方案")
                detail.showLoading()
                // Simulate time minus a random 1 to 1000 ms. With 3000 configured, this waits
                // roughly 2000 to 2999 ms after the loading state appears.
                val timeSet1to1000 = RemoteConfigLoader.getInstance().getStickerSimulateTime() - RandomUtils.nextInt(1, 1000)
                ThreadUtils.sleepOffMainThread(timeSet1to1000)
                // Built again on the coroutine's own context; the result is discarded, and pack
                // keeps the value from the IO block.
                PackBoxHelper.buildBoxPacks(nameStrategyPdd)
                if (!downloadOnly) {
                    if (pack == null) {
                        detail.showError()
                        callback.onStart()
                    } else if (PackInstallChecker.isInstalled(AppContext.get(), pack.identifier)) {
                        // The portal is sticker for identifiers starting with box_separate, and
                        // pack otherwise.
                        Analytics.logEventWithMap("Install_Succ", hashMapOf("portal" to when {
                            StringUtils.startsWithText(pack.identifier, "box_separate") -> "sticker"
                            else -> "pack"
                        }))
                        detail.showContent(true)
                    } else {
                        // Each listener call updates the sheet, but only failure and success
                        // report to the caller.
                        StickerPackLoader.startEditPack(activity, pack, object : PackProgressListener.LifecycleListener {
                            override fun onCancel() {
                                detail.showNetworkError()
                            }

                            override fun onProgressUpdate(cur: Long, total: Long) {
                            }

                            // Failure signals the caller through onStart, the same signal used for
                            // a null pack.
                            override fun onFailed(errcode: Int, errmsg: String?) {
                                detail.showError()
                            callback.onStart()
                            }

                            override fun onComplete() {
                                Logger2.d("PeltaRexHelper", "onComplete")
                            }

                            override fun onStart() {
                                Logger2.d("PeltaRexHelper", "onStart")
                            }

                            override fun onSuccess() {
                                detail.showContent(true)
                                callback.onSuccess()
                            }
                        })
                    }
                } else {
                    // Saving runs on IO, and no callback method is invoked on this path.
                    withContext(Dispatchers.IO) {
                        StickerWrapper.wrap(LocalFileSticker(nameStrategyPdd)).save()
                    }
                    detail.showContent(true)
                }
            }
        }
    }
}
