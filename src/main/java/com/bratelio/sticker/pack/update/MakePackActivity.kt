/*
 * Runs a two-step flow for making a sticker pack. On create, a sticker picker dialog fragment is
 * added. When the picker hands back stickers, they are stored on the shared view model and a
 * create-pack sheet is shown. When the sheet asks for a download, startDownload shows a simulated
 * download dialog, loads the pack by name through the view model's flow and installs it with
 * PackInstaller. Every install outcome then dismisses that dialog and goes through finishWithPack.
 * The portal extra given to start is passed on to each router and view-model call, and the
 * activity can also be closed through the "activityNeedFinish" fragment result key.
 */
package com.bratelio.sticker.pack.update

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.dratetia.personal.R
import com.bratelio.sticker.moudle.detail.SimulateDownloadDialog
import com.bratelio.sticker.moudle.main.MainActivity
import com.bratelio.sticker.pojo.StickerPack
import gk.PackViewModel
import je.PackInstaller
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import app.base.BaseActivity
import ra.LogUtil
import yd.PackRouter
import app.createpack.CreatePackSheetDialogFragment
import app.sticker.cloud.PackDownloader

class MakePackActivity : BaseActivity() {
    /**
     * Shared state: stickers and fromSelection are written in the picker callback before the sheet
     * is added, and loadPack and onPackCreated are called later during the download.
     */
    private val viewModel: PackViewModel by viewModels()
    /**
     * Kept in a field so that onActivityResult can forward results to the picker.
     */
    private var stickerPicker: StickerSelectDialogFragment? = null
    private var downloadDialog: SimulateDownloadDialog? = null
    /**
     * Null when the activity is launched without the extra; the calls at 149 and 170 fall back to
     * an empty string, while 72 and 123 pass it as is.
     */
    private var portal: String? = null
    override fun finish() {
        super.finish()
        // Passing zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stickerPicker?.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("UnsafeIntentLaunch")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_pack)
        portal = intent.getStringExtra("portal")

        // Child fragments ask the activity to close through this result key
        supportFragmentManager.setFragmentResultListener(
            "activityNeedFinish",
            this
        ) { requestKey, bundle -> handleFragmentResult(requestKey, bundle) }
        // This callback runs once the picker delivers its stickers. commitNow adds the sheet at
        // once, so the tag lookups in dismissDialogs can find it.
        stickerPicker = StickerSelectDialogFragment.create(portal) { stickers, fromSelection ->
            viewModel.stickers = stickers
            viewModel.fromSelection = fromSelection
            supportFragmentManager.beginTransaction().add(
                CreatePackSheetDialogFragment().apply {
                    // The sheet cannot be cancelled by the user, so leaving it goes through
                    // setOnNeedFinish or through the download path.
                    this.setSheetCancelable(false)
                    this.setOnDownloadRequested { toMain, packName ->
                        startDownload(
                            toMain,
                            packName
                        )
                    }

                    this.setOnNeedFinish {
                        // Called with the sheet as receiver, so the result goes to the sheet's
                        // fragment manager, where the listener registered above is waiting. The
                        // value is an empty string, but handleFragmentResult only checks that the
                        // key is present, so it still finishes.
                        setFragmentResult(
                            "activityNeedFinish",
                            bundleOf("needFinish" to "")
                        )
                    }
                    setPortal(portal)
                },
                "CreatePackSheetDialogFragment"
            ).commitNow()
        }
        // Any fragment already stored under the picker tag, such as one the fragment manager
        // restored, is removed in the same transaction before the new picker is added, so only one
        // stays.
        lifecycleScope.launch {
            val transaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.findFragmentByTag("StickerSelectDialogFragment")?.let {
                transaction.remove(it)
            }
            transaction
                .add(stickerPicker!!, "StickerSelectDialogFragment")
                .commitNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadDialog = null
    }

    /**
     * Each dialog that is found gets its own coroutine, which dismisses it, waits 300 ms and then
     * finishes. If neither tag is present, the activity stays open.
     */
    fun dismissDialogs() {
        supportFragmentManager.findFragmentByTag("StickerSelectDialogFragment")?.let {
            lifecycleScope.launch {
                (it as? StickerSelectDialogFragment)?.dismissAllowingStateLoss()
                delay(300)
                this@MakePackActivity.finish()
            }
        }
        supportFragmentManager.findFragmentByTag("CreatePackSheetDialogFragment")?.let {
            lifecycleScope.launch {
                (it as? CreatePackSheetDialogFragment)?.dismissAllowingStateLoss()
                delay(300)
                this@MakePackActivity.finish()
            }
        }
    }

    private fun handleFragmentResult(requestKey: String, bundle: Bundle) {
        val result = bundle.keySet()
        LogUtil.log(TAG, "fragment result: $requestKey $result")
        // Only the presence of the key counts here; its value is never read.
        if (bundle.get("needFinish") != null) {
            finish()
        }
    }

    /**
     * Both branches finish. When toMain is false, the pack sheet is also opened, using this
     * activity as the context.
     */
    fun finishWithPack(stickerPack: StickerPack, toMain: Boolean) {
        if (toMain) {
            finish()
        } else {
            finish()
            PackRouter.openPackSheet(
                this,
                stickerPack,
                null,
                portal
            )

        }
    }

    /**
     * A dialog left from an earlier attempt is removed first, so that a retry, which calls this
     * method again with the same arguments, puts a fresh dialog in its place.
     */
    fun startDownload(toMain: Boolean, packName: String) {
        supportFragmentManager.findFragmentByTag("SimulateDownloadDialog")?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        downloadDialog = SimulateDownloadDialog.newInstance(SimulateDownloadDialog.Type.PACK)
        downloadDialog?.setRetryAction {
            startDownload(toMain, packName)
        }
        downloadDialog?.setCancelAction {
            downloadDialog = null
            finish()
        }
        // The open action captures this variable. It is set only when loadPack emits a non-null
        // pack, so until then opening does nothing.
        var pack: StickerPack? = null
        downloadDialog?.setOpenPackAction {
            pack?.let { stickerPack ->
                if (toMain.not()) {
                    PackRouter.openPack(this, stickerPack, portal ?: "")
                } else {
                    Intent(this, MainActivity::class.java).apply {
                        // CLEAR_TOP brings back a MainActivity already in the task and drops the
                        // activities above it.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }.let { startActivity(it) }
                    finish()
                }
            }
        }

        downloadDialog?.setStartDownloadAction {
            // The dialog is put into its loading state before collection starts.
            downloadDialog?.prepareDownload()
            lifecycleScope.launch {
                // catch handles only exceptions from the upstream flow; a null emission is handled
                // in the else branch instead.
                viewModel.loadPack(packName).catch {
                    downloadDialog?.showError()
                }.collect { stickerPack ->
                    LogUtil.log(TAG, "onCreate: " + (stickerPack?.toString()))
                    if (stickerPack != null) {
                        pack = stickerPack
                        downloadDialog?.showPackReady()
                        if (toMain) {
                            // The view model is told about the new pack only on the path to the
                            // main screen.
                            viewModel.onPackCreated(this@MakePackActivity, stickerPack, portal ?: "")
                        }
                        LogUtil.log(TAG, "onCreate: begin installPack")
                        // onStart, onProgress and onComplete are left empty. Success, cancel and
                        // error all dismiss the dialog and call finishWithPack with the same
                        // arguments.
                        PackInstaller.install(
                            this@MakePackActivity,
                            stickerPack,
                            object : PackDownloader.Listener {
                                override fun onStart() {

                                }

                                override fun onProgress(downloaded: Long, total: Long) {

                                }

                                override fun onComplete() {

                                }

                                override fun onSuccess() {
                                    // Launched on lifecycleScope, so the dialog and activity calls
                                    // run on the main dispatcher and are dropped once the activity
                                    // is destroyed.
                                    lifecycleScope.launch {
                                        LogUtil.log(TAG, "onSuccess: ")
                                        downloadDialog?.dismissAllowingStateLoss()
                                        finishWithPack(stickerPack, toMain)

                                    }
                                }

                                override fun onCancel() {

                                    lifecycleScope.launch {
                                        LogUtil.log(TAG, "onCancel: ")
                                        downloadDialog?.dismissAllowingStateLoss()
                                        finishWithPack(stickerPack, toMain)
                                    }
                                }

                                override fun onError(code: Int, msg: String) {
                                    lifecycleScope.launch {
                                        LogUtil.log(TAG, "onFailed: ")
                                        downloadDialog?.dismissAllowingStateLoss()
                                        finishWithPack(stickerPack, toMain)
                                    }
                                }


                            })
                        LogUtil.log(TAG, "onCreate: finshied installPack")
                    } else {
                        downloadDialog?.showError()

                    }
                }
            }
        }
        // The dialog is added last, after all of its actions have been set, and commitNow shows it
        // at once.
        downloadDialog?.apply {
            supportFragmentManager.beginTransaction()
                .add(this, "SimulateDownloadDialog")
                .commitNow()
        }
    }

    companion object {
        private const val TAG = "MakePackActivity"

        /**
         * Entry point; portal is stored as the extra that onCreate reads.
         */
        fun start(context: Context, portal: String) {
            context.startActivity(Intent(
                context,
                MakePackActivity::class.java
            ).apply {
                putExtra("portal", portal)
            })
        }
    }
}
