/*
 * Shows a bottom sheet that hosts a Compose panel for naming a sticker pack, built and shown
 * through the companion's show, which sets the portal, callbacks and title on a fresh instance
 * before showing it. The panel's create and back actions log analytics, call the matching callback
 * and then dismiss the sheet. A back key press on the dialog is consumed, and its release posts an
 * "activityNeedFinish" fragment result to the fragment manager instead of closing the sheet. The
 * title comes from getTitleText, which chooses among three strings.
 */
package app.createpack

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import app.analytics2.Analytics
import app.sticker2.PackInstallChecker
import theme.AppTheme
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import core.AppContext
import log.Logger2

class CreatePackSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Receives the panel's edit flag and entered name, and runs before the sheet dismisses itself.
     */
    var onConfirm : ((isEdit: Boolean, name: String) -> Unit)? = null
    var onCancel : (() -> Unit)? = null
    /**
     * When null, the show and add-click events are not logged, while the back-click event is
     * logged regardless.
     */
    var portal: String? = null
    var title: String? = null

    /**
     * Runs when the sheet is cancelled, for example by touching outside it; the panel's back
     * action calls onCancel itself and then dismisses.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Logger2.log("CreatePackSheetDialogFr", "onCancel: ")
        onCancel?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the transparent sheet
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged each time the view is created, so the event can repeat if the view is rebuilt.
        portal?.let { Analytics.logEvent("MakePack_NewPack_Dlg_Show", hashMapOf("portal" to it)) }
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    CreatePackCreatePanel (
                        title = title.orEmpty(),
                        onCreate = { isEdit, name ->
                            portal?.let { Analytics.logEvent("MakePack_NewPack_Add_Click", hashMapOf("portal" to it)) }
                            onConfirm?.invoke(isEdit, name)
                            dismiss()
                        },
                        onBack = {
                            Analytics.logEvent("MakePack_NewPack_Back_Click")
                            onCancel?.invoke()
                            dismiss()
                        },
                    )
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog exists by then.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            // Both the down and up events are consumed, but only the up event posts the result, so
            // one press sends one result and the sheet never cancels itself on back.
            if (event.action == KeyEvent.ACTION_UP) setFragmentResult("activityNeedFinish", bundleOf("needFinish" to ""))
            return@setOnKeyListener true
        }
    }

    companion object {

        /**
         * Returns the edit title when isEdit is true, otherwise one of two titles depending on
         * whether any checked app is installed.
         */
        fun getTitleText(isEdit: Boolean): String {
            return if (isEdit) {
                AppContext.get().getString(R.string.createpack_add_sticker_title)
            } else if (hasStickerAppInstalled()) {
                AppContext.get().getString(2131886187)
            } else {
                AppContext.get().getString(R.string.createpack_add_sticker_wa_title)
            }
        }

        fun hasStickerAppInstalled(): Boolean {
            val packageManager = AppContext.get().packageManager
            // The checks short-circuit, so later ones run only when earlier ones fail.
            return PackInstallChecker.hasInstallA(packageManager)
                    || PackInstallChecker.hasInstallB(packageManager)
                    || PackInstallChecker.hasInstallC(packageManager)
        }

        fun show(
            fragmentManager: FragmentManager,
            portal: String,
            isWa: Boolean = true,
            onConfirm: ((isEdit: Boolean, name: String) -> Unit)? = null,
            onCancel: (() -> Unit)? = null
        ) {
            val dialog = CreatePackSheetDialogFragment()
            dialog.portal = portal
            dialog.onConfirm = onConfirm
            dialog.onCancel = onCancel
            // The isWa flag is passed as getTitleText's isEdit argument.
            dialog.title = getTitleText(isWa)
            dialog.show(fragmentManager, CreatePackSheetDialogFragment::class.java.name)
        }
    }

}
