/*
 * Shows a bottom sheet with a title label and one action button whose tap runs a callback supplied
 * by the caller, while a tap on the content frame closes the sheet. The title is read from the
 * "title" argument in onCreate and bound in onViewCreated. The view binding lives only from
 * onCreateView to onDestroyView.
 */
package app.sticker.list

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.R
import app.extensions.isDisplayed
import app.binding.CardButtonBinding2

class TitleBottomSheetDialog : BottomSheetDialogFragment() {

    private var title: String? = null
    private var binding: CardButtonBinding2? = null
    /**
     * The callback is held in a plain field rather than the arguments bundle, so a sheet
     * re-created by the system has no callback until setActionCallback is called again.
     */
    private var actionCallback: (() -> Unit)? = null

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    fun setActionCallback(callback: (() -> Unit)?) {
        actionCallback = callback
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            // Any exception from this extra dismiss, made after the base dismiss handling, is
            // caught and ignored.
            dismissAllowingStateLoss()
        } catch (e: Throwable) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments

        if (arg != null) {
            title = arg.getString("title")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CardButtonBinding2.inflate(
            inflater, container, false
        )
        return binding?.root
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun bindViews() {
        binding?.let {
            it.actionButton.setOnClickListener {
                onActionClicked(it)
            }
            it.labelText.text = title ?: ""
            it.contentFrame.setOnClickListener {
                onCloseClicked(it)
            }
        }
    }

    private fun onActionClicked(view: View) {
        // Taps are ignored unless isDisplayed reports true for the button.
        if (!isDisplayed(view)) {
            return
        }
        actionCallback?.invoke()
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }
}
