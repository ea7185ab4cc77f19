/*
 * Shows a full-screen dialog that previews the image passed under the "image" argument and lets
 * the user either close it or start a UCrop crop from the host activity. When a crop result
 * reaches onActivityResult, a successful output URI goes to the maker process with share labels.
 * Any crop result, whether it succeeded or not, dismisses the dialog. Analytics events are logged
 * at each step: show, close, edit, crop open and crop complete.
 */
package app.share3

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.CardItemBinding6
import app.dialogs.BaseDialogFragment
import com.bumptech.glide.Glide
import com.yalantis.ucrop.UCrop
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.CropUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ShareDialogFragment : BaseDialogFragment() {

    private var binding: CardItemBinding6? = null
    /**
     * One process per fragment instance, tagged with the "NGallery" source; it is only used when a
     * crop succeeds.
     */
    private val process = ToolsMakerProcess.CREATOR.create().apply {
        setSource("NGallery")
    }
    /**
     * Non-null view of the binding, valid only between onCreateView and onDestroy; reading it
     * outside that window throws.
     */
    private val _binding get() = binding!!

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the success code and the crop request code are required, so a cancelled crop or an
        // unrelated request never opens the maker.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Analytics.logEvent("NGallery_Cut_Complate")
            if (data != null) {
                val uri = UCrop.getOutput(data)
                if (uri != null) {
                    val activity = activity
                    // The fragment can be detached by the time the result arrives, so the cropped
                    // path is only forwarded when an activity is still attached.
                    if (activity != null) {
                        process.openPath(activity, this, uri.toString(), "share", "Share")
                    }
                }
            }
        }
        // Dismissal uses the request code alone, so a cancelled or failed crop also closes the
        // dialog; the state-loss variant tolerates results that arrive after state was saved.
        if (requestCode == UCrop.REQUEST_CROP) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.LightThemeFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and not attached to the container, so
        // the dialog supplies the window.
        binding = CardItemBinding6.inflate(layoutInflater)
        return _binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("MainShare_Dlg_Show")
        _binding.cover.setOnClickListener(::onCloseClick)
        // Without an image argument, only the close listener above is set: there is no preview and
        // edit does nothing.
        val uri = arguments?.getParcelable<Uri>("image") ?: return
        // Disk and memory caches are skipped so that a URI whose content has changed is read fresh
        // instead of served stale.
        Glide.with(this)
            .load(uri)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(_binding.badge)
        _binding.title.setOnClickListener { view ->
            onEditClick(uri, view)
        }
    }

    private fun onCloseClick(view: View) {
        Analytics.logEvent("MainShare_Dlg_Close_Click")
        dismissAllowingStateLoss()
    }

    private fun onEditClick(uri: Uri, view: View) {
        Analytics.logEvent("MainShare_Dlg_Edit_Click")
        // If createCrop returns null, no crop starts, yet the two open events below are still
        // logged.
        CropUtils.createCrop(uri)?.start(requireActivity())
        Analytics.logEventWithParams("Tool_Open", AnalyticsParams.of("Ngallery"))
        Analytics.logEventWithMap("NGallery_Cut_Open", hashMapOf("portal" to "Share"))
    }
}
