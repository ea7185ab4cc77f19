/*
 * Shows a one-time dialog fragment after a sticker pack update, gated by a stored preference flag
 * and by whether the pack is installed. The companion's show checks both conditions, then creates
 * the fragment and hands it the dismiss callback and the analytics portal before showing it.
 * onCreateView logs the show event, strips the window title and background, and hosts Compose
 * content whose close action dismisses the fragment. onResume sizes the window, and onDismiss logs
 * the close and runs the caller's callback.
 */
package pack.update.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.sticker2.PackInstallChecker
import app.storage.PreferenceStore
import theme.AppTheme
import com.bratelio.sticker.pojo.StickerPack

class PackHasUpdatedDialog: DialogFragment() {
    var onDismissCallback: (() -> Unit)? = null
    /**
     * Passed to the analytics parameters of the show event in onCreateView.
     */
    var portal: String = ""

    companion object {
        private const val KEY_NEED_SHOW_PACK_HAS_UPDATED = "KEY_NEED_SHOW_PACK_HAS_UPDATED"

        /**
         * Read from preferences on every access and defaults to true, so the dialog keeps showing
         * until suppressDialog stores false.
         */
        private val shouldShowDialog: Boolean
            get() = PreferenceStore.getInstance().getBoolean(KEY_NEED_SHOW_PACK_HAS_UPDATED, true)


        /**
         * Shows nothing unless the flag is still true and the pack with pack.identifier is
         * reported installed. The callback and portal are assigned before show so that
         * onCreateView and onDismiss can read them.
         */
        fun show(context: Context, pack: StickerPack, fragmentManager: FragmentManager, portalPar: String, onDismiss: () -> Unit) {
            if (shouldShowDialog) {
                if (PackInstallChecker.isInstalled(context, pack.identifier)) {
                    val dialog = PackHasUpdatedDialog()
                    dialog.onDismissCallback = onDismiss
                    dialog.portal = portalPar
                    dialog.show(fragmentManager, "PackHasUpdatedDialog")
                }
            }
        }

        /**
         * Stores false, so every later show call returns without showing; nothing in this file
         * sets the flag back to true.
         */
        fun suppressDialog() {
            PreferenceStore.getInstance().putBoolean(KEY_NEED_SHOW_PACK_HAS_UPDATED, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Analytics.logEvent("PeltaRex_Update_Succ_Dlg_Show", AnalyticsParams.create(portal))
        // Removing the title and making the background transparent leaves only the composed
        // content visible.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    // The content's close action dismisses the fragment, which then runs onDismiss
                    // below.
                    PackHasUpdatedContent {
                        dismiss()
                    }
                }
            }
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Analytics.trackEvent("PeltaRex_Update_Succ_Dlg_Close")
        onDismissCallback?.invoke()
    }

    /**
     * Window attributes are applied here, once the dialog window exists, making it full width,
     * content height and centered. They are read, changed, then reassigned so the window picks up
     * the change.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            attributes = layoutParams
        }
    }


}
