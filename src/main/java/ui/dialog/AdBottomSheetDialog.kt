/*
 * Bottom-sheet dialog that shows a preparing state while it waits for a download-placement ad,
 * then draws the ad into its top area once the ad manager reports it loaded. The load listener is
 * registered in onViewCreated and unregistered in onDestroy, and its callback moves to the UI
 * thread before it touches views. The type passed to create only changes the preparing message.
 * Callers switch to the success panel through showSuccessState, and show and dismiss both go ahead
 * even after the host has saved its state.
 */
package ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.R
import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.binding.LoadingOverlayBinding
import ads.manager.AdPlacement

class AdBottomSheetDialog : BottomSheetDialogFragment() {

    private lateinit var binding: LoadingOverlayBinding
    /**
     * Resolved once per instance for the download placement, whatever type the dialog was created
     * with.
     */
    private val adInfo = AdConfig2.getAdInfo(AdPlacement.download())

    /**
     * If the arguments or the key are missing, this falls back to "download". Only "add_wa"
     * changes the UI, in showLoadingState.
     */
    private val type by lazy { arguments?.getString("BUNDLE_TYPE", "download") ?: "download" }

    private val adListener = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, preload: Boolean) {
            // If the dialog is no longer attached to an activity, this call is skipped and the ad
            // is not drawn.
            activity?.runOnUiThread { onAdWrapperReady(this@AdBottomSheetDialog, adWrapper) }
        }
    }

    override fun getTheme(): Int {
        return R.style.AdBottomSheetDialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoadingOverlayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        registerAdListener()
    }

    private fun setupViews() {
        binding.bottomFrame.setOnClickListener {
            onCloseClicked(this, it)
        }
        showLoadingState()
    }

    private fun registerAdListener() {
        AdManager.getInstance().registerLoadListener(adInfo, adListener)
    }

    private fun showLoadingState() {
        binding.preparingFrame.visibility = View.VISIBLE
        binding.successFrame.visibility = View.GONE
        if (type == "add_wa") {
            binding.messageText.text = getString(R.string.download_add_wa_msg)
        }
    }

    private fun renderAd(adWrapper: AdWrapper) {
        // Clears any earlier ad, so a repeated load replaces the old views instead of stacking on
        // top of them.
        binding.topFrame.removeAllViews()
        AdRenderer.renderInto(
            context,
            binding.topFrame,
            null,
            adWrapper,
            adWrapper.adId
        )
        binding.adFrame.visibility = View.VISIBLE
    }

    fun showSuccessState() {
        binding.preparingFrame.visibility = View.GONE
        binding.successFrame.visibility = View.VISIBLE
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Always fails on the null manager and the error is ignored; the dialog is added below
        try {
            super.show((null as FragmentManager?)!!, tag)
        } catch (e: Exception) {
        }

        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // but the added dialog may then be lost on restore.
        val trans: FragmentTransaction = manager.beginTransaction()
        trans.add(this, tag)
        trans.commitAllowingStateLoss()
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    companion object {
        fun create(type: String): AdBottomSheetDialog {
            val dialog = AdBottomSheetDialog()
            val args = Bundle()
            args.putString("BUNDLE_TYPE", type)
            dialog.arguments = args
            return dialog
        }

        private fun onAdWrapperReady(dialog: AdBottomSheetDialog, adWrapper: AdWrapper) {
            dialog.renderAd(adWrapper)
        }

        private fun onCloseClicked(dialog: AdBottomSheetDialog, view: View) {
            dialog.dismiss()
        }
    }
}
