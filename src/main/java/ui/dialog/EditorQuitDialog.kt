/*
 * Confirmation dialog for leaving the avatar editor, with close, quit and continue buttons that
 * each log their own analytics event and dismiss the dialog. Only quit also calls the listener set
 * through setOnQuitListener.
 */
package ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.ButtonPanelBinding
import app.analytics2.Analytics

class EditorQuitDialog : DialogFragment() {

    private var onQuitConfirmed: ((EditorQuitDialog) -> Unit)? = null
    private lateinit var binding: ButtonPanelBinding

    fun setOnQuitListener(listener: ((EditorQuitDialog) -> Unit)?) {
        onQuitConfirmed = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged once per fragment creation, before any view exists.
        Analytics.logEvent("Avatar", "Editor_Quit_Show")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ButtonPanelBinding.inflate(inflater, container, false)
        // Color 0 is fully transparent, so only the inflated layout shows and the default dialog
        // background does not.
        dialog?.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.button.setOnClickListener { onCloseClick(this, it) }
        binding.rightFrame.setOnClickListener { onQuitClick(this, it) }
        binding.leftFrame.setOnClickListener { onContinueClick(this, it) }
    }

    companion object {
        private fun onCloseClick(dialog: EditorQuitDialog, view: View) {
            Analytics.logEvent("Avatar", "Editor_Quit_Close_Click")
            dialog.dismiss()
        }

        private fun onQuitClick(dialog: EditorQuitDialog, view: View) {
            Analytics.logEvent("Avatar", "Editor_Quit_Quit_Click")
            // The listener runs before dismiss, while the dialog is still showing. With no
            // listener set, quit just dismisses like the other buttons.
            dialog.onQuitConfirmed?.invoke(dialog)
            dialog.dismiss()
        }

        private fun onContinueClick(dialog: EditorQuitDialog, view: View) {
            Analytics.logEvent("Avatar", "Editor_Quit_Continue_Click")
            dialog.dismiss()
        }
    }
}
