/*
 * Shows a full-screen prompt before a permission request: its image, title, subtitle and confirm
 * text come from a config looked up by the permission type, and the user's choice is reported
 * through two optional callbacks. The companion's show builds the dialog, sets the type, shows it
 * and bumps a per-type counter in the preference store, which getDisplayCount reads back. The type
 * must be set before onViewCreated, and the callbacks must be set before a button is tapped. The
 * confirmed flag links the button handlers to onDismiss, so a dismissal that a button already
 * handled does not run the dismiss callback a second time.
 */
package app.permission.ui

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import app.permission.PermissionRequester
import app.permission.PermissionType
import app.permission.PermissionUtils
import app.storage.PreferenceStore
import databinding.PrePermissionDialogBinding
import log.Logger2

/**
 * Pre-permission prompt
 */
class PrePermissionDialog : AppCompatDialogFragment() {

    companion object PermissionDialogCompanion {

        fun getDisplayCount(type: PermissionType): Int {
            // The key is the prefix plus type.key, so each permission type keeps its own count; a
            // type that was never shown reads 0.
            return PreferenceStore.getInstance().getInt("PREFIX_DISPLAY_TIMES_" + type.key, 0)
        }

        fun show(fragmentManager: FragmentManager, type: PermissionType): PrePermissionDialog {
            val dialog = PrePermissionDialog()
            dialog.setPermissionType(type)
            dialog.show(fragmentManager, "PrePermission")
            // The stored count for this type goes up by one every time the dialog is shown.
            PreferenceStore.getInstance().increment("PREFIX_DISPLAY_TIMES_" + type.key)
            return dialog
        }
    }

    private var permissionType: PermissionType? = null
    private var binding: PrePermissionDialogBinding? = null
    private var dismissCallback: (() -> Unit)? = null
    private var confirmCallback: (() -> Unit)? = null
    /**
     * Both the confirm button and the later/cancel buttons set this, so it means "a button already
     * handled the outcome", not only "the user confirmed".
     */
    private var confirmed: Boolean = false

    fun setDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
    }

    fun setConfirmCallback(callback: (() -> Unit)?) {
        this.confirmCallback = callback
    }

    fun setPermissionType(type: PermissionType?) {
        permissionType = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.log("PerPermissionDlg", "permision type = " + permissionType?.name)

        binding = PrePermissionDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached only when no button handled the dismissal, such as a back press. The callback is
        // cleared afterwards, so this path runs it at most once.
        if (!confirmed) {
            this.dismissCallback?.invoke()
            this.dismissCallback = null
        }
    }

    override fun onStart() {
        super.onStart()
        // MATCH_PARENT both ways, so the window fills the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Colour 0 is fully transparent, so only the inflated layout's own background shows over
        // the dimmed screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var b: PrePermissionDialogBinding
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setDimAmount(0.4f)

        // No binding means no view was inflated, so there is nothing to fill.
        b = binding ?: return
        // With no type set, config is null and every view below gets a null text or image.
        val config = permissionType?.let { PermissionUtils.getResumeConfig(it) }

        PermissionRequester.imageDelegate?.load(b.imageView, config?.image)
        b.titleText.text = config?.title
        b.subtitleText.text = config?.subtitle
        b.confirmButton.text = config?.confirm_title

        b.confirmButton.setOnClickListener(::onConfirmClick)
        b.closeButton.setOnClickListener(::onCloseClick)

        // The later and cancel buttons share one handler, so both report a dismissal.
        listOf(b.laterButton, b.cancelButton).forEach { btn ->
            btn.setOnClickListener(::onDismissClick)
        }
    }

    private fun onConfirmClick(view: View) {
        this.confirmCallback?.invoke()
        this.confirmed = true
        // Allowing state loss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    private fun onCloseClick(view: View) {
    }

    private fun onDismissClick(view: View) {
        this.dismissCallback?.invoke()
        // Setting the flag here stops onDismiss from running the dismiss callback again after it
        // has just been run.
        this.confirmed = true
        dismissAllowingStateLoss()
    }
}
