/*
 * Shows a dialog that asks the user to confirm or cancel deleting a bookmark, and logs analytics
 * for its opening and for each choice. onCreateView inflates the binding, onViewCreated wires the
 * clicks, and onDestroyView drops the binding. Either click logs one click event tagged with the
 * choice, dismisses the dialog, then runs the matching callback if one is set.
 */
package app.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import app.analytics2.Analytics
import app.binding.CardDetailBinding
import events.EventParams

class BookmarkDeleteDialog() : AppCompatDialogFragment() {
    companion object {
        fun newInstance(): BookmarkDeleteDialog = BookmarkDeleteDialog()
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so every access uses a safe call.
     */
    private var binding: CardDetailBinding? = null
    private var deleteCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    override fun getTheme(): Int {
        return 2131951636
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CardDetailBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Passing null clears the listener, so confirming then only logs and dismisses.
     */
    fun setOnDeleteListener(callback: (() -> Unit)?) {
        deleteCallback = callback
    }

    private fun setupClickListeners() {
        // Runs on each view creation, so a recreated view logs the open event again.
        Analytics.logEvent("BookmarkDetail_DeleteDlg_Open")
        binding?.apply {
            // First button confirms the deletion, the second one cancels it
            dateText.setOnClickListener {
                onDeleteClick(it)
            }
            nameText.setOnClickListener {
                onCancelClick(it)
            }
        }
    }

    private fun onDeleteClick(view: View) {
        val params = EventParams().withPortal("Delete")
        Analytics.logEventWithParams("BookmarkDetail_DeleteDlg_Click", params)
        // Dismissal starts before the callback runs, so the callback sees the dialog already
        // closing.
        dismiss()
        deleteCallback?.invoke()
    }

    private fun onCancelClick(view: View) {
        val params = EventParams().withPortal("Cancel")
        Analytics.logEventWithParams("BookmarkDetail_DeleteDlg_Click", params)
        dismiss()
        cancelCallback?.invoke()
    }
}
