/*
 * Presents share options for one sticker given its share link, short code and optional preview
 * URI. `newInstance` packs these into arguments, `onViewCreated` copies them into fields, and
 * `bindViews` wires each button to a companion helper that receives the dialog itself. Once Fresco
 * finishes showing the preview, `resolveImageFile` locates the image on disk and
 * `saveStickerImage` writes a logo-stamped WebP copy into `imageFile` on the IO dispatcher. The
 * Facebook, Instagram and Instagram story helpers do nothing until that file exists. `onDestroy`
 * deletes it.
 */
package app.pack.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.Analytics
import app.binding.ItemCardBinding2
import app.config2.RemoteConfigLoader
import core.AppContext
import app.extensions.isDisplayed
import app.extensions.launchInViewLifecycle
import app.sticker2.ShareHelper
import app.sticker2.WhatsAppHelper
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment as BaseDialogFragment
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.UriUtils
import com.bratelio.sticker.utils.UuidUtils
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import log.Logger2
import sharetarget.InstagramShareTarget
import app.share2.WhatsAppShareTarget

class StickerShareDialog: BaseDialogFragment() {
    private var binding: ItemCardBinding2? = null
    private var shortId: String? = null
    private var shareLink: String? = null
    private var preview: String? = null
    /**
     * Temporary stamped WebP; it stays null until the preview has loaded and been processed, and
     * each replacement deletes the previous file.
     */
    private var imageFile: File? = null

    companion object {
        @JvmStatic
        fun newInstance(shareLink: String, shortId: String, preview: String?): StickerShareDialog {
            val fragment = StickerShareDialog()
            val args = Bundle()
            args.putString("short_id", shortId)
            args.putString("share_link", shareLink)
            if (preview != null) {
                args.putString("preview", preview)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * The dialog's own share link wins over the remote-config `link` whenever it is non-blank;
         * exceptions from starting the chooser activity are swallowed, and a detached fragment has
         * no activity, so nothing starts.
         */
        private fun shareMore(sticker: StickerShareDialog, link: String?, view: View) {
            if(!view.isDisplayed()) {
                var defaultLink = link
                if (!sticker.shareLink.isNullOrBlank()) {
                    defaultLink = sticker.shareLink
                }

                Analytics.logEvent(
                    "StickerDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "More")
                )
                try {
                    val intent = Intent(android.content.Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        AppContext.context().getString(R.string.share)
                    )
                    intent.putExtra(Intent.EXTRA_TEXT, "Tap to download sticker\n$defaultLink")
                    sticker.activity?.startActivity(intent)
                } catch (_: Throwable) {
                }
            }
        }

        /**
         * Needs `imageFile`, so the click is ignored until the stamped image has been saved; the
         * link choice follows the same preference as the other helpers, and with both links blank
         * the click is logged but nothing is sent.
         */
        private fun shareToInstagramStory(
            sticker: StickerShareDialog,
            link: String?,
            view: View
        ) {
            val imageFile = sticker.imageFile

            if (!view.isDisplayed() && imageFile != null) {
                Analytics.logEvent(
                    "StickerDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "InsStory")
                )
                // The analytics event is logged before this check, so clicks are counted even when
                // the target app is reported invalid.
                if (!InstagramShareTarget().isValid) {
                    DebugToast.showShortToastById(
                        sticker.context,
                        R.string.please_install
                    )
                    return
                }

                if (!sticker.shareLink.isNullOrBlank()) {
                    ShareHelper.sendInsStory(
                        AppContext.context(),
                        imageFile,
                        sticker.shareLink!!
                    )
                    return
                }

                if (!link.isNullOrBlank()) {
                    ShareHelper.sendInsStory(AppContext.context(), imageFile, link)
                }
            }

        }

        /**
         * Shares only the stamped image, with no link, and uses the same install check as the
         * story path.
         */
        private fun shareToInstagram(
            sticker: StickerShareDialog,
            view: View
        ) {
            val imageFile = sticker.imageFile
            if (!view.isDisplayed() && imageFile != null) {
                Analytics.logEvent(
                    "StickerDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "Ins")
                )
                if (!InstagramShareTarget().isValid) {
                    DebugToast.showShortToastById(
                        sticker.context,
                        R.string.please_install
                    )
                    return
                }

                ShareHelper.sendIns(AppContext.context(), imageFile)
            }
        }

        /**
         * Needs no image file; the tracked share requires both a share link and a short id,
         * otherwise the plain remote-config link is sent if present.
         */
        private fun shareToWhatsApp(sticker: StickerShareDialog, link: String?, view: View) {
            if (!view.isDisplayed()) {
                Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", hashMapOf("portal" to "WA"))
                val checker = WhatsAppShareTarget()
                if (!checker.isValid) {
                    DebugToast.showShortToastById(
                        sticker.context,
                        R.string.please_install
                    )
                    return
                }

                if (!sticker.shareLink.isNullOrBlank() && !sticker.shortId.isNullOrBlank()) {
                    WhatsAppHelper.shareWhatsAppLinkWithTracking(
                        AppContext.context(),
                        sticker.shareLink!!, Pair("sticker", sticker.shortId)
                    )
                } else if (!link.isNullOrBlank()) {
                    WhatsAppHelper.shareWhatsAppLink(AppContext.context(), link)
                }
            }
        }

        /**
         * Unlike the Instagram paths, no install check is made here; the activity passed can be
         * null when the fragment is detached.
         */
        private fun shareToFacebook(sticker: StickerShareDialog, link: String?, view: View) {
            val imageFile = sticker.imageFile
            if (!view.isDisplayed() && imageFile != null) {
                Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", hashMapOf("portal" to "FB"))
                if (!sticker.shareLink.isNullOrBlank()) {
                    ShareHelper.sendStickerFb(sticker.activity, imageFile, sticker.shareLink!!)
                } else if (!link.isNullOrBlank()) {
                    ShareHelper.sendStickerFb(sticker.activity, imageFile, link)
                }
            }
        }

        /**
         * Copies only the dialog's own share link with no fallback to the remote link; a blank
         * link returns before the event is logged.
         */
        private fun copyLink(sticker: StickerShareDialog, view: View) {
            if (!view.isDisplayed()) {
                if (sticker.shareLink.isNullOrBlank()) {
                    return
                }

                Analytics.logEvent(
                    "StickerDetail_ShareDlg_Feature_Click",
                    hashMapOf("portal" to "CopyLink")
                )

                val clipboard =
                    AppContext.context().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("link", sticker.shareLink!!)
                clipboard.setPrimaryClip(clip)
                DebugToast.showShortToastById(
                    AppContext.context(),
                    R.string.copied_to_clipboard
                )
            }
        }

        /**
         * Same pattern as `copyLink` but for the short code, and likewise returns before logging
         * when the code is blank.
         */
        private fun copyCode(sticker: StickerShareDialog, view: View) {
            if (!view.isDisplayed()) {
                if (sticker.shortId.isNullOrBlank()) {
                    return
                }

                Analytics.logEvent(
                    "StickerDetail_ShareDlg_Feature_Click",
                    hashMapOf("portal" to "CopyCode")
                )

                val clipboard =
                    AppContext.context().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("shortId", sticker.shortId)
                clipboard.setPrimaryClip(clip)
                DebugToast.showShortToastById(
                    AppContext.context(),
                    R.string.copied_to_clipboard
                )
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTransparentTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ItemCardBinding2.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Done in `onDestroy` rather than `onDestroyView` so the file lives for the whole fragment,
     * and cleared afterwards so nothing deletes it twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        imageFile?.delete()
        imageFile = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are copied on each view creation, so the fields match the bundle every time
        // `bindViews` runs.
        val bundle = arguments
        if (bundle != null) {
            shortId = bundle.getString("short_id")
            shareLink = bundle.getString("share_link")
            preview = bundle.getString("preview")
        }

        Analytics.logEvent("StickerDetail_ShareDlg_Show")
        bindViews()
    }

    private fun bindViews() {
        if (binding != null) {

            val bindingLocal = binding!!
            // A null short id shows as an empty code.
            bindingLocal.title.text = "Sticker code: ${shortId ?: ""}"
            // Read once per bind; every listener below captures this value as its fallback link.
            val link = RemoteConfigLoader.getInstance().shareLink
            if (!preview.isNullOrBlank()) {
                val request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(preview)).build()
                val controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(bindingLocal.photo.controller)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                        // Fires once the final image is displayed, which guarantees Fresco has
                        // fetched the bytes that `resolveImageFile` looks for on disk.
                        override fun onFinalImageSet(
                            id: String?,
                            imageInfo: ImageInfo?,
                            animatable: Animatable?
                        ) {
                            resolveImageFile(request)
                        }
                    })
                    .setImageRequest(request)
                    .build()
                bindingLocal.photo.controller = controller
            }

            // Button-to-target mapping: `badge` goes to WhatsApp, `iconOne` to Facebook, `iconTwo`
            // to Instagram, `iconThree` to Instagram story and `iconFour` to the system chooser.
            bindingLocal.badge.setOnClickListener { v -> shareToWhatsApp(this, link, v) }
            bindingLocal.iconTwo.setOnClickListener { v -> shareToInstagram(this, v) }
            bindingLocal.iconThree.setOnClickListener { v ->
                shareToInstagramStory(this, link, v)
            }
            bindingLocal.iconOne.setOnClickListener { v -> shareToFacebook(this, link, v) }
            bindingLocal.iconFour.setOnClickListener { v ->
                shareMore(this, link, v)
            }

            // `card` copies the share link and `container` copies the short code.
            bindingLocal.card.setOnClickListener { v -> copyLink(this, v) }
            bindingLocal.container.setOnClickListener { v -> copyCode(this, v) }
        }
    }

    // Local file URIs are used directly; anything else is looked up in Fresco's disk caches.
    private fun resolveImageFile(imageRequest: ImageRequest) {
        var file: File? = null
        val sourceUri = imageRequest.sourceUri
        val scheme = sourceUri?.scheme
        // The scheme match is a case-insensitive prefix test, so for example "FILE" also counts as
        // local.
        if (sourceUri != null && scheme != null && scheme.startsWith(
                "file",
                ignoreCase = true
            )
        ) {
            val path = sourceUri.path
            if (!path.isNullOrBlank()) {
                file = File(path)
            }
        } else {
            // Builds the same encoded-image key Fresco uses for this request so the lookup finds
            // the downloaded bytes; the main cache is tried before the small-image cache.
            val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context)
            val imagePipeline = ImagePipelineFactory.getInstance()
            if (imagePipeline.mainFileCache.hasKey(cacheKey)) {
                val resource = imagePipeline.mainFileCache.getResource(cacheKey) as FileBinaryResource?
                file = resource?.file
            } else if (imagePipeline.smallImageFileCache.hasKey(cacheKey)) {
                val resource = imagePipeline.smallImageFileCache.getResource(cacheKey) as FileBinaryResource?
                file = resource?.file
            }
        }

        // When the image is in neither cache or the path is blank, no shareable file is produced
        // and the image-based buttons stay inert.
        if (file == null) return

        saveStickerImage(file)
    }

    // Draws the logo over the sticker and keeps the result as a temporary WebP file for sharing.
    private fun saveStickerImage(file: File) {
        // Decoding, drawing and writing run on the IO dispatcher, off the main thread.
        launchInViewLifecycle(Dispatchers.IO) {
            try {
                val original = BitmapFactory.decodeResource(
                    AppContext.context().resources,
                    R.drawable.img_logo
                )

                // If the file cannot be decoded, the null bitmap throws on the width access below
                // and the catch logs it.
                val imageBitmap =
                    file.inputStream().use { BitmapFactory.decodeStream(it) }

                // A fresh mutable ARGB_8888 canvas of the sticker's size; the sticker is drawn at
                // the origin and the logo at offset (10, 20) pixels, so any part of the logo past
                // the sticker's edges is cut off.
                val supportedBitmap = Bitmap.createBitmap(
                    imageBitmap.width,
                    imageBitmap.height,
                    Bitmap.Config.ARGB_8888
                )

                val canvas = Canvas(supportedBitmap)
                val paint = Paint()
                canvas.drawBitmap(imageBitmap, 0f, 0f, paint)
                canvas.drawBitmap(original, 10f, 20f, paint)

                // Created in the default temporary directory with a random name, so repeated saves
                // never collide.
                val resultFile =
                    File.createTempFile(UuidUtils.randomUuidWithoutDashes(), ".webp")
                resultFile.outputStream().use { outputStream ->
                    ByteArrayOutputStream().use {
                        // Compresses into memory at quality 100, then copies the bytes into the
                        // temp file.
                        BitmapUtils.compressWebp(supportedBitmap, it, 100f)
                        outputStream.write(it.toByteArray())
                    }
                }
                // Deletes any earlier result before replacing it, so repeated final-image
                // callbacks leave only one file behind.
                imageFile?.delete()
                imageFile = resultFile
            } catch (e: Throwable) {
                // On any failure `imageFile` keeps its previous value.
                Logger2.error("StickerDetailShareDialogFragment", e)
            }
        }
    }
}
