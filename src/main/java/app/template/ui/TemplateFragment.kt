/*
 * Shows templates in a two-column paged grid whose swipe spinner follows the adapter's refresh
 * state. Each tap stores the template, bumps a click counter that all instances share through the
 * companion object, and reads remote config to decide whether a cached ad runs first. If an ad
 * runs, the editor opens from the ad listener's callbacks; otherwise it opens at once. openEditor
 * unregisters that listener each time it runs.
 */
package app.template.ui

import ads.manager.AdManager
import ads.model.AdWrapper
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import databinding.SwipeRecyclerBinding
import app.config2.RemoteConfigLoader
import com.bratelio.avatar.data.Template
import com.bratelio.avatar.ui.editor.AvatarEditorActivity
import androidx.paging.LoadState
import ads.listener.AdListener2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.Logger
import org.json.JSONObject
import base.BaseFragment
import ads.manager.AdPlacement
import app.analytics2.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class TemplateFragment : BaseFragment() {
    private var selectedTemplate: Template? = null
    private lateinit var binding: SwipeRecyclerBinding
    private val viewModel: TemplateViewModel by viewModels()
    private lateinit var templateAdapter: TemplateListAdapter

    /**
     * Editor placement info, resolved once at construction and used for preloading, cache lookup
     * and listener registration.
     */
    private val adScope = AdConfig2.getAdInfo(AdPlacement.getEditorAdPlacement())
    companion object {
        // It lives in the companion, so the count keeps climbing across fragment instances for as
        // long as the process runs.
        private var openEditorCount =   0
    }
    private val adListener: AdListener2 = object : AdListener2 {
        override fun onAdClosed(adWrapper: AdWrapper) {
            // Preloads the next ad for the same placement before the editor opens, so a later
            // qualifying tap can find one in the cache.
            AdManager.getInstance().preloadAds(adScope)
            openEditor()
        }

        override fun onAdEvent(adWrapper: AdWrapper, event: Int, extras: MutableMap<Any?, Any?>) {
            // If the fragment is detached, activity is null and the event is dropped without
            // opening the editor.
            activity?.runOnUiThread {
                // on event 9 the editor opens without the ad
                if (event == 9) {
                    openEditor()
                }
            }
        }
    }
    private fun setupRecyclerView() {
        templateAdapter = TemplateListAdapter { template ->
            onTemplateClick(template)
        }

        binding.recyclerView.layoutManager = GridLayoutManager(
            binding.recyclerView.context, 2
        )
        binding.recyclerView.adapter = templateAdapter

        // A refresh makes the pager build a new loader that starts again from the first page.
        binding.swipeRefresh.setOnRefreshListener {
            templateAdapter.refresh()
        }
    }

    private fun onTemplateClick(template: Template) {
        this.selectedTemplate = template
        Analytics.logEvent("Avatar", "Template_Item_Click")
        // The counter goes up before the config is read, so the first tap is count 1.
        openEditorCount++

        var start = 0
        var interval = 0
        try {

            val avatarAdConfig = JSONObject(RemoteConfigLoader.getInstance().avatarAdConfig)
            val openEditorObj = avatarAdConfig.getJSONObject("editor_open")
            start = openEditorObj.getInt("start")
            interval = openEditorObj.getInt("interval")
        } catch (_: Exception) {
            // Any parse failure ends with interval 0, which blocks the ad even if start was
            // already read.
            interval = 0
        }

        // an ad is shown on the start-th click and then every interval clicks
        val shouldShowAd = if (start > 0) {
            if (openEditorCount >= start) {
                // With start 3 and interval 2, counts 3, 5 and 7 leave remainder 0 and show an ad,
                // while count 4 leaves 1 and does not. With interval 0 no ad is shown, not even at
                // start.
                interval > 0 && (openEditorCount - start) % interval == 0
            } else {
                false
            }
        } else {
            false
        }

        Logger.debug(
            "TemplateFragment",
            "openEditorCounter: $openEditorCount, start: $start, interval: $interval, shouldShowAd: $shouldShowAd"
        )
        if (shouldShowAd) {
            // Cleared before the lookup so that no listener from an earlier ad stays attached.
            AdManager.getInstance().unregisterLoadListener(adListener)
            val adWrapper = AdManager.getInstance().loadAdFromCache(adScope, true)
            if (adWrapper != null) {
                AdManager.getInstance().registerLoadListener(adScope, adListener)
                AdRenderer.render(requireActivity(), adWrapper, adWrapper.pid)
            } else {
                // With no cached ad the count is rolled back, so a tap at count 3 drops to 2 and
                // the next tap tries count 3 again.
                openEditorCount--
                openEditor()
            }
            return
        }
        openEditor()
    }

    private fun openEditor() {
        AdManager.getInstance().unregisterLoadListener(adListener)
        selectedTemplate?.let { template ->
            AvatarEditorActivity.startAvatarEditor(requireContext(), template.id, "template_list")
        }
    }

    private fun loadAds() {
        val placementKey = AdPlacement.getFeedAdPlacement()
        // This local value shadows the field, so the editor placement is reached through
        // this.adScope.
        val adScope = AdConfig2.getAdInfo(placementKey)
        AdManager.getInstance().preloadAds(adScope)
        AdManager.getInstance().preloadAds(this.adScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SwipeRecyclerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, refilling both the feed and the editor ad caches.
        loadAds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.templates.collectLatest { pagingData ->
                templateAdapter.submitData(pagingData)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Only the refresh state drives the spinner, so appended pages load without it.
            templateAdapter.loadStateFlow.collect { loadStates ->
                binding.swipeRefresh.isRefreshing = loadStates.refresh is LoadState.Loading
            }
        }
    }
}
