/*
 * Shows a tip dialog whose pair of texts depends on a variant number and which runs a caller
 * callback on confirm. show creates it, stores the variant and callback, and displays it. When the
 * view is created, the binding is inflated and a show event is logged; onViewCreated then fills
 * the texts and wires the taps. The binding is cleared in onDestroyView, so it holds a value only
 * while a view exists.
 */
package app.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.binding.InfoRowBinding
import app.dialogs.BaseDialogFragment

class UnlockTipDialog : BaseDialogFragment() {
    private val tag = "AnimMakerExit"
    private var binding: InfoRowBinding? = null
    /**
     * 0 picks the first text pair; any other value picks the second.
     */
    private var variant = 0
    private var onConfirm: (() -> Unit)? = null

    private fun bindTexts() {
        if (this.variant == 0) {
            this.binding?.extraText?.setText(2131887245)
            this.binding?.footerText?.setText(2131887244)
        } else {
            this.binding?.extraText?.setText(2131887243)
            this.binding?.footerText?.setText(2131887242)
        }
        val headingText = this.binding?.headingText
        // headingText acts as cancel and bodyText as confirm.
        headingText?.setOnClickListener { view ->
            onCancelClick(view)
        }
        val bodyText = this.binding?.bodyText
        bodyText?.setOnClickListener { view ->
            onConfirmClick(view)
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // The dialog is dismissed first, then the callback runs; a null callback just closes the
        // dialog.
        dismiss()
        this.onConfirm?.invoke()
    }

    /**
     * Sends the cancel and confirm paths through dismissAllowingStateLoss, so a tap after the
     * state is saved does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    fun setOnConfirm(f: (() -> Unit)?) {
        this.onConfirm = f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.binding = InfoRowBinding.inflate(inflater, container, false)
        Analytics.logEvent("UnlockTip_Dlg_Show")
        return this.binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here; the safe calls in
        // bindTexts tolerate the null.
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.bindTexts()
    }

    companion object UnlockTipDialogCompanion {
        fun show(
            fragmentManager: FragmentManager,
            variant: Int,
            onConfirm: (() -> Unit)?
        ): UnlockTipDialog {
            val dialog = UnlockTipDialog()
            // Set before show so both are in place when onViewCreated runs bindTexts.
            dialog.variant = variant
            dialog.setOnConfirm(onConfirm)
            dialog.show(fragmentManager, "MoreMenuDeleteConfirm")
            return dialog
        }
    }
}
