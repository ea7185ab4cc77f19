/*
 * Shows a three-column grid of templates collected from AnitextViewModel, and tapping one logs an
 * event and opens ObteniaMakerActivity with that item's style and the maker process read from the
 * intent. The bottom ad is requested on each resume, and each Loaded state is drawn into the frame
 * at most once per timestamp. The most recently created instance is kept in a weak static
 * reference so finishExisting can close it from elsewhere.
 */
package com.bratelio.sticker.moudle.maker.obtenia

import app.base.BaseActivity
import app.ad.viewmodel.AdState
import app.ad.viewmodel.AdViewModel
import viewutil.ViewUtils
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.MainScreenBinding
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import sticker.ui.ClickableAdapter
import com.bratelio.sticker.utils.ItemSpacingFactory
import viewmodel.AnitextViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ObteniaListActivity : BaseActivity() {

    /**
     * Read in the adapter's click lambda, so it must be assigned in onCreate before the grid can
     * receive clicks.
     */
    private lateinit var makerProcess: ToolsMakerProcess

    private val binding by lazy { MainScreenBinding.inflate(layoutInflater) }
    private val adapter by lazy {
        ClickableAdapter { item ->
            Analytics.logEvent("Obtenia_Choose_Item_Click")
            ObteniaMakerActivity.start(this, item.style, makerProcess, "")
        }
    }
    private val viewModel: AnitextViewModel by viewModels()
    private val adsController = AdViewModel(AdConfig2.getAdInfo("tcb1"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // A missing "process" extra falls back to a new ToolsMakerProcess, so the lateinit field
        // is always initialized.
        makerProcess = intent.getParcelableExtra("process") ?: ToolsMakerProcess()
        val from = intent.getStringExtra("portal")

        setupViews()
        observeTemplates()
        observeAds()

        Analytics.logEventWithParams("Obtenia_Choose_Open", AnalyticsParams.fromPortal(from))

        // Weak, so the companion does not keep a destroyed activity in memory.
        activityRef = WeakReference(this)
    }

    override fun onPause() {
        super.onPause()
        adsController.removeListener()
    }

    override fun onResume() {
        super.onResume()
        // Paired with removeListener in onPause, so an ad is requested again on every return to
        // the foreground.
        adsController.loadAd()
    }

    private fun setupViews() {
        binding.recyclerView.addItemDecoration(ItemSpacingFactory.defaultSpacing())
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = adapter
        binding.thumbnail.setOnClickListener { finish() }
    }

    private fun observeTemplates() {
        lifecycleScope.launch {
            // If a newer value arrives while submitData is still running for the previous one,
            // collectLatest cancels the older call.
            viewModel.templates.collectLatest { adapter.submitData(it) }
        }
    }

    private fun observeAds() {
        lifecycleScope.launch {
            adsController.state.collect { state ->
                if (state is AdState.Loaded) {
                    val container = binding.frameLayout
                    // Visibility is switched on every Loaded state, including repeats that the
                    // timestamp check below skips.
                    ViewUtils.stopAnimations(binding.root)
                    binding.overlayFrame.isVisible = false
                    binding.frameLayout.isVisible = true
                    // The same ad request is rendered only once
                    if (container.tag == state.timestamp) return@collect
                    // The tag is set before rendering, so a second Loaded state with the same
                    // timestamp returns early and the ad view is not inflated again.
                    container.tag = state.timestamp
                    container.removeAllViews()
                    AdRenderer.renderInto(
                        this@ObteniaListActivity, container,
                        View.inflate(this@ObteniaListActivity, R.layout.ad_unified_bottom, null),
                        state.adWrapper, "tcb1"
                    )
                    adsController.client.put("adview", container)
                }
            }
        }
    }

    companion object {
        private var activityRef: WeakReference<ObteniaListActivity>? = null

        fun finishExisting() {
            // Launched on MainScope so finish runs on the main thread whatever thread calls this,
            // and the reference is cleared so a later call does nothing.
            MainScope().launch {
                activityRef?.get()?.finish()
                activityRef = null
            }
        }
    }
}
