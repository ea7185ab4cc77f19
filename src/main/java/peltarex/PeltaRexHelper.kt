/*
 * Runs a staged "add sticker" flow for one image file: a detail sheet appears at once, then
 * deliberate delays pass before the sticker is stored and the result is shown. All work runs in
 * the activity's lifecycleScope, with UI calls on the main thread and database and pack building
 * on Dispatchers.IO. The sheet's retry buttons call back into the same entry point, and the
 * LoadingCallback hears about stop, reset, success and failure. The isPeltaRex flag chooses
 * between installing a built pack through StickerPackLoader and saving the file directly through
 * StickerWrapper.
 */
package peltarex

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.config2.RemoteConfigLoader
import app.sticker.cloud.PackProgressListener
import app.sticker.saver.LocalFileSticker
import app.sticker.StickerPackLoader
import app.sticker2.LocalStickerHelper
import app.sticker2.PackBoxHelper
import app.sticker2.PackInstallChecker
import app.sticker2.SimulateDialog
import app.sticker2.WhatsAppHelper
import app.analytics2.Analytics
import com.calrolin.common.utils.RandomUtils
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.ThreadUtils
import core.AppContext
import sticker.wrapper.StickerWrapper
import log.Logger2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PeltaRexHelper {

    // Sleeps for whatever is left of the configured simulate time since startTime
    private fun waitRemainTime(startTime: Long) {
        var expectTime = RemoteConfigLoader.getInstance().stickerSimulateTime
        val remainTime: Long = expectTime - (System.currentTimeMillis() - startTime)
        Logger2.info("PeltaRexHelper", "waitRemainTime: $remainTime; expectTime=$expectTime")
        // With expectTime 3000 and 500 ms already elapsed, remainTime is 2500 and is slept. A
        // non-positive expectTime, or elapsed time at or past it, skips the sleep.
        if (remainTime in 1..expectTime) {
            try {
                // This blocks the calling thread, so downloadSticker calls it only inside
                // Dispatchers.IO. An interruption or any other Throwable is logged and the method
                // returns early.
                Thread.sleep(remainTime)
            } catch (e: Throwable) {
                Logger2.error("PeltaRexHelper", e)
            }
        }
    }

    fun downloadSticker(activity: FragmentActivity, imgFile: File, isPeltaRex: Boolean, callback: LoadingCallback) {
        // The sheet is created and shown on the main dispatcher, and this job is cancelled along
        // with the activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val detailSheet = StickerDetailSheet.create(StickerDetailSheet.DetailType.UCROP)
            // Retrying re-enters downloadSticker, which builds and shows a new sheet. isPeltaRex is
            // re-read from the WhatsApp flag instead of reusing the caller's value.
            detailSheet.setOnHelpClick {
                detailSheet.dismissAllowingStateLoss()
                downloadSticker(activity, imgFile, WhatsAppHelper.isWaToDownloadEnabled(true), callback)
                Analytics.logEvent("StickerEditor_Dlg_Retry_Download")
            }
            // Unlike the help action, this retry leaves the current sheet open and logs no event.
            detailSheet.setOnMoreClick {
                downloadSticker(activity, imgFile, WhatsAppHelper.isWaToDownloadEnabled(true), callback)
            }
            detailSheet.setOnCloseClick {
                callback.onStop()
                detailSheet.dismissAllowingStateLoss()
            }
            detailSheet.setOnDismissCallback {
                callback.onLoadingChanged(it)
            }
            detailSheet.setOnSkipClick {
                detailSheet.dismissAllowingStateLoss()
                callback.onReset()
                Analytics.logEvent("StickerEditor_Dlg_SeeMore_Click")
            }
            // Depends only on the current flag, not on the isPeltaRex argument.
            detailSheet.setMode(
                if (WhatsAppHelper.isWaToDownloadEnabled(true)) SimulateDialog.OperateType.DOWNLOAD
                else SimulateDialog.OperateType.ADD_WA
            )

            // A failure to show the sheet is ignored, and the loading sequence below still runs.
            try {
                detailSheet.showNow(activity.supportFragmentManager, "sticker_add_wa")
            } catch (_: Exception) {

            }

            // This is a separate launch so the sheet is already shown before the delays start.
            // With no dispatcher given, it runs on the scope's main dispatcher, so blocking work
            // is moved into withContext(Dispatchers.IO).
            activity.lifecycleScope.launch {

                val loadBeginTime = System.currentTimeMillis()
                val beginWaitTime = System.currentTimeMillis()
                val imgFileName = imgFile.name
                // loadBeginTime is taken just before this block, so waitRemainTime sleeps almost
                // the whole configured simulate time before the sticker is inserted and the box
                // packs are built. The returned pack is kept for the install branch.
                val localPack = withContext(Dispatchers.IO) {
                    waitRemainTime(loadBeginTime)
                    LocalStickerHelper.insertNewSticker(imgFileName)
                    PackBoxHelper.buildBoxPacks(imgFileName)
                }

                // waitedTime includes the IO block and its sleep. For example, 300 ms waited gives
                // a random extra delay between 700 and 1700 ms.
                val waitedTime = System.currentTimeMillis() - beginWaitTime
                ThreadUtils.sleepOffMainThread(
                    RandomUtils.randomLong(
                        1000 - waitedTime,
                        2000 - waitedTime
                    )
                )

                Logger2.info("PeltaRexHelper", "downloadPack: RC控制PDD、SDD延时 A方案")
                detailSheet.showLoading()

                // This is the second delay before the result. With a simulate time of 3000, it is
                // roughly 2000 to 2999 ms.
                ThreadUtils.sleepOffMainThread(
                    RemoteConfigLoader.getInstance().stickerSimulateTime - RandomUtils.randomInt(1, 1000)
                )

                // The box packs are built again from the same file name, and the returned value is
                // not used.
                PackBoxHelper.buildBoxPacks(imgFileName)

                // The pack path installs or checks the pack built inside the IO block above.
                if (!isPeltaRex) {
                    if (localPack != null) {
                        if (PackInstallChecker.isInstalled(AppContext.get(), localPack.identifier)) {
                            // portal is "sticker" when the identifier starts with "box_separate",
                            // otherwise "pack".
                            var params = hashMapOf(
                                "portal" to if (StringUtils.startsWithText(
                                        localPack.identifier, "box_separate"
                                    )
                                ) {
                                    "sticker"
                                } else {
                                    "pack"
                                }
                            )
                            Analytics.logEvent("Install_Succ", params)
                            detailSheet.showContent(true)
                        } else {
                            // When the pack is not installed yet, the edit-pack flow reports back
                            // through this listener. Cancel shows a network error; failure shows
                            // an error and calls callback.onStart; success shows the content and
                            // calls callback.onSuccess.
                            StickerPackLoader.startEditPack(
                                activity,
                                localPack,
                                object : PackProgressListener.LifecycleListener {
                                    override fun onCancel() {
                                        detailSheet.showNetworkError()
                                    }

                                    override fun onProgressUpdate(progress: Long, total: Long) {
                                        //noop
                                    }

                                    override fun onFailed(code: Int, message: String) {
                                        detailSheet.showError()
                                        callback.onStart()
                                    }

                                    override fun onComplete() {
                                        Logger2.info("PeltaRexHelper", "onComplete")
                                    }

                                    override fun onStart() {
                                        Logger2.info("PeltaRexHelper", "onStart")
                                    }

                                    override fun onSuccess() {
                                        detailSheet.showContent(true)
                                        callback.onSuccess()
                                    }
                                })

                        }
                    } else {
                        // No pack was built, so the sheet shows an error and the caller gets
                        // onStart, the same as a failed install.
                        detailSheet.showError()
                        callback.onStart()
                    }
                } else {

                    // On the isPeltaRex path, the file is wrapped as a LocalFileSticker and saved
                    // off the main thread. The sheet then shows its content without calling any
                    // callback.
                    withContext(Dispatchers.IO) {
                        StickerWrapper.save(
                            StickerWrapper.factory.wrap(
                                LocalFileSticker(imgFileName)
                            )
                        )
                    }
                    detailSheet.showContent(true)
                }

            }
        }
    }
}
