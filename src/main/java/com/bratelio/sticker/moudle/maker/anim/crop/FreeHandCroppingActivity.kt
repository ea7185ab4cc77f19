/*
 * Hosts the free-hand crop screen. launch packs the media Uri, process, classification and portal
 * into extras through CropRepository, and onCreate hands those extras to FreeHandCropViewModel.
 * The view model's state flow then decides whether the loading view or the fragment container is
 * visible. On Ready, FreeHandCroppingFragment is added to the container once, and an Error either
 * finishes the activity or shows a debug toast. A process-wide flag set through setFinishFlag lets
 * callers close this activity the next time it returns to the foreground.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import app.binding.FrameLoadingBinding
import app.config2.RemoteConfigLoader
import app.extensions.getFragmentStore
import app.fragment.FragmentLauncher
import app.lifecycle.ActivityBase
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.DebugToast
import core.AppContext
import ui.flowlifecycle.collectWithLifecycle

class FreeHandCroppingActivity : ActivityBase() {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance for the life of the process
         * and is not saved with instance state.
         */
        private var finishRequested = false

        fun setFinishFlag(isFinish: Boolean) {
            finishRequested = isFinish
        }

        fun launch(
            context: Context,
            mediaUri: Uri,
            process: ToolsMakerProcess,
            classification: String,
            portal: String
        ) {
            context.startActivity(Intent(context, FreeHandCroppingActivity::class.java).apply {
                putExtras(CropRepository.createArguments(mediaUri, process, classification, portal))
            })
        }
    }

    /**
     * Binds the first child of the content frame, so it must not be read before setContentView in
     * onCreate; before that the child is missing and this throws.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        val childAt = (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)
            ?: throw IllegalArgumentException("viewBindingRes 需要用 Activity(@LayoutRes int contentLayoutId) 构造方法初始化")
        FrameLoadingBinding.bind(childAt)
    }
    private val viewModel by viewModels<FreeHandCropViewModel>()
    private var resumedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set after super.onCreate but before setContentView, so it still applies to
        // the inflated layout.
        if (RemoteConfigLoader.getInstance().isNgalleryAiCropEnabled()) {
            setTheme(R.style.CropMagic_Gallery)
        } else {
            lockPortrait()
        }

        WindowCompat.setDecorFitsSystemWindows(window, false)

        enableEdgeToEdge()

        overridePendingTransition(R.anim.diap_in_crop, R.anim.diap_out_crop)

        setContentView(R.layout.frame_loading)

        observeScene()

        handleIntentExtras()
    }

    private fun lockPortrait() {
        // If portrait is already requested, neither the CropMagic theme nor the orientation
        // changes. Otherwise the theme is set and portrait is requested, except on API 26, where
        // only the theme changes.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setTheme(R.style.CropMagic)
        } else {
            return
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun handleIntentExtras() {
        viewModel.loadFromBundle(intent.extras)
    }

    private fun observeScene() {
        viewModel.state.collectWithLifecycle(this) {
            handleScene(it)
        }
    }

    private suspend fun handleScene(scene: CropViewState) {
        Log.w("FreeHandCroppingActivity", "scene = $scene")
        when (scene) {
            CropViewState.Idle -> {
                binding.loadingView.visibility = View.GONE
                binding.fragmentContainerViewId.visibility = View.GONE
            }

            is CropViewState.Loading -> {
                binding.loadingView.visibility = View.VISIBLE
                binding.fragmentContainerViewId.visibility = View.GONE
            }

            is CropViewState.Ready -> {
                // Locking portrait here also covers the gallery-theme path, where onCreate skipped
                // the lock.
                lockPortrait()
                binding.loadingView.visibility = View.GONE
                binding.fragmentContainerViewId.visibility = View.VISIBLE
                // The absence check keeps repeated Ready states, or a recreated activity whose
                // fragment was restored, from adding a second crop fragment.
                if (getFragmentStore(supportFragmentManager).isFragmentAbsent(binding.fragmentContainerViewId.id)) {
                    getFragmentStore(supportFragmentManager).show(
                        FragmentLauncher.forClass(
                            binding.fragmentContainerViewId.id,
                            classLoader,
                            FreeHandCroppingFragment::class.java
                        )
                    )
                }
            }

            is CropViewState.Error -> {
                if (scene.finish) {
                    finish()
                } else {
                    DebugToast.showShortToast(AppContext.getContext(), scene.errorMessage)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumedOnce = true
    }

    override fun onStart() {
        super.onStart()
        // onStart runs before onResume, so resumedOnce is true only when the activity comes back
        // after an earlier resume. A flag set before the first start therefore does not close a
        // fresh launch, and the flag is cleared on every start either way.
        if (finishRequested && resumedOnce) {
            finish()
        }
        finishRequested = false
    }
}
