/*
 * Runs the avatar and emoji-maker editor screen. It reads the template id, entry portal and mode
 * from the launch intent and asks EditorViewModel to load the template. The layered canvas is
 * rebuilt on each emission of the view model's ready signal. Button taps randomize, toggle the
 * palette, reset and publish; publishing captures the canvas as a 512×512 bitmap, writes it to a
 * file and passes its Uri to AvatarPublishActivity. Ads are shown as a banner, on a remote-config
 * tap schedule for the randomize button, and on a quit schedule after the quit dialog. Ad
 * listeners are unregistered in onDestroy.
 */
package com.bratelio.avatar.ui.editor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.abtest.AbFlag
import app.config2.RemoteConfigLoader
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.avatar.editor.ColorToning
import app.avatar.editor.EditorViewModel
import app.avatar.editor.ToningFragment2
import app.binding.AvatarEditorBinding
import app.storage.PreferenceStore
import app.tools.ToolsAdMaker
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import canvas.CanvasImage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bratelio.avatar.R
import com.bratelio.avatar.data.ToningColor
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.UuidUtils
import ui.dialog.EditorQuitDialog
import ads.manager.AdPlacement
import app.analytics2.Analytics
import log.Logger2
import ads.listener.AdListener2
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * The "type" extra fixes the mode for each instance. Only "avatar" and "emoji_maker" are accepted,
 * and typeLabel is read in onCreate, so any other value makes onCreate throw.
 */
class AvatarEditorActivity : AppCompatActivity() {

    private lateinit var binding: AvatarEditorBinding

    /**
     * Missing extras fall back to empty strings rather than null, and an empty templateId is still
     * passed to loadTemplate.
     */
    private val templateId: String by lazy { intent.getStringExtra(KEY_TEMPLATE_ID) ?: "" }
    private val portal: String by lazy { intent.getStringExtra(KEY_PORTAL) ?: "" }
    private val type: String by lazy { intent.getStringExtra(KEY_TYPE) ?: "" }
    /**
     * The label is the analytics event group for every Analytics call here and the type string
     * passed to AvatarPublishActivity.
     */
    private val typeLabel: String by lazy { when (type) { TYPE_AVATAR -> "Avatar"; TYPE_EMOJI_MAKER -> "Emoji"; else -> throw IllegalArgumentException("检查type") } }
    /**
     * This is a getter, not lazy, so the mode check runs on each read; it is read once, to set the
     * caption.
     */
    private val titleResId: Int get() = when (type) { TYPE_AVATAR -> R.string.avatar_top_title; TYPE_EMOJI_MAKER -> R.string.emoji_maker_top_title; else -> throw IllegalArgumentException("检查type") }

    /**
     * These getters query AdPlacement on each access; the AdInfo fields below read them once,
     * while the activity is being constructed.
     */
    private val platformNativeBanner get() = AdPlacement.bannerPlacement()
    private val platformInter get() = AdPlacement.interPlacement()
    private val platformBanner get() = AdPlacement.randomPlacement()
    private val platformExit get() = AdPlacement.exitPlacement()

    private val viewModel: EditorViewModel by viewModels()
    /**
     * bannerAds is the banner currently rendered in frameStart and is destroyed in onDestroy;
     * latestAds only records the last wrapper delivered.
     */
    private var bannerAds: AdWrapper? = null
    private var latestAds: AdWrapper? = null

    private val nativeBanner = AdConfig2.getAdInfo(platformNativeBanner)

    private val bannerListener = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, b: Boolean) {
            latestAds = adWrapper
            runOnUiThread {
                binding.adPlaceholder.visibility = GONE
                // The new banner is rendered before the previous wrapper is destroyed, so the slot
                // is replaced rather than emptied. bannerAds then points at the new one, so the
                // next load or onDestroy frees it.
                AdRenderer.renderInto(this@AvatarEditorActivity, binding.frameStart, null, adWrapper, adInfo.pid)
                AdRenderer.destroy(bannerAds)
                bannerAds = adWrapper
            }
        }
    }

    private var randomCounter = 0
    private val randomAdInfo = AdConfig2.getAdInfo(platformBanner)
    /**
     * Registered only while a randomize-button ad is on screen. Once that ad is shown, the
     * placement is preloaded again for the next slot.
     */
    private val randomAdListener = object : AdListener2 {
        override fun onAdShown(adWrapper: AdWrapper) {
            AdManager.getInstance().preloadAds(randomAdInfo)
        }

        override fun onAdEvent(adWrapper: AdWrapper, event: Int, extras: Map<*, *>?) {
            runOnUiThread {
                // Event code 6 from the randomize ad runs the randomize that the tap held back.
                if (event == 6) {
                    applyRandomized()
                }
            }
        }
    }

    private val exitAdInfo = AdConfig2.getAdInfo(platformExit)
    /**
     * On event code 9 this finishes the activity, completing the quit that showing the exit ad
     * postponed.
     */
    private val exitAdListener = object : AdListener2 {
        override fun onAdEvent(adWrapper: AdWrapper, event: Int, extras: Map<*, *>?) {
            runOnUiThread {
                if (event == 9) {
                    finish()
                }
            }
        }
    }

    private val interAdInfo = AdConfig2.getAdInfo(platformInter)
    private val interstitialAdListener = object : AdListener2 {
        override fun onAdShown(adWrapper: AdWrapper) {
            AdManager.getInstance().preloadAds(interAdInfo)
        }

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, b: Boolean) {
            runOnUiThread { AdRenderer.render(this@AvatarEditorActivity, adWrapper, adInfo.pid) }
        }

        // On event 6 the publish flow runs as in launchPublish, but inside
        // repeatOnLifecycle(STARTED), so the canvas capture waits until the activity is at least
        // started.
        override fun onAdEvent(adWrapper: AdWrapper, event: Int, extras: Map<*, *>?) {
            if (event == 6) {
                lifecycleScope.launch(Dispatchers.Main){
                    repeatOnLifecycle(Lifecycle.State.STARTED){
                        AvatarPublishActivity.start(this@AvatarEditorActivity, saveBitmapToCache(captureCanvasBitmap()), viewModel.getPrimaryComponentId(), typeLabel)
                    }
                }
            }
        }
    }

    /**
     * This placement is only preloaded; no listener is attached for it in this class.
     */
    private val nativeAdInfo = AdConfig2.getAdInfo(AdPlacement.nativePlacement())
    /**
     * Loads the banner placement, with results arriving through bannerListener.onAdLoaded.
     */
    private fun registerBanner() {
        AdManager.getInstance().loadAdWithCallback(nativeBanner, bannerListener)
    }

    /**
     * Warms the cache for the inter, randomize, exit and native placements so the later
     * loadAdFromCache calls can find an ad.
     */
    private fun clearAdLoad() {
        AdManager.getInstance().preloadAds(interAdInfo)
        AdManager.getInstance().preloadAds(randomAdInfo)
        AdManager.getInstance().preloadAds(exitAdInfo)
        AdManager.getInstance().preloadAds(nativeAdInfo)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Exposed through the companion's currentActivity. onDestroy clears it only if no newer
        // instance has replaced it.
        currentInstance = this
        binding = AvatarEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // In emoji-maker mode the view model is told to skip random layers.
        viewModel.setSkipRandomLayers(isEmojiMaker())

        Analytics.trackWithParams(typeLabel, hashMapOf("portal" to portal), "Editor_Open")

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showQuitDialog()
            }
        })

        // Registered recursively (true), so a DonePanelFragment nested in any child fragment also
        // hides and restores the overlay, avatar image and done button.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f is DonePanelFragment) {
                    binding.overlay.visibility = GONE
                    binding.avatarImage.visibility = View.INVISIBLE
                    binding.doneButton.visibility = View.INVISIBLE
                }
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                if (f is DonePanelFragment) {
                    binding.overlay.visibility = View.VISIBLE
                    binding.avatarImage.visibility = View.VISIBLE
                    binding.doneButton.visibility = View.VISIBLE
                }
            }
        }, true)

        binding.captionText.text = getString(titleResId)
        // The avatarImage view acts as the back button and routes through the dispatcher, so the
        // quit-dialog callback above handles it.
        binding.avatarImage.setOnClickListener { onBackButtonClick() }
        binding.doneBadgeView.visibility = if (AbFlag.EMOJI_MAKER_DONE_AD_BADGE_VISIBLE.isEnabled()) View.VISIBLE else GONE
        binding.doneButton.setOnClickListener { onDoneClick() }

        // Remote config "editor_random" supplies start (the tap count that shows the first ad) and
        // interval (taps between later ads). A parse failure leaves both at 0, which disables the
        // ad.
        var start = 0
        var interval = 0
        try {
            val json = JSONObject(RemoteConfigLoader.getInstance().avatarAdConfig)
            val editor_random = json.getJSONObject("editor_random")
            start = editor_random.getInt("start")
            interval = editor_random.getInt("interval")
        } catch (_: Exception) {

        }
        // A non-positive interval forces start to 0, so the start-in-range test below fails first
        // and the modulo never divides by zero.
        if (interval <= 0) start = 0
        // countdown is the number of taps left before an ad tap, shown on the counter, with 0
        // displayed as "AD". For example, start 3 gives an initial label of "2".
        var countdown = start - 1
        binding.randomCounter.visibility = if (start > 0) View.VISIBLE else GONE
        binding.randomCounter.text = if (countdown == 0) "AD" else countdown.toString()

        binding.frameRight.setOnClickListener {
            Analytics.track(typeLabel, "Editor_Random_Click")
            randomCounter++
            countdown--

            AdManager.getInstance().preloadAds(randomAdInfo)
            // Worked example with start 3 and interval 2: taps 1 and 2 randomize and the label
            // goes 1, then "AD". Tap 3 gives (3−3)%2 = 0, shows the ad, and countdown −1 wraps to
            // 1. Tap 4 shows "AD", and tap 5 shows the next ad.
            val shouldShowAd = start in 1..randomCounter && (randomCounter - start) % interval == 0

            Logger2.debug("AvatarEditor", "randomCounter: $randomCounter, start: $start, interval: $interval, shouldShowAd: $shouldShowAd")
            if (shouldShowAd) {
                // Any earlier registration is dropped first, so only one randomAdListener is
                // attached per shown ad.
                AdManager.getInstance().unregisterLoadListener(randomAdListener)
                val adWrapper = AdManager.getInstance().loadAdFromCache(randomAdInfo, true)
                if (adWrapper != null) {
                    AdManager.getInstance().registerLoadListener(randomAdInfo, randomAdListener)
                    AdRenderer.render(this@AvatarEditorActivity, adWrapper, adWrapper.adId)
                } else {
                    // With no cached ad, the counters are rolled back so this tap does not count
                    // toward the schedule and the next tap retries. The randomize happens at once.
                    randomCounter--
                    countdown++
                    applyRandomized()
                }
            } else {
                // Without an ad the randomize is immediate; with one it waits for the listener's
                // event 6.
                applyRandomized()
            }

            // After an ad tap, countdown is below zero and wraps to interval−1, the number of taps
            // left until the next ad.
            if (countdown < 0) countdown = interval - 1
            binding.randomCounter.text = if (countdown == 0) "AD" else countdown.toString()
        }

        // The palette button appears only in avatar mode, and the reset button only in emoji-maker
        // mode.
        binding.frameBottom.visibility = if (isAvatarType()) View.VISIBLE else GONE
        binding.frameBottom.setOnClickListener { onPaletteButtonClick() }
        binding.frameContent.visibility = if (isEmojiMakerType()) View.VISIBLE else GONE
        binding.frameContent.setOnClickListener { onResetClick() }

        maybeShowShowcase()

        // Each ready emission rebuilds the canvas from the current components.
        viewModel.ready.observe(this){
            renderCanvas()
        }
        viewModel.loading.observe(this) { onLoadingChanged(it) }
        // The template load starts after both observers are attached, so they receive its results.
        viewModel.loadTemplate(templateId)

        registerBanner()
        clearAdLoad()
    }

    override fun onDestroy() {
        // The banner wrapper is released before super.onDestroy.
        AdRenderer.destroy(bannerAds)
        super.onDestroy()
        // The identity check keeps a newer editor instance registered if one has replaced this
        // one.
        if (currentInstance === this) currentInstance = null
        AdManager.getInstance().unregisterLoadListener(bannerListener)
        AdManager.getInstance().unregisterLoadListener(randomAdListener)
        AdManager.getInstance().unregisterLoadListener(exitAdListener)
        AdManager.getInstance().unregisterLoadListener(interstitialAdListener)
    }

    private fun isAvatarType(): Boolean = type == TYPE_AVATAR
    private fun isEmojiMakerType(): Boolean = type == TYPE_EMOJI_MAKER
    private fun isEmojiMaker(): Boolean = type == TYPE_EMOJI_MAKER
    /**
     * Returns true only when a fragment with the tag exists and is currently added.
     */
    private fun isFragmentAdded(tag: String): Boolean {
        return supportFragmentManager.findFragmentByTag(tag)?.isAdded == true
    }

    private fun onLoadingChanged(loading: Boolean) {
        binding.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        binding.overlay.visibility = if (loading) View.GONE else View.VISIBLE
        binding.doneButton.visibility = if (loading) View.GONE else View.VISIBLE
        // Each change to not-loading adds a LayerTabsFragment into frame_bottom and calls
        // selectFirstComponents on the view model.
        if (!loading) {
            showFragment(LayerTabsFragment.newInstance(isEmojiMaker()), "LayerFragment", false)
            viewModel.selectFirstComponents()
        }
    }

    private fun onBackButtonClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The tab background and the background icon swap together with adding or removing the palette
     * fragment.
     */
    private fun onPaletteButtonClick() {
        if (isFragmentAdded("PaletteFragment")) {
            removeFragment("PaletteFragment")
            binding.frameBottom.setBackgroundResource(R.drawable.ic_editor_bottom_tab1)
            binding.imageBackground.setImageResource(R.drawable.ic_editor_background_show)
        } else {
            showFragment(ToningFragment2(), "PaletteFragment", true)
            binding.frameBottom.setBackgroundResource(R.drawable.ic_editor_bottom_tab2)
            binding.imageBackground.setImageResource(R.drawable.ic_editor_background_hide)
        }
    }

    private fun onResetClick() {
        viewModel.selectFirstComponents()
    }

    /**
     * Fragments are added into the frame_bottom container rather than replacing its content, so
     * several can be stacked there. The optional animations slide the new one in.
     */
    private fun showFragment(fragment: Fragment, tag: String, animation: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animation) {
            transaction.setCustomAnimations(com.bratelio.sticker.R.anim.emoji_library_slide_up, com.bratelio.sticker.R.anim.er_3)
        }
        transaction.add(R.id.frame_bottom, fragment, tag)
        transaction.commit()
    }

    /**
     * Does nothing if no fragment has the tag, and is public so callers outside the activity can
     * close a panel.
     */
    fun removeFragment(tag: String, animation: Boolean = true) {
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: return
        val transaction = supportFragmentManager.beginTransaction()
        if (animation) {
            transaction.setCustomAnimations(com.bratelio.sticker.R.anim.emoji_library_slide_down, com.bratelio.sticker.R.anim.er_4)
        }
        transaction.remove(fragment)
        transaction.commit()
    }

    private fun onDoneClick() {
        // The component count is 0 when the view model has no components value yet.
        Analytics.trackWithParams(typeLabel, hashMapOf("component_count" to (viewModel.components.value?.size ?: 0).toString()), "Editor_Done_Click")

        // launchPublish is handed to the ad helper as the action it runs.
        ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{ launchPublish() }
    }

    private fun launchPublish() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The capture runs on the main dispatcher because it draws the view, and
            // saveBitmapToCache switches to IO for the file write.
            AvatarPublishActivity.start(this@AvatarEditorActivity, saveBitmapToCache(captureCanvasBitmap()), viewModel.getPrimaryComponentId(), typeLabel)
        }
    }

    private fun showQuitDialog() {
        // The exit ad is preloaded when the dialog opens, so one may be cached by the time the
        // user confirms.
        AdManager.getInstance().preloadAds(exitAdInfo)
        EditorQuitDialog().apply {
            setOnQuitListener { onQuitDialogResult() }
        }.show(supportFragmentManager, "EditorQuitDialog")
    }

    private fun onQuitDialogResult() {
        // exitCounter lives in the companion, so it counts confirmed quits across every editor
        // instance in the process.
        exitCounter++

        val start: Int
        val interval: Int
        var exit_start_temp = 0
        var exit_interval_temp = 0
        // The config is re-read on each quit from "editor_exit", and a parse failure leaves both
        // values at 0.
        try {
            val json = JSONObject(RemoteConfigLoader.getInstance().avatarAdConfig)
            val editor_exit = json.getJSONObject("editor_exit")
            exit_start_temp = editor_exit.getInt("start")
            exit_interval_temp = editor_exit.getInt("interval")
        } catch (_: Exception) {

        }
        // A non-positive interval disables the ad by forcing start to 0, so the modulo below is
        // never reached with interval 0.
        start = if (exit_interval_temp > 0) exit_start_temp else 0
        interval = exit_interval_temp

        // For example, with start 2 and interval 3, quits 2, 5 and 8 show an ad, while quits 1, 3
        // and 4 finish at once.
        val shouldShowAd = start > 0 && exitCounter >= start && (exitCounter - start) % interval == 0

        Logger2.debug("AvatarEditor", "exitCounter: $exitCounter, start: $start, interval: $interval, shouldShowAd: $shouldShowAd")
        if (shouldShowAd) {
            AdManager.getInstance().unregisterLoadListener(exitAdListener)
            val s = AdManager.getInstance().loadAdFromCache(exitAdInfo, true)
            if (s != null) {
                AdManager.getInstance().registerLoadListener(exitAdInfo, exitAdListener)
                AdRenderer.render(this, s, s.adId)
            } else {
                // With no cached ad, the count is undone so the next quit is still eligible, and
                // the activity closes directly.
                exitCounter--
                finish()
            }
        } else {
            finish()
        }
    }

    private fun applyRandomized() {
        stopAnimations()
        if (isEmojiMaker() && AbFlag.EMOJI_MAKER_RANDOM_ANIMATION_ENABLED.isEnabled()) {
            // When the emoji-maker random-animation flag is on, the randomize is delayed 250 ms,
            // posted on animationPrimary.
            binding.animationPrimary.postDelayed({ viewModel.randomizeEditor() }, 250)
        } else {
            viewModel.randomizeEditor()
        }
    }

    private fun maybeShowShowcase() {
        // The showcase is shown at most once per install. The flag is set only when it actually
        // appears, so the emoji-maker skip below leaves it for a later visit.
        if (PreferenceStore.getInstance().getBoolean("avatar_editor_showcase_showed", false)) {
            return
        }
        if (isEmojiMaker() && nativeBanner.hasCollapsibleBanner()) {
            return
        }
        binding.imageBadge.setImageResource(if (isEmojiMaker()) R.drawable.emoji_maker_showcase else R.drawable.avatar_editor_showcase)
        binding.showcase.visibility = View.VISIBLE
        PreferenceStore.getInstance().put("avatar_editor_showcase_showed", true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While the showcase is visible, the first touch anywhere only hides it and is consumed
        // without reaching the views.
        if (binding.showcase.visibility == View.VISIBLE) {
            binding.showcase.visibility = GONE
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The secondary animation is always cancelled; the primary only in the mode where
     * applyRandomized animates it.
     */
    private fun stopAnimations() {
        binding.animationSecondary.cancelAnimation()
        if (isEmojiMaker() && AbFlag.EMOJI_MAKER_RANDOM_ANIMATION_ENABLED.isEnabled()) {
            binding.animationPrimary.cancelAnimation()
        }
    }

    fun captureCanvasBitmap(): Bitmap {
        // drawToBitmap needs the view laid out and throws otherwise. The result is scaled to a
        // fixed 512×512 whatever the view's aspect ratio.
        val raw = binding.canvasView.drawToBitmap()
        return Bitmap.createScaledBitmap(raw, 512, 512, true)
    }

    /**
     * Runs on the main dispatcher and switches to IO only for each image fetch, so layers load one
     * after another in component order.
     */
    private fun renderCanvas() {
        Log.d("AvatarEditor", "renderCanvas")
        lifecycleScope.launch {
            val images = mutableListOf<CanvasImage>()
            val components = viewModel.components.value
            if (components != null) {
                for (component in components) {
                    // A component whose lid matches no layer in editorData is left off the canvas.
                    // A matched one is placed at its crop x/y with the layer's z.
                    val layer = viewModel.editorData.value?.layers?.find { it.id == component.lid }
                    if (layer != null) {
                        val toningKey = layer.toning
                        // Toning applies only when the layer names a toning key present in the
                        // view model's tonings map.
                        val toningColor = if (toningKey != null) viewModel.tonings.value?.get(toningKey) else null
                        val canvasImage = CanvasImage(component.crop.x, component.crop.y, layer.z)
                        val bitmap = withContext(Dispatchers.IO) {
                            try {
                                // A blocking Glide fetch on the IO dispatcher that bypasses the
                                // memory cache; any failure yields null instead of throwing.
                                Glide.with(this@AvatarEditorActivity)
                                    .asBitmap().skipMemoryCache(true)
                                    .load(component.imageUrl)
                                    .submit().get()
                            } catch (e: Exception) {
                                null
                            }
                        }
                        if (bitmap != null) {
                            canvasImage.bitmap = if (toningColor != null) ColorToning.applyToning(bitmap, toningColor) else bitmap
                        } else {
                            // The fallback is an asynchronous Glide load whose target fills the
                            // bitmap later and invalidates the canvas. The image is still added to
                            // the list now, without a bitmap.
                            Glide.with(this@AvatarEditorActivity)
                                .asBitmap()
                                .load(component.imageUrl)
                                .into(BitmapLayerTarget(toningColor, canvasImage, this@AvatarEditorActivity))
                        }
                        images.add(canvasImage)
                    }
                }
            }
            // The whole list replaces the canvas content in one step, after every component has
            // been processed.
            binding.canvasView.setImages(images)
            binding.canvasView.invalidate()
        }
    }

    /**
     * Holds a reference to the activity until Glide delivers or clears the load.
     */
    private class BitmapLayerTarget(
        private val color: ToningColor?,
        private val image: CanvasImage,
        private val activity: AvatarEditorActivity,
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // Applies the same toning as the synchronous path, then redraws the canvas so the late
            // bitmap appears.
            val result = if (color != null) ColorToning.applyToning(resource, color) else resource
            image.bitmap = result
            activity.binding.canvasView.invalidate()
        }

        /**
         * Nothing happens on clear; the CanvasImage keeps the last bitmap it received.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    companion object LAUNCHER {
        private const val KEY_TEMPLATE_ID = "templateId"
        private const val KEY_PORTAL = "portal"
        private const val KEY_TYPE = "type"
        private const val TYPE_AVATAR = "avatar"
        private const val TYPE_EMOJI_MAKER = "emoji_maker"

        /**
         * currentInstance and exitCounter are process-wide and shared by every editor instance.
         */
        private var currentInstance: AvatarEditorActivity? = null
        private var exitCounter = 0

        fun startAvatarEditor(context: Context, templateId: String, portal: String) {
            startEditor(context, templateId, portal, TYPE_AVATAR)
        }

        fun startEmojiMaker(context: Context, templateId: String, portal: String) {
            startEditor(context, templateId, portal, TYPE_EMOJI_MAKER)
        }

        /**
         * All three values go in as string extras, read back by the lazy fields at the top of the
         * class.
         */
        private fun startEditor(context: Context, templateId: String, portal: String, type: String) {
            val intent = Intent(context, AvatarEditorActivity::class.java)
            intent.putExtra(KEY_TEMPLATE_ID, templateId)
            intent.putExtra(KEY_PORTAL, portal)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }

        val currentActivity: AvatarEditorActivity?
            get() = currentInstance

        /**
         * Sets the tracked instance directly, without the identity check that onDestroy applies.
         */
        fun setCurrentActivity(activity: AvatarEditorActivity?) {
            currentInstance = activity
        }

        /**
         * 将 Bitmap 保存到 filesDir 并返回 Uri。
         */
        suspend fun saveBitmapToCache(bitmap: Bitmap): Uri = withContext(Dispatchers.IO) {
            // A fresh random file name on each call, so every save creates a new file and none is
            // overwritten.
            val fileName = UuidUtils.randomUuid() + ".webp"
            val cacheFile = File(AppContext.getContext().getFilesDir(), fileName)
            BitmapUtils.saveBitmap(bitmap, cacheFile.absolutePath)
            Uri.fromFile(cacheFile)
        }
    }
}
