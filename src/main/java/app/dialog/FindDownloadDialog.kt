/*
 * Shows a bottom sheet that explains where downloads can be found, with a message for packs or for
 * single stickers, and an action that opens the gallery. show puts the pack flag and the portal
 * into the arguments, logs the open event and adds the fragment. onCreateView reads the arguments
 * back, and onStart makes the sheet open at its full content height. The portal is passed on into
 * the gallery click event.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.binding.ContentRowBinding
import app.sticker2.PermissionChecker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import log.Logger

class FindDownloadDialog : BottomSheetDialogFragment() {

    /**
     * Read from the arguments in onCreateView, and may stay null, in which case the gallery event
     * sends an empty string.
     */
    private var portal: String? = null
    private lateinit var binding: ContentRowBinding

    override fun getTheme(): Int {
        return R.style.Dialog_bottom_translucent
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ContentRowBinding.inflate(inflater)
        portal = arguments?.getString("portal")

        // A missing arguments bundle and an is_pack of false both fall back to the sticker
        // message, so only true picks the pack text.
        val rs = arguments?.getBoolean("is_pack")
            ?.let { if(it) R.string.app_how_find_download_pack_message else R.string.app_how_find_download_sticker_message }
            ?: R.string.app_how_find_download_sticker_message

        val desc = resources.getString(rs)
        binding.labelFive.text = desc
        binding.divider.setOnClickListener { onViewClick(it) }
        binding.startIcon.setOnClickListener { onViewClick(it) }
        binding.labelOne.setOnClickListener { onViewClick(it) }

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        try {
            val dialog = dialog
            if (dialog is BottomSheetDialog) {
                // The sheet container is set to wrap its content, and the peek height is set only
                // in the posted call because the content's measured height is known only after
                // layout.
                dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
                    ?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view?.let { who ->
                    who.post { matchMeasuredHeight(who) }
                }
            }

        } catch (e: Exception) {
            // Failures are logged and swallowed, so the sheet still shows with its default height.
            Logger.error("FindDownloadDialogFragment", e)
        }
    }

    private fun onViewClick(view: View) {
        when(view.id) {
            R.id.cancel_btn, R.id.thanks -> {
                // dismissAllowingStateLoss avoids the exception that dismiss throws once the
                // host's state has been saved.
                dismissAllowingStateLoss()
            }
            R.id.next_button -> {
                onGalleryClicked()
            }
        }
    }

    private fun matchMeasuredHeight(who: View) {
        // The parent of the content view is the sheet container, whose CoordinatorLayout params
        // carry the BottomSheetBehavior.
        val layoutParams = (who.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as BottomSheetBehavior<*>?
        behavior!!.peekHeight = who.measuredHeight
    }

    private fun onGalleryClicked() {
        Analytics.trackEventWithParams(
            "HowfindDlg_Gallery",
            hashMapOf("portal" to (portal?:"")))

        PermissionChecker.openGallery()
        dismissAllowingStateLoss()
    }

    companion object {

        fun show(fragmentManager: FragmentManager, isPack: Boolean, portal: String) {
            val dialog = FindDownloadDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("is_pack", isPack)
                    putString("portal", portal)
                }
            }

            Analytics.trackEventWithParams(
                "HowfindDlg_Open",
                hashMapOf("portal" to portal))

            dialog.show(fragmentManager, "FindDownloadDialogFragment")
        }
    }
}
