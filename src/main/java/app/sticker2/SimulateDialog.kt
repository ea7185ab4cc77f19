/*
 * Puts a StickerDetailSheet, and an optional StickerActionDialog, behind one controller that holds
 * a SimulateState and the click handlers. Callers store actions and texts first, then call invoke
 * or action to create the sheet and bind the stored actions, then call show with a
 * FragmentManager. The on* methods record a state and switch the sheet's view. dialogFragment is
 * null until invoke runs and again after the sheet is dismissed, so during those times every call
 * that forwards to the sheet does nothing.
 */
package app.sticker2

import ads.model.AdWrapper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bratelio.sticker.moudle.detail.StickerActionDialog
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import java.io.File

class SimulateDialog {
    /**
     * Changed only by reset and the on* methods; getState reads it.
     */
    private var state = SimulateState.PREPARE
    private var dialogFragment: StickerDetailSheet? = null
    private var detailDialog: StickerActionDialog? = null
    /**
     * The bound click lambdas read these fields when a click happens, not when invoke runs, so
     * setting an action after invoke still takes effect.
     */
    private var primaryAction: (() -> Unit)? = null
    private var secondaryAction: (() -> Unit)? = null
    private var tertiaryAction: (() -> Unit)? = null
    private var title: String? = null
    private var subtitle: String? = null
    private var finishAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null
    
    enum class SimulateState {
        PREPARE,
        CONNECT,
        SUCCESS,
        FAIL,
        CANCEL,
        OOPS
    }

    fun isShowing(): Boolean {
        // False before invoke and after dismissal unless the action dialog is showing.
        return detailDialog?.isShowing() == true || dialogFragment?.dialog?.isShowing == true
    }

    fun setSecondaryAction(action: (() -> Unit)?) {
        this.secondaryAction = action
    }
    fun setDismissAction(action: (() -> Unit)?) {
        this.dismissAction = action
    }

    fun setPrimaryAction(action: (() -> Unit)?) {
        this.primaryAction = action
    }

    fun setTertiaryAction(action: (() -> Unit)?) {
        this.tertiaryAction = action
    }

    /**
     * A null title reaches the sheet as an empty string.
     */
    fun setTitle(f: String?) {
        this.title = f
        dialogFragment?.setPortal(f ?: "")
    }

    /**
     * invoke also applies the stored subtitle, so it can be set before the sheet exists.
     */
    fun setSubtitle(f: String?) {
        this.subtitle = f
        dialogFragment?.setTgGroup(f ?: "")
    }

    /**
     * Returns the state to PREPARE; the sheet and the action dialog are updated only if they
     * exist.
     */
    fun reset() {
        state = SimulateState.PREPARE
        dialogFragment?.showFailure()
        detailDialog?.postShowProgress()
    }

    fun updateProgress(whiteListed: Boolean) {
        dialogFragment?.setWhiteListed(whiteListed)
    }

    fun showProgress() {
        dialogFragment?.saveToGallery()
    }

    fun hideDialog() {
        dialogFragment?.reloadContent()
    }

    fun dismiss() {
        dialogFragment?.dismiss()
    }

    /**
     * Each on* method sets the state before touching the views, so getState stays correct even
     * when no sheet exists.
     */
    fun onConnect() {
        state = SimulateState.CONNECT
        dialogFragment?.showLoading()
    }

    fun onSuccess(added: Boolean) {
        state = SimulateState.SUCCESS
        dialogFragment?.showContent(added)
        detailDialog?.postShowDone()
    }

    fun onFail() {
        state = SimulateState.FAIL
        dialogFragment?.showError()
        detailDialog?.postShowFail()
    }

    fun onCancel() {
        state = SimulateState.CANCEL
        dialogFragment?.showNetworkError()
    }

    fun onOops() {
        state = SimulateState.OOPS
        dialogFragment?.showFinishedState()
    }

    /** Shows a loaded ad in the sheet (nothing before invoke). */
    fun showAd(ad: AdWrapper) {
        dialogFragment?.showAd(ad)
    }

    fun setResultFile(file: File?) {
        dialogFragment?.setFile(file)
    }

    fun setPrimaryText(text: String?) {
        dialogFragment?.setLink(text)
    }

    fun setSecondaryText(text: String?) {
        dialogFragment?.setShortId(text)
    }

    fun setTertiaryText(text: String?) {
        dialogFragment?.setStickerId(text)
    }

    fun action(
        activity: FragmentActivity, type: StickerActionDialog.Type2,
        simulateType: StickerDetailSheet.DetailType
    ) {
        invoke(simulateType)
    }

    /**
     * Creates a new sheet and replaces any earlier sheet reference. It binds the help, more, skip
     * and got-it clicks to the primary, secondary, tertiary and finish actions. The sheet is not
     * displayed until show is called.
     */
    fun invoke(
        type: StickerDetailSheet.DetailType
    ) {
        val fragment = StickerDetailSheet.create(type)
        fragment.setOnHelpClick {
            primaryAction?.invoke()
        }
        fragment.setOnMoreClick {
            secondaryAction?.invoke()
        }
        // Clearing the reference on dismissal turns later forwarding calls into no-ops and lets
        // isShowing report false for the sheet.
        fragment.setOnDismissCallback {
            dismissAction?.invoke()
            dialogFragment = null
        }
        fragment.setOnSkipClick {
            tertiaryAction?.invoke()
        }
        fragment.setOnGotItClick {
            finishAction?.invoke()
        }
        // Only the subtitle is applied here; the title reaches a sheet only through setTitle on a
        // live sheet.
        fragment.setTgGroup(subtitle)
        dialogFragment = fragment
    }
    fun setOperateType(oprate: OperateType) {
        dialogFragment?.setMode(oprate)
    }

    fun setLoading(loading: Boolean) {
        dialogFragment?.updateSeeMoreState(loading)
    }

    /**
     * Null when no sheet exists.
     */
    fun getOperateType(): OperateType? {
        return dialogFragment?.getMode()
    }
    fun getState(): SimulateState {
        return state
    }
    /**
     * Does nothing for the sheet if invoke has not been called first.
     */
    fun show(fragmentManager: FragmentManager){
        dialogFragment?.show(fragmentManager,"simulate_dlg")
        detailDialog?.show()

    }


    /**
     * Modes passed through setOperateType to the sheet and read back by getOperateType.
     */
    enum class OperateType {
        ADD_WA,
        DOWNLOAD
    }
}
