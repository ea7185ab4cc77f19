/*
 * Shows the editor's done panel and ties the Done button to an interstitial-style ad flow before
 * publishing. The ad is preloaded when the view is created and again after each ad is shown.
 * Tapping Done renders a cached ad at once, or else requests one and renders it in onAdLoaded.
 * When the shown ad reports event 6, the canvas bitmap is saved and AvatarPublishActivity opens.
 * The close button only removes the panel.
 */
package com.bratelio.avatar.ui.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.avatar.editor.EditorViewModel
import app.binding.LinearImageBinding
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads.listener.AdListener2
import ads.manager.AdPlacement
import app.analytics2.Analytics
import kotlinx.coroutines.launch

class DonePanelFragment : Fragment() {

    companion object {}

    private lateinit var binding: LinearImageBinding

    /**
     * Scoped to the host activity, so this is the same EditorViewModel instance the other editor
     * fragments use.
     */
    private val viewModel: EditorViewModel by activityViewModels()

    /**
     * Resolved once per fragment instance; the same AdInfo is used for preloading, the cache
     * lookup and loading.
     */
    private val adInfo: AdInfo =
        AdConfig2.getAdInfo(AdPlacement.donePanelPlacement())

    private val adListener =object : AdListener2 {
        override fun onAdShown(adWrapper: AdWrapper) {
            // Refills the cache after each shown ad so the next Done tap can find one ready.
            AdManager.getInstance().preloadAds(adInfo)
        }

        override fun onAdLoaded(
            adInfo: AdInfo,
            adWrapper: AdWrapper,
            fromCache: Boolean
        ) {
            // Callbacks arriving after the fragment is detached find no activity and are dropped.
            val act = activity ?: return
            act.runOnUiThread {
                AdRenderer.render(
                    activity,
                    adWrapper,
                    adInfo.getPid()
                )
            }
        }

        override fun onAdEvent(
            adWrapper: AdWrapper,
            event: Int,
            extra: Map<Any?, Any?>?
        ) {
            val act = activity ?: return
            act.runOnUiThread {
                // Event 6 moves on to publishing.
                when (event) {
                    6 ->
                        publishAvatar()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logEvent("Avatar", "Editor_DonePanel_Show")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LinearImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.iconView.setOnClickListener(::onCloseClick)
        binding.contentLayout.setOnClickListener(::onDoneClick)
        // Preloading here gives the ad time to be cached before the user taps Done.
        requestAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // AdManager is reached through getInstance(), so unregistering here stops it from calling
        // back into a destroyed fragment.
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    private fun onCloseClick(view: View) {
        Analytics.logEvent("Avatar", "Editor_DonePanel_Close_Click")
        closePanel()
    }

    private fun onDoneClick(view: View) {
        Analytics.logEvent("Avatar", "Editor_DonePanel_Done_Click")
        showAdThenPublish()
    }

    /**
     * Removes this panel from [AvatarEditorActivity].
     */
    private fun closePanel() {
        // If the host is not AvatarEditorActivity, nothing is removed.
        val editorActivity = activity as? AvatarEditorActivity ?: return
        editorActivity.removeFragment("DonePanelFragment")
    }

    private fun requestAd() {
        AdManager.getInstance().preloadAds(adInfo)
    }

    private fun showAdThenPublish() {
        // Clears any earlier registration before the listener is attached again on either path
        // below.
        AdManager.getInstance().unregisterLoadListener(adListener)
        val adWrapper = AdManager.getInstance().loadAdFromCache(adInfo, true)
        // A cached ad is rendered directly. Registering the listener still lets onAdShown and
        // onAdEvent reach this fragment.
        if (adWrapper != null) {
            AdManager.getInstance().registerLoadListener(adInfo, adListener)
            AdRenderer.render(activity, adWrapper, adInfo.getPid())
            return
        }
        AdManager.getInstance().loadAdWithCallback(adInfo, adListener)
    }

    /**
     * Saves the editor's current bitmap and opens [AvatarPublishActivity] with it.
     *
     * Nothing is opened when the editor has no bitmap.
     */
    private fun publishAvatar() {
        // Unregistering first keeps later ad events from starting a second publish.
        AdManager.getInstance().unregisterLoadListener(adListener)
        val editorActivity = activity as? AvatarEditorActivity ?: return
        val bitmap = editorActivity.captureCanvasBitmap() ?: return

        // lifecycleScope is cancelled when the fragment is destroyed, which ties this coroutine to
        // the fragment's lifetime.
        lifecycleScope.launch {
            val cacheUri = AvatarEditorActivity.saveBitmapToCache(bitmap)

            val primaryId = viewModel.getPrimaryComponentId()

            // Start AvatarPublishActivity.
            AvatarPublishActivity.start(
                requireContext(),
                cacheUri,
                primaryId,
            )
        }
    }
}
