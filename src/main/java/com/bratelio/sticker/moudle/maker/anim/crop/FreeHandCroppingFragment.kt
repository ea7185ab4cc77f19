/*
 * Lets the user cut a subject out of a source bitmap held by an activity-scoped view model, either
 * by hand on a crop view in lasso or eraser mode or by an automatic segmentation from the
 * repository. The automatic crop can be limited by a usage count and fall back to a reward flow.
 * Every crop result goes through openCropResult, which adds a white stroke on the IO dispatcher,
 * writes a webp file and opens a FreeHandResultSheet with its Uri. The Next button instead saves
 * the crop view's transformed bitmap to a timestamped file and opens the same sheet. A banner ad
 * listener is registered with auto refresh in onResume and removed in onPause. A loading overlay
 * covers each background save or segmentation.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

import freehand.FreeHandMode
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import databinding.FragmentFreeHandCroppingBinding
import app.extensions.dpToPx
import app.extensions.setOnInsetsApplied
import app.extensions.viewBinding
import app.tools.ToolsAdMaker
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import imaging.StrokeUtils
import com.dratetia.textsticker.R
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.DialogShowHelper
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import base.BaseFragment
import ads.listener.AdListener2
import ui.flowlifecycle.collectWithLifecycle
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.singleOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FreeHandCroppingFragment : BaseFragment() {

    /**
     * Bound to the fragment's view, so it can only be read between onViewCreated and
     * onDestroyView.
     */
    private val binding by viewBinding(FragmentFreeHandCroppingBinding::bind)
    /**
     * Reset when a view is created and set when it is destroyed; it is handed to the stroke step
     * in openCropResult, which can read it while the view goes away.
     */
    private val isDestroyed = AtomicBoolean(false)
    private val viewModel: FreeHandCropViewModel by activityViewModels()
    /**
     * Looked up once at construction under the same "smb1" key that showAdView passes to
     * AdRenderer.
     */
    private val smbAdInfo = AdConfig2.getAdInfo("smb1")

    /**
     * A single instance is kept so that the register and unregister calls name the same listener.
     */
    private val adListener = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
            super.onAdLoaded(adInfo, adWrapper, isCache)
            onAdLoaded(adWrapper)
        }

        override fun onAdLoadFailed(adInfo: AdInfo, isCache: Boolean, e: AdLoadException) {
            super.onAdLoadFailed(adInfo, isCache, e)
            // Failures served from cache are ignored; only a fresh load failure schedules another
            // auto refresh, with 2000 as the first argument where registerAd passes 0.
            if (isCache) {
                return
            }
            AdManager.getInstance()
                .autoRefresh(adInfo, 2000, AdConfig2.getAdRefreshInterval())
        }
    }

    @SuppressLint("InflateParams")
    fun onAdLoaded(adWrapper: AdWrapper) {
        // Posting to the root view defers rendering to the main thread's queue, whatever thread
        // the listener is called on.
        binding.root.post {
            showAdView(adWrapper)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isDestroyed.set(false)
        return inflater.inflate(R.layout.sticker_editor, container, false)
    }

    override fun onDestroyView() {
        // The listener is removed here as well as in onPause, so both teardown paths drop it.
        isDestroyed.set(true)
        super.onDestroyView()
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    override fun onPause() {
        super.onPause()
        // Together with onResume this limits ad listening and refreshing to the time the fragment
        // is resumed.
        unregisterAd()
    }

    override fun onResume() {
        super.onResume()
        registerAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status bar and navigation bar insets become top and bottom padding, so the content
        // clears both bars.
        binding.root.setOnInsetsApplied(::applyWindowInsets)
        setupListeners()
        setupInitialBitmap()

        ToolsAdMaker.TOOLS_PRELOADER.preload()
        viewModel.cropType.preload()
    }

    private fun applyWindowInsets(root: View, windowInsets: WindowInsetsCompat) {
        val insetsTop = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val insetsBottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        binding.root.updatePadding(top = insetsTop, bottom = insetsBottom)
    }

    private fun setupInitialBitmap() {
        // The source goes to the crop view; if the repository already holds a result, the result
        // sheet is opened again straight away.
        viewModel.repository.sourceBitmap?.let { originalBitmap ->
            binding.cropView.setSourceBitmap(originalBitmap)
        }

        viewModel.repository.resultBitmap?.let {
            openCropResult(it)
        }

        // Each event from the view model turns off the crop view's active mode, and collection
        // follows the fragment's lifecycle.
        viewModel.events.collectWithLifecycle(this) {
            binding.cropView.disableMode()
        }

        // Without a source bitmap the steps above were skipped by their null checks, and the
        // screen closes with a toast.
        if (viewModel.repository.sourceBitmap == null) {
            ToastUtils.showShortToast(AppContext.getContext(), "Oops,something wrong")
            activity?.finish()
        }
    }

    private fun setupListeners() = with(binding) {
        closeButton.setOnClickListener(::onCloseClicked)
        nextButton.setOnClickListener(::onNextClicked)
        aiCropButton.setOnClickListener(::onAiCropClicked)
        lassoButton.setOnClickListener(::onLassoClick)
        rectangleButton.setOnClickListener(::onRectangleClick)

        cropView.resultBitmapChangeListener = ::onResultBitmapChanged
        cropView.modeChangeListener = ::onModeChanged

        // The counter is shown only for a limited crop type; updateRewardView returns early while
        // the container is hidden.
        if (viewModel.cropType.hasLimit()) {
            aiCropRewardContainer.isVisible = true
            updateRewardView()
        }
    }

    private fun onCloseClicked(v: View) {
        requireActivity().finish()
    }

    private fun onNextClicked(v: View) {
        Analytics.logEvent("SimpleMaker_Next_Click")
        saveAndNavigate()
    }

    private fun onAiCropClicked(v: View) {
        Analytics.logEvent("SimpleMaker_AICrop_Click")
        // For a limited type, an exhausted count starts the reward flow, where the crop runs only
        // through the callback; otherwise one use is consumed, the counter is refreshed and the
        // crop runs.
        if (viewModel.cropType.hasLimit()) {
            if (viewModel.cropType.isExhausted()) {
                viewModel.cropType.showOrLoad(activity, parentFragmentManager) { isReward: Boolean, show: Boolean ->
                    onAiCropRewardResult(isReward, show)
                }
                return
            }

            viewModel.cropType.tryConsume()
            updateRewardView()
            applyAiCrop()
            return
        }

        applyAiCrop()
    }

    /**
     * The crop runs whenever the second callback flag is true, whatever the first flag holds.
     */
    private fun onAiCropRewardResult(isRewarded: Boolean, dismissed: Boolean) {
        if (dismissed) {
            applyAiCrop()
        }
    }

    private fun onLassoClick(view: View) {
        Analytics.logEvent("SimpleMaker_Lasso_Click")
        binding.cropView.toggleLassoMode()
    }

    private fun onRectangleClick(view: View) {
        Analytics.logEvent("SimpleMaker_Rectangle_Click")
        binding.cropView.toggleEraserMode()
    }

    private fun onResultBitmapChanged(bitmap: Bitmap) {
        openCropResult(bitmap)
    }

    /**
     * The selected state of the buttons mirrors the crop view's mode; any other mode clears both
     * buttons.
     */
    private fun onModeChanged(mode: FreeHandMode) {
        with(binding) {
            lassoButton.isSelected = mode == FreeHandMode.LASSO
            rectangleButton.isSelected = mode == FreeHandMode.ERASER
        }
    }

    private fun saveAndNavigate() {
        // Main.immediate runs the start of the coroutine at once when already on the main thread,
        // so the overlay appears before the save begins.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            binding.loadingLayout.isVisible = true

            // Read on the main thread before the switch to IO.
            val output = binding.cropView.getTransformedBitmap()

            val uri = withContext(Dispatchers.IO) {
                val filePath =
                    FileUtils.externalPath + File.separator + "free_crop"
                FileUtils.makeDirs(filePath)
                // A timestamp name gives each Next tap a new file; deleteOnExit only asks for
                // removal when the JVM exits.
                val file = File("$filePath${File.separator}${System.currentTimeMillis()}.webp")
                file.deleteOnExit()
                if (BitmapUtils.saveBitmap(output, file.absolutePath)) {
                    Uri.fromFile(file)
                } else {
                    null
                }
            }

            binding.loadingLayout.isVisible = false

            if (uri != null) {
                DialogShowHelper.showDialogIfAbsent(
                    FreeHandResultSheet.Launcher.newInstance(
                        uri
                    ),
                    FreeHandResultSheet::class.java,
                    childFragmentManager,
                    false
                )
            } else {
                ToastUtils.showShortToast(AppContext.getContext(), "Oops,something wrong")
            }
        }
    }


    companion object {}

    private fun registerAd() {
        AdManager.getInstance().registerLoadListener(smbAdInfo, adListener)
        AdManager.getInstance()
            .autoRefresh(smbAdInfo, 0, AdConfig2.getAdRefreshInterval())
    }

    @SuppressLint("InflateParams")
    private fun showAdView(adWrapper: AdWrapper) {
        // The placeholder and loading views are hidden before the rendered ad takes their place.
        binding.adDefaultView.isVisible = false
        binding.adLoadingView.isVisible = false
        val adView = View.inflate(activity, R.layout.ad_smb2, null)
        AdRenderer.renderInto(activity, binding.adContainer, adView, adWrapper, "smb1")
        binding.adContainer.visibility = View.VISIBLE
        binding.adFrame.visibility = View.VISIBLE
    }

    private fun unregisterAd() {
        AdManager.getInstance().unregisterLoadListener(adListener)
        // Stopping auto refresh keeps the ad from reloading while paused.
        AdManager.getInstance().stopAutoRefresh(smbAdInfo)
    }


    private fun openCropResult(bitmap: Bitmap) {
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            binding.loadingLayout.isVisible = true
            val uri = withContext(Dispatchers.IO) {
                // white stroke around the cropped subject
                val processed = StrokeUtils.addStroke(isDestroyed, bitmap, -1, 5f.dpToPx())

                val filePath =
                    FileUtils.externalPath + File.separator + "free_crop"
                FileUtils.makeDirs(filePath)
                // A fixed name means each new result overwrites the previous file.
                val file =
                    File("$filePath${File.separator}free_hand_crop.webp")
                file.deleteOnExit()
                if (BitmapUtils.saveBitmap(processed, file.absolutePath)) {
                    Uri.fromFile(file)
                } else {
                    null
                }
            }
            binding.loadingLayout.isVisible = false

            if (uri != null) {
                DialogShowHelper.showDialogIfAbsent(
                    FreeHandResultSheet.Launcher
                        .newInstance(uri),
                    FreeHandResultSheet::class.java,
                    childFragmentManager,
                    true
                )
            } else {
                ToastUtils.showShortToast(AppContext.getContext(), "Oops,something wrong")
            }
        }
    }


    private fun updateRewardView() {
        // A hidden container means the crop type has no limit, so there is no counter to update.
        if (binding.aiCropRewardContainer.isVisible.not()) {
            return
        }

        if (viewModel.cropType.isExhausted()) {
            binding.aiCropRewardIcon.isVisible = true
            binding.aiCropFreeCount.isVisible = false
        } else {
            binding.aiCropRewardIcon.isVisible = false
            binding.aiCropFreeCount.isVisible = true
            // Shows the remaining uses, so maxCount 3 with usageCount 1 reads "Free:2".
            binding.aiCropFreeCount.text = "Free:" + (viewModel.cropType.maxCount - viewModel.cropType
                .usageCount)
        }
    }

    private fun applyAiCrop() {
        lifecycleScope.launch {
            val repository = viewModel.repository
            val existingResult = repository.resultBitmap
            // A result already in the repository is reopened instead of segmenting again.
            if (existingResult != null) {
                openCropResult(existingResult)
                return@launch
            }

            binding.loadingLayout.isVisible = true
            val result = withContext(Dispatchers.IO) {
                // Flow.singleOrNull gives null when the flow emits nothing or more than one value,
                // and both cases end in the error toast below.
                repository.segmentSubjects().singleOrNull()
            }
            binding.loadingLayout.isVisible = false

            if (result == null) {
                ToastUtils.showShortToast(AppContext.getContext(), "Oops,something wrong")
            } else {
                openCropResult(result)
            }
        }
    }
}
