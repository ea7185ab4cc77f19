/*
 * Confirm-to-quit dialog that can show a native ad. newInstance stores the panel-position flag in
 * the arguments, and onCreate reads it back. The caller passes the ad and callbacks through
 * setters before the view is created. onViewCreated then calls setupViews, which picks the texts
 * and right-panel action from the MainMode mode, optionally moves the confirm button first, and
 * renders the ad. Every button dismisses the dialog before doing its own action, so onDismissed
 * always fires.
 */
package app.dialogs2

import ads.manager.AdPlacement
import ads.model.AdWrapper
import app.R
import app.analytics2.Analytics
import app.ads2.AdRenderer
import app.binding.FramedRowBinding
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuitDialogFragment : DialogFragment() {

    private var _binding: FramedRowBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var onConfirm: (() -> Unit)? = null
    private var onSearch: (() -> Unit)? = null
    private var onDismissed: (() -> Unit)? = null
    private var ad: AdWrapper? = null

    private var inTopPanel = false
    /**
     * Read once, when the fragment object is constructed, not each time the view is created.
     */
    private val mode = MainMode.instance.mode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            inTopPanel = it.getBoolean(KEY_OPERATION_PANEL_IN_TOP, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set here, before the content is attached, because requestWindowFeature has to come
        // before the dialog's content.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        _binding = FramedRowBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called for every dismissal, including the dismiss() calls in the click handlers.
        onDismissed?.invoke()
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.let {
            val params = it.attributes
            // Applied in onResume, once the dialog window exists, so the dialog spans the full
            // width and wraps its height.
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            it.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches do not close the dialog; only its buttons do.
        dialog?.setCancelable(false)
        setupViews()
    }

    private fun setupViews() {
        binding.container.setOnClickListener(::onConfirmClicked)
        if (mode == MainMode.Mode.SEARCH) {
            binding.detailText.text = getString(R.string.dialog_quit_search_msg)
            binding.titleText.text = getString(R.string.create)
            binding.rightPanel.setOnClickListener(::onSearchQuitClicked)
        } else {
            binding.detailText.text = getString(R.string.dialog_quit_msg)
            binding.titleText.text = getString(R.string.quit)
            binding.rightPanel.setOnClickListener(::onToolQuitClicked)
        }
        if (inTopPanel) {
            binding.column.let {
                // Moves the second child to the front, for example [message, confirm] becomes
                // [confirm, message]; this needs at least two children.
                val btnConfirm = it.getChildAt(1)
                it.removeViewAt(1)
                it.addView(btnConfirm, 0)
            }
        }
        // Uses whatever setAd stored before the view was created; a null ad leaves the ad area
        // hidden.
        showAd(ad)
    }

    private fun onConfirmClicked(v: View) {
        dismiss()
        // The callback runs after dismiss() has been requested.
        onConfirm?.invoke()
    }

    private fun onSearchQuitClicked(v: View) {
        dismiss()
        Analytics.logEvent("Main_Quit_Search")
        ToolsMakerProcess.CREATOR.create().openSearch(activity, "QuitAD", null)
    }

    private fun onToolQuitClicked(v: View) {
        dismiss()
        Analytics.logEvent("Main_Quit_Tool_Click")
        // If the fragment is no longer attached to an activity, the gallery is not opened.
        activity?.run {
            ToolsMakerProcess.CREATOR.create().showGallery(supportFragmentManager, "QuitAD")
        }
    }

    private fun showAd(ad: AdWrapper?) {
        if (ad == null) return
        // Tied to the view lifecycle, so the block is cancelled if the view is destroyed before it
        // runs, and binding stays valid inside it.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            binding.adroot.let { frameLayout ->
                val adView = LayoutInflater.from(context)
                    .inflate(R.layout.ad_native_quit_mbf1, null)
                AdRenderer.renderInto(context, frameLayout, adView, ad, AdPlacement.quitAdPlacement())
            }
            // The left panel is shown and the icon hidden only when an ad is actually rendered.
            binding.leftPanel.visibility = View.VISIBLE
            binding.icon.visibility = View.GONE
        }
    }

    fun setAd(ad: AdWrapper?) {
        this.ad = ad
    }

    fun setOnCancel(callback: (() -> Unit)?) {
        onSearch = callback
    }

    fun setOnDismissed(callback: (() -> Unit)?) {
        onDismissed = callback
    }

    fun setOnConfirm(callback: (() -> Unit)?) {
        onConfirm = callback
    }

    companion object {
        private const val KEY_OPERATION_PANEL_IN_TOP = "operation_panel_in_top"

        /**
         * The flag travels in the arguments Bundle, so it is still there when the system recreates
         * the fragment.
         */
        fun newInstance(inTopPanel: Boolean): QuitDialogFragment {
            return QuitDialogFragment().apply {
                arguments = Bundle().also {
                    it.putBoolean(KEY_OPERATION_PANEL_IN_TOP, inTopPanel)
                }
            }
        }
    }
}
