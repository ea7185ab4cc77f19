/*
 * Runs a chain of dialogs for building a sticker pack. A selection fragment hands its chosen URIs
 * and an update flag to the shared view model, and a creation sheet asks for a title and a search
 * option. A detail sheet then collects the view model's pack-creation flow. Each pack it receives
 * is handed either to StickerPackLoader's edit path or to PackSaver, whose callbacks dismiss the
 * sheet and finish the activity. Dialogs are found and replaced by fragment tag. The
 * "activityNeedFinish" fragment result lets any dialog close the activity, and downloadDialog
 * holds the sheet of the current run.
 */
package com.bratelio.sticker.pack.update.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import app.lifecycle.ActivityBase
import app.sticker.cloud.PackProgressListener
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.DebugToast
import core.AppContext
import app.createpack.CreatePackSheetDialogFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import app.sticker.StickerPackLoader
import log.Logger2
import app.base.ContentOpener
import app.sticker2.RedDotTracker
import saver.PackSaver
import pack.update.ui.PackUpdateViewModel

class MakePackActivity : ActivityBase() {

    companion object {
        private const val TAG = "MakePackActivity"

        /** What callers start the screen through: MakePackActivity.launcher.start(context, portal). */
        val launcher: Companion get() = this

        /**
         * The value goes into the "portal" extra, which onCreate reads back into the portal field;
         * from there it reaches the creation sheet and the pack-opening calls, some of which turn
         * null into an empty string.
         */
        fun start(context: Context, portal: String) {
            val intent = Intent(context, MakePackActivity::class.java)
            intent.putExtra("portal", portal)
            context.startActivity(intent)
        }
    }

    private val viewModel by viewModels<PackUpdateViewModel>()
    /**
     * Set in showSimulateDownload and cleared on that sheet's dismissal and in onDestroy. Every
     * use goes through ?., so calls made after clearing do nothing.
     */
    private var downloadDialog: StickerDetailSheet? = null
    /**
     * Kept so onActivityResult can forward results to the selection fragment.
     */
    private var stickerSelectDialog: MakePackDialogFragment? = null
    private var portal: String? = null

    /**
     * Each tagged dialog that is found is dismissed in its own coroutine, and finish follows 300
     * ms later. If neither tag is attached, nothing happens and the activity stays open.
     */
    fun dismissDialogs() {
        val fragment = supportFragmentManager.findFragmentByTag("StickerSelectDialogFragment")
        if (fragment != null) {
            lifecycleScope.launch {
                if (fragment is MakePackDialogFragment) {
                    fragment.dismissAllowingStateLoss()
                }
                delay(300)
                finish()
            }
        }
        val createSheet = supportFragmentManager.findFragmentByTag("CreatePackSheetDialogFragment")
        if (createSheet != null) {
            lifecycleScope.launch {
                if (createSheet is CreatePackSheetDialogFragment) {
                    createSheet.dismissAllowingStateLoss()
                }
                delay(300)
                finish()
            }
        }
    }

    /**
     * Passing 0, 0 turns off the exit animation, so every path here that calls finish, the
     * listener callbacks included, closes without a transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The selection fragment receives results only through this forward, and only after
        // onCreate has set the reference.
        stickerSelectDialog?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_pack)

        portal = intent.getStringExtra("portal")


        // Any fragment that sets this key with a "needFinish" entry closes the activity. The
        // creation sheet's cancel sends an empty string, which is not null and so still counts.
        supportFragmentManager.setFragmentResultListener("activityNeedFinish", this) { requestKey, result ->
            Logger2.debug(TAG, "fragment result: $requestKey ${result.keySet()}")
            if (result.get("needFinish") != null) {
                finish()
            }
        }

        // The selection is stored in the view model before the creation sheet appears, so
        // createPackFlow later works on these URIs and this flag.
        stickerSelectDialog = MakePackDialogFragment.createForPortal(portal) { uris, hasUpdate ->
            viewModel.stickers = uris
            viewModel.hasUpdate = hasUpdate

            supportFragmentManager.beginTransaction().apply {
                this.add(CreatePackSheetDialogFragment().apply {
                    title = CreatePackSheetDialogFragment.getTitleText(false)
                    // Confirming starts the detail sheet with the chosen search flag and title.
                    onConfirm = { searchOnImport, title ->
                        showSimulateDownload(searchOnImport, title)
                    }
                    onCancel = {
                        setFragmentResult(
                            "activityNeedFinish",
                            bundleOf("needFinish" to "")
                        )
                    }
                    portal = this@MakePackActivity.portal
                }, "CreatePackSheetDialogFragment").commitAllowingStateLoss()
            }
        }

        // Any selection fragment still attached under the same tag is removed in the same
        // transaction before the new one is added, so only one is ever attached.
        lifecycleScope.launch {
            supportFragmentManager.beginTransaction().apply {
                supportFragmentManager.findFragmentByTag("StickerSelectDialogFragment")?.let { remove(it) }
                add(stickerSelectDialog!!, "StickerSelectDialogFragment").commitAllowingStateLoss()
            }
        }
    }

    /**
     * Any earlier sheet under this tag is removed first. The help click calls this method again
     * with the same arguments, so each retry starts over in a fresh sheet.
     */
    fun showSimulateDownload(allowSearch: Boolean, title: String) {
        supportFragmentManager.findFragmentByTag("SimulateDownloadDialog")?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }

        // Captured by the save-click and flow lambdas. It stays null until the flow emits a pack,
        // so a save click before then does nothing.
        var savedPack: StickerPack? = null
        downloadDialog = StickerDetailSheet.create(StickerDetailSheet.DetailType.MAKE_PACK)
        downloadDialog?.apply {
            setOnHelpClick {
                showSimulateDownload(allowSearch, title)
            }
            setOnDismissCallback {
                downloadDialog = null
                finish()
            }
            setOnSaveClick {
                savedPack?.let {
                    RedDotTracker.INSTANCE.markNavMineDot()
                    ContentOpener.openPackDetail(
                        this@MakePackActivity,
                        it,
                        this@MakePackActivity.portal ?: "",
                        null
                    )
                }
            }
            // The flow starts only once the sheet is shown. The sheet first shows its failure
            // state; an exception or a null emission then moves it to error, and a pack moves it
            // to loading.
            setOnShownCallback {
                downloadDialog?.showFailure()
                this@MakePackActivity.lifecycleScope.launch {
                    viewModel.createPackFlow(title)
                        .catch {
                            Logger2.debug(TAG, "onCreate: catch $it")
                            downloadDialog?.showError()
                        }
                        .collect {
                            Logger2.debug(TAG, "onCreate: $it")
                            // A null emission counts as failure; the sheet shows its error state,
                            // nothing is saved and the activity stays open.
                            if (it == null) {
                                downloadDialog?.showError()
                                return@collect
                            }
                            savedPack = it
                            downloadDialog?.showLoading()
                            RedDotTracker.INSTANCE.markNavMineDot()
                            // With search allowed, the pack is opened through the view model right
                            // away, before it is installed or saved.
                            if (allowSearch) {
                                viewModel.openStickerPack(this@MakePackActivity, it, this@MakePackActivity.portal ?: "")
                            }

                            // Waits a random time between 1000 and 3000 ms, for example 1800,
                            // before the install step.
                            delay((1000L..3000L).random())
                            Logger2.debug(TAG, "onCreate: begin installPack")
                            // When this check passes, the pack goes through
                            // StickerPackLoader.startEditPack with the listener below. Otherwise
                            // PackSaver saves it and reports success and the paths to onPackSaved.
                            val isEnableCloudEdit = CreatePackSheetDialogFragment.hasStickerAppInstalled()
                            if (isEnableCloudEdit) {
                                StickerPackLoader.startEditPack(
                                    this@MakePackActivity,
                                    it,
                                    object : PackProgressListener.LifecycleListener {
                                        // Cancel and failure end the same way, with the sheet
                                        // dismissed and finishAndOpen called. Success only
                                        // switches the sheet to its content state and leaves the
                                        // activity open until the sheet is dismissed. Each
                                        // callback launches in lifecycleScope, which runs on the
                                        // main thread, before it touches the sheet.
                                        override fun onCancel() {
                                            this@MakePackActivity.lifecycleScope.launch {
                                                Logger2.debug(TAG, "onCancel: ")
                                                downloadDialog?.dismissAllowingStateLoss()
                                                finishAndOpen(it, allowSearch)
                                            }
                                        }

                                        override fun onStart() {}

                                        override fun onProgressUpdate(current: Long, total: Long) {}

                                        override fun onFailed(errorCode: Int, errorMessage: String) {
                                            this@MakePackActivity.lifecycleScope.launch {
                                                Logger2.debug(TAG, "onFailed: ")
                                                downloadDialog?.dismissAllowingStateLoss()
                                                finishAndOpen(it, allowSearch)
                                            }
                                        }

                                        override fun onSuccess() {
                                            this@MakePackActivity.lifecycleScope.launch {
                                                downloadDialog?.showContent(true)
                                                Logger2.debug(TAG, "onSuccess: ")
                                            }
                                        }

                                        override fun onComplete() {}
                                    }
                                )
                                Logger2.debug(TAG, "onCreate: finshied installPack")
                            } else {
                                PackSaver(it).save { success, paths ->
                                    onPackSaved(it, allowSearch, success, paths)
                                }
                                Logger2.debug(TAG, "onCreate: finshied savePack")
                            }

                        }
                }
            }
            // Adds the sheet itself, which is this inside apply, under the tag that is looked up
            // at the top of the method.
            supportFragmentManager.beginTransaction().add(this, "SimulateDownloadDialog").commitAllowingStateLoss()
        }
    }

    /**
     * Both branches finish the activity. The pack detail is opened only when allowSearch is false,
     * because with allowSearch true the pack was already opened through the view model.
     */
    fun finishAndOpen(
        stickerPack: StickerPack,
        allowSearch: Boolean
    ) {
        if (allowSearch) {
            finish()
        } else {
            finish()
            ContentOpener.openPackDetailInternal(this, stickerPack, null, portal, null)
        }
    }

    /**
     * On success this waits a random 2000 to 3000 ms, shows a toast, dismisses the sheet and calls
     * finishAndOpen. On failure it shows a toast and leaves the sheet in its error state, with the
     * activity still open.
     */
    private fun onPackSaved(
        pack: StickerPack,
        allowSearch: Boolean,
        success: Boolean,
        paths: List<String>
    ) {
        if (success) {
            Logger2.debug(TAG, "onCreate: save paths $paths")
            lifecycleScope.launch {
                delay((2000L..3000L).random())
                DebugToast.showShortToastById(AppContext.get(), R.string.import_pack_successful)
                downloadDialog?.dismissAllowingStateLoss()
                finishAndOpen(pack, allowSearch)
            }
        } else {
            DebugToast.showShortToastById(AppContext.get(), R.string.unable_to_save_sticker_on_the_device)
            downloadDialog?.showError()
        }
    }

    /**
     * Clears the sheet reference, so nothing still holding the activity can reach the sheet
     * through it.
     */
    override fun onDestroy() {
        super.onDestroy()

        downloadDialog = null
    }
}
