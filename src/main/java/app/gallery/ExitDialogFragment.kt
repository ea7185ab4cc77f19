/*
 * Shows a two-button confirmation dialog. The companion show() creates it and displays it under a
 * fixed tag. The view binding is inflated in onCreateView and released in onDestroyView, and
 * onViewCreated wires both buttons and records a show event. Either button records a click event
 * naming its choice and then dismisses, but only the discard button goes on to invoke the callback
 * set through setOnDiscard.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.dialogs.BaseDialogFragment
import app.binding.ItemInfoBinding

class ExitDialogFragment : BaseDialogFragment() {

    private val tag = "AnimMakerExit"

    private var binding: ItemInfoBinding? = null
    private var onDiscard: (() -> Unit)? = null

    fun setOnDiscard(listener: (() -> Unit)?) {
        onDiscard = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun dismiss() {
        // Dismissing while allowing state loss lets a button tap close the dialog even after the
        // host has saved its instance state, at the cost of that dismissal not being recorded in
        // the saved state.
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ItemInfoBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        Analytics.track("DIYMaker_Back_Dlg_Show")
    }

    private fun bindClickListeners(){
        binding?.btnCancel?.setOnClickListener { handleCancelClick(it) }
        binding?.btnDiscard?.setOnClickListener { handleDiscardClick(it) }
    }

    private fun handleCancelClick(view: View) {
        Analytics.trackWithParams("DIYMaker_Back_Dlg_Btn_Click", hashMapOf("portal" to "Cancel"))
        dismiss()
    }

    private fun handleDiscardClick(view: View) {
        Analytics.trackWithParams("DIYMaker_Back_Dlg_Btn_Click", hashMapOf("portal" to "Discard"))
        dismiss()
        // The callback runs after dismiss() has been requested; with no listener set, discard
        // differs from cancel only in the logged portal value.
        onDiscard?.invoke()
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager): ExitDialogFragment {
            val fragment = ExitDialogFragment()
            fragment.show(fragmentManager, "AnimMakerExit")
            return fragment
        }
    }
}
