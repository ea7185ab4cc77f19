/*
 * Shows a finished avatar image from a file URI, optionally with a downloaded watermark drawn over
 * it, and lets the user save it or add it to WhatsApp as a sticker pack. onCreate decodes the
 * image, starts the watermark load, wires the buttons and starts the banner and reward ad loads.
 * The HD save path goes through a reward ad whose listener triggers the save. The plain save and
 * WhatsApp paths show a bottom sheet tagged "DownloadSheetDialog", and background coroutines later
 * look that sheet up by tag to switch it to its success state. Both ad listeners are unregistered
 * in onDestroy.
 */
package com.bratelio.avatar.ui.editor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ads.manager.AdManager
import ads.listener.AdListener2
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import ads.model.AdInfo
import ads.model.AdWrapper
import core.AppContext
import ads.manager.AdPlacement
import app.analytics2.Analytics
import avatarkit.ImageSaver
import app.lifecycle.ActivityBase
import app.binding.ButtonToolbarBinding
import app.sticker.cloud.PackProgressListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calrolin.common.utils.RandomUtils
import com.bratelio.sticker.utils.SafHelper
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.ThreadUtils
import com.bratelio.sticker.utils.ToastUtils
import app.config2.RemoteConfigLoader
import app.extensions.isDisplayed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import app.sticker.StickerPackLoader
import ui.dialog.AdBottomSheetDialog
import app.sticker2.PackBoxHelper
import app.sticker2.PackInstallChecker
import app.sticker2.WhatsAppHelper
import kotlin.math.abs

class AvatarPublishActivity : ActivityBase() {

  companion object {
    private const val KEY_RESULT_URI = "result_uri"
    private const val KEY_WATERMARK_URL = "watermarkUrl"
    private const val KEY_PAGE_NAME = "arg_page_name"
    private const val BITMAP_KEY = "avatar_bitmap"

    private const val TAG = "AvatarPublishActivity"

    /**
     * Convenience wrapper that builds the intent with createIntent and starts it from the given
     * context.
     */
    fun start(
      context: Context,
      resultUri: Uri,
      watermarkUrl: String?,
      pageName: String? = null
    ) {
      context.startActivity(createIntent(context, resultUri, watermarkUrl, pageName))
    }

    /**
     * Empty or null watermark URLs and page names are left out of the extras, so the activity
     * falls back to no watermark and the page name "Avatar".
     */
    fun createIntent(
      context: Context,
      resultUri: Uri,
      watermarkUrl: String?,
      pageName: String?
    ): Intent {
      return Intent(context, AvatarPublishActivity::class.java).apply {
        putExtra(KEY_RESULT_URI, resultUri)
        if (!watermarkUrl.isNullOrEmpty()) {
          putExtra(KEY_WATERMARK_URL, watermarkUrl)
        }
        if (!pageName.isNullOrEmpty()) {
          putExtra(KEY_PAGE_NAME, pageName)
        }
      }
    }
  }

  private lateinit var binding: ButtonToolbarBinding

  /**
   * Read lazily on first use. requireNotNull throws if the extra is missing, so an intent without
   * a result URI fails as soon as onCreate decodes the file.
   */
  private val resultUri: Uri by lazy { requireResultUri() }
  private val watermarkUrl: String? by lazy { intent.getStringExtra(KEY_WATERMARK_URL) }

  /**
   * Both ad descriptors are resolved when the activity object is constructed, before onCreate
   * runs.
   */
  private val adInfo: AdInfo = AdConfig2.getAdInfo(AdPlacement.publishReward())
  private val adPlacement: AdInfo = AdConfig2.getAdInfo(AdPlacement.publishBanner())

  private val pageName: String by lazy { intent.getStringExtra(KEY_PAGE_NAME) ?: "Avatar" }

  /**
   * Holds the decoded image without the watermark; dismissDownloadSheet saves this one, not
   * watermarkedBitmap.
   */
  private var avatarBitmap: Bitmap? = null
  private var watermarkedBitmap: Bitmap? = null

  /**
   * The grant result only produces a toast on denial; after granting, the user has to tap the save
   * button again.
   */
  private val permissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
      if (!isGranted) {
        ToastUtils.show(this, "Storage permission denied")
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    setImmersive(true)
    super.onCreate(savedInstanceState)
    // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
    window.setFlags(
      WindowManager.LayoutParams.FLAG_SECURE,
      WindowManager.LayoutParams.FLAG_SECURE
    )
    binding = ButtonToolbarBinding.inflate(layoutInflater)
    setContentView(binding.root)
    Analytics.logPage(pageName, "Publish_Open")
    // Back, and the toolbar arrow via onBackClick, drop the shared bitmap stored under BITMAP_KEY,
    // finish the editor screen recorded in AvatarEditorActivity and clear that reference before
    // closing this screen.
    onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        Analytics.logPage(pageName, "Publish_Back_Click")
        AppContext.removeObject(BITMAP_KEY)
        AvatarEditorActivity.currentActivity?.finish()
        AvatarEditorActivity.setCurrentActivity(null)
        finish()
      }
    })

    // decodeFile returns null when the file cannot be decoded; the image view is then cleared and
    // no watermark is drawn.
    val resultBitmap: Bitmap? = BitmapFactory.decodeFile(resultUri.path)
    avatarBitmap = resultBitmap

    binding.imageIcon.setImageBitmap(resultBitmap)
    binding.toolbar.setNavigationOnClickListener { onBackClick(it) }
    setupActions()
    if (!TextUtils.isEmpty(watermarkUrl)) {
      Glide.with(this)
        .asBitmap()
        .load(watermarkUrl)
        .into(object : CustomTarget<Bitmap>() {
          override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // The watermarked copy replaces the displayed image only when the base image decoded.
            if (resultBitmap != null) {
              watermarkedBitmap = drawWatermark(resultBitmap, resource)
              binding.imageIcon.setImageBitmap(watermarkedBitmap)
            }
          }

          override fun onLoadCleared(placeholder: Drawable?) {
          }
        })
    }
    registerBannerAd()
    preloadAds()
  }

  override fun onDestroy() {
    super.onDestroy()
    AdManager.getInstance().unregisterLoadListener(interstitialListener)
    AdManager.getInstance().unregisterLoadListener(bannerListener)
  }

  private fun addToWhatsApp() {
    saveSticker()
    showDownloadSheet(false)
  }

  /**
   * Buttons get their listeners immediately, while the check that decides which ones are visible
   * finishes later on the IO dispatcher. When it returns true, the fill HD and plain save buttons
   * show; otherwise the WhatsApp and stroke HD buttons show.
   */
  private fun setupActions() {
    lifecycleScope.launch {
      val isInstalled = withContext(Dispatchers.IO) {
        WhatsAppHelper.isWaToDownloadEnabled(true)
      }
      if (isInstalled) {
        binding.addToWhatsapp.visibility = View.GONE
        binding.strokeSaveHdButton.visibility = View.GONE
        binding.fillSaveHdButton.visibility = View.VISIBLE
        binding.saveButton.visibility = View.VISIBLE
      } else {
        binding.addToWhatsapp.visibility = View.VISIBLE
        binding.strokeSaveHdButton.visibility = View.VISIBLE
        binding.fillSaveHdButton.visibility = View.GONE
        binding.saveButton.visibility = View.GONE
      }
    }

    binding.addToWhatsapp.setOnClickListener { onAddToWhatsAppClick(it) }

    // Shared by both HD save buttons. Below Android 11, as reported by SafHelper, write permission
    // is requested first and the click ends there; otherwise it continues into the reward ad flow
    // of saveHdImage.
    val onSaveHdClick = View.OnClickListener { v ->
      if (v.isDisplayed()) {
        return@OnClickListener
      }
      Analytics.logPage(pageName, "Publish_Save_HD_Click")
      if (!SafHelper.isAndroid11OrLater() && ContextCompat.checkSelfPermission(
          this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return@OnClickListener
      }

      saveHdImage()
    }

    binding.fillSaveHdButton.setOnClickListener(onSaveHdClick)
    binding.strokeSaveHdButton.setOnClickListener(onSaveHdClick)

    binding.saveButton.setOnClickListener { onSaveClick(it) }
  }

  private fun onAddToWhatsAppClick(view: View) {
    if (view.isDisplayed()) {
      return
    }
    Analytics.logPage(pageName, "Publish_PeltaRex_Click")
    addToWhatsApp()
  }

  private fun onBackClick(view: View) {
    onBackPressedDispatcher.onBackPressed()
  }

  /**
   * The sheet is shown in its "download" mode right after the save coroutine is launched. That
   * coroutine only looks the sheet up after the save and minimum wait.
   */
  private fun onSaveClick(view: View) {
    Analytics.logPage(pageName, "Publish_Save_Click")
    if (!SafHelper.isAndroid11OrLater() && ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      return
    }
    dismissDownloadSheet()
    showDownloadSheet(true)
  }

  /**
   * Both modes use the "DownloadSheetDialog" tag. The later lookups in dismissDownloadSheet and
   * saveSticker depend on it, and if no sheet is found they skip the success state.
   */
  private fun showDownloadSheet(isHd: Boolean) {
    val dialog = AdBottomSheetDialog.create(if (isHd) "download" else "add_wa")
    dialog.show(supportFragmentManager, "DownloadSheetDialog")
    Log.w("AvatarPublishActivity", "onRewarded showDownloadDialog")
  }

  /**
   * Despite the name, this saves avatarBitmap on the IO dispatcher and then switches the tagged
   * sheet to success. It does not dismiss the sheet.
   */
  private fun dismissDownloadSheet() {
    lifecycleScope.launch {
      val avatarBitmap = avatarBitmap

      val startTime = System.currentTimeMillis()
      withContext(Dispatchers.IO) {
        avatarBitmap?.let { ImageSaver.save(it) }

        // keep the sheet visible for at least three seconds
        val delayTime = System.currentTimeMillis() - (startTime + 3000)
        if (delayTime < 0) {
          delay(abs(delayTime))
        }
      }

      val dialog =
        supportFragmentManager.findFragmentByTag("DownloadSheetDialog") as? AdBottomSheetDialog
      dialog?.showSuccessState()
    }
  }

  /**
   * Builds a sticker pack from the result file's last path segment, pads the run with waits, then
   * checks whether the pack is installed. If it is, the install is logged and the sheet succeeds;
   * if not, the pack is handed to StickerPackLoader, whose callbacks drive the sheet. A null pack
   * leaves the sheet as it is.
   */
  private fun saveSticker() {
    lifecycleScope.launch {
      val startTime = System.currentTimeMillis()

      val startSave = System.currentTimeMillis()
      val pack = withContext(Dispatchers.IO) {
        // startTime was taken just before, so almost the whole configured wait is slept here.
        waitRemainTime(startTime)
        val path = resultUri.lastPathSegment
        Log.w("AvatarPublishActivity", "saveSticker path = $path")
        PackBoxHelper.buildBoxPacks(path)
      }

      val durationTime = System.currentTimeMillis() - startSave
      // The bounds shrink by the build duration. For example, a 300 ms build gives bounds of 700
      // and 1700 ms, and another 500 to 1000 ms is added after that.
      val avgAddWhiteSaveDelayTime = RandomUtils.between(1000 - durationTime, 2000 - durationTime)
      val delay = RandomUtils.between(500, 1000)
      withContext(Dispatchers.IO) {
        ThreadUtils.sleep(avgAddWhiteSaveDelayTime)
        ThreadUtils.sleep(delay)
      }

      if (pack != null) {
        val packRealST = PackInstallChecker.isInstalled(AppContext.getContext(), pack.getIdentifier())
        val dialog =
          supportFragmentManager.findFragmentByTag("DownloadSheetDialog") as? AdBottomSheetDialog
        if (packRealST) {
          Analytics.logEvent(
            "Install",
            hashMapOf<String, Any?>().apply {
              // Identifiers containing "box_separate" are reported under the "sticker" portal, and
              // all other identifiers under "pack".
              if (StringUtils.contains(
                  pack.getIdentifier(),
                  "box_separate"
                )
              ) {
                put("portal", "sticker")
              } else {
                put("portal", "pack")
              }
            }, "Succ"
          )

          dialog?.showSuccessState()
        } else {
          // Cancel and failure dismiss the sheet, with failure also showing a toast; only success
          // switches it to the success state.
          StickerPackLoader.startEditPack(this@AvatarPublishActivity, pack, object :
            PackProgressListener.LifecycleListener {
            override fun onCancel() {
              dialog?.dismissAllowingStateLoss()
            }

            override fun onStart() {}

            override fun onProgressUpdate(progress: Long, total: Long) {}

            override fun onFailed(errorCode: Int, errorMsg: String) {
              ToastUtils.showRes(AppContext.getContext(), R.string.pack_add_failed)
              dialog?.dismissAllowingStateLoss()
            }

            override fun onSuccess() {
              dialog?.showSuccessState()
            }

            override fun onComplete() {}
          })
        }
      }
    }
  }

  /**
   * The listener is unregistered first so that it is not registered twice on repeated taps. A
   * cached reward ad is rendered at once; otherwise a load is started and interstitialListener
   * renders the ad when it arrives.
   */
  private fun saveHdImage() {
    AdManager.getInstance().unregisterLoadListener(interstitialListener)
    val reward = AdManager.getInstance().loadAdFromCache(adInfo, true)
    if (reward != null) {
      AdManager.getInstance().registerLoadListener(adInfo, interstitialListener)
      AdRenderer.render(this, reward, adInfo.getPid())
    } else {
      AdManager.getInstance().loadAdWithCallback(adInfo, interstitialListener)
    }
  }

  /**
   * The overlay is drawn unscaled at the top-left corner onto a copy the size of the original, so
   * any part of the overlay beyond those bounds is clipped.
   */
  private fun drawWatermark(original: Bitmap, overlay: Bitmap): Bitmap {
    val result = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    canvas.drawBitmap(original, 0f, 0f, paint)
    canvas.drawBitmap(overlay, 0f, 0f, paint)
    return result
  }

  private fun requireResultUri(): Uri {
    return requireNotNull(intent.getParcelableExtra<Parcelable>(KEY_RESULT_URI)) as Uri
  }

  /**
   * The banner is rendered by bannerListener once loaded. Until then, adPlaceholder stays visible.
   */
  private fun registerBannerAd() {
    AdManager.getInstance().loadAdWithCallback(adPlacement, bannerListener)
  }

  private fun renderBanner(adWrapper: AdWrapper, adInfo: AdInfo) {
    binding.adPlaceholder.visibility = View.GONE
    AdRenderer.renderInto(this, binding.frameTop, null, adWrapper, adInfo.getPid())
  }

  /**
   * Warms the reward placement used by saveHdImage and a second placement from
   * AdPlacement.preloadAd.
   */
  private fun preloadAds() {
    AdManager.getInstance().preloadAds(adInfo)
    AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(AdPlacement.preloadAd()))
  }

  private val bannerListener = object : AdListener2 {
    override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
      // Rendering touches views, so it is posted to the UI thread whatever thread the ad callback
      // arrives on.
      runOnUiThread {
        renderBanner(adWrapper, adInfo)
      }
    }
  }

  /**
   * Shows the HD sheet and then runs the save with its minimum wait, the same pair that
   * onSaveClick uses in the reverse order.
   */
  private fun saveAfterAd() {
    AdManager.getInstance().unregisterLoadListener(interstitialListener)
    showDownloadSheet(true)
    dismissDownloadSheet()
  }

  private val interstitialListener = object : AdListener2 {
    override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
      runOnUiThread {
        renderInterstitial(adWrapper, adInfo)
      }
    }

    // Refills the reward cache so that the next HD save can use loadAdFromCache.
    override fun onAdClosed(adWrapper: AdWrapper) {
      AdManager.getInstance().preloadAds(adInfo)
    }

    override fun onAdEvent(adWrapper: AdWrapper, event: Int, cause: MutableMap<*, *>?) {
      // Only event code 6 starts the save; all other event codes are ignored.
      if (event == 6) {
        saveAfterAd()
      }
    }
  }

  private fun renderInterstitial(adWrapper: AdWrapper, adInfo: AdInfo) {
    AdRenderer.render(this, adWrapper, adInfo.getPid())
  }

  /**
   * The wait is skipped when the elapsed time already exceeds the configured time, or when the
   * configured time is zero or negative. For example, with 2000 ms configured and 50 ms elapsed,
   * it sleeps 1950 ms. Any exception from the sleep is logged rather than thrown.
   */
  private fun waitRemainTime(startTime: Long) {
    val expectTime = RemoteConfigLoader.getInstance().getSaveWaitTime()
    val realDelay = expectTime - (System.currentTimeMillis() - startTime)
    Logger2.d(TAG, "waitRemainTime: $realDelay; expectTime=$expectTime")
    if (realDelay > 0 && realDelay <= expectTime) {
      try {
        Thread.sleep(realDelay)
      } catch (e: Throwable) {
        Logger2.e(TAG, e)
      }
    }
  }
}
