/*
 * Shows search-result stickers and picks one of three bindings per item: a DIY card whose extras
 * carry a keyword, a mix card that lays a rendered text bitmap over a sticker image, or a plain
 * sticker. For mix cards, two async loads meet in a MixImageHolder stored as the item view's tag:
 * the text bitmap from styleEditTextCreator and the image from Glide. The card shows the overlay
 * and becomes clickable only once both have arrived while that holder is still the tag. Tapping a
 * mix card merges the overlay into the image on the IO dispatcher, saves it under
 * filesDir/MixTool/, and hands a MixSticker to the mix-result listener on the main thread while a
 * loading dialog is shown. Tapping a DIY card snapshots its editor view into a 512 WebP file in
 * the external meme folder and opens the sticker detail screen.
 */
package app.sticker.list2

import app.analytics2.Analytics
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.ContentOpener
import app.binding.AdCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.image.ImageInfo
import com.google.webp.libwebp
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerMix
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UriUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.WebpUtils
import core.AppContext
import events.EventParamsBuilder
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.launchInScope
import feed.items.FeedItem
import sticker.list.StickerAdPositionHelper
import sticker.list.StickerBaseAdapter
import log.Logger2
import app.sticker.shower.ItemShowerObserver
import app.dalvero.InsertKeyStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * styleEditTextCreator is called with the mix text and material and answers through its callback
 * with a material and a rendered bitmap. An itemCountOverride of Int.MIN_VALUE is a sentinel
 * meaning the base adapter's count is used.
 */
class SearchStickerAdapter(
    val keyword: String,
    val lifecycleOwner: LifecycleOwner,
    private val styleEditTextCreator: (String, Material, (Material, Bitmap) -> Unit) -> Unit,
    private val layoutInflater: LayoutInflater,
    private val itemCountOverride: Int = Int.MIN_VALUE,
    val fragmentManager: FragmentManager,
) : StickerBaseAdapter(layoutInflater, null) {
    /**
     * Used only by plain (non-DIY, non-mix) stickers.
     */
    private var onStickerClick: ((OnlineSticker) -> Unit)? = null
    /**
     * Read through getMixResultCallback when a mix save finishes, not when the tap happens, so the
     * listener set at that moment receives the result; if it is null, the saved file is produced
     * but nothing is reported.
     */
    private var onMixResult: ((OnlineSticker, MixSticker) -> Unit)? = null
    /**
     * The leading and trailing slashes make saved paths come out as filesDir + "/MixTool/" + id +
     * ".webp".
     */
    private val cacheDirName = "/MixTool/"

    companion object {}

    fun getMixResultCallback() = onMixResult

    fun setOnStickerClickListener(onStickerClick: ((OnlineSticker) -> Unit)?) {
        this.onStickerClick = onStickerClick
    }

    fun setOnMixResultListener(onMixResult: ((OnlineSticker, MixSticker) -> Unit)?) {
        this.onMixResult = onMixResult
    }

    override fun createItemViewHolder(
        inflater: LayoutInflater?,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The inflater argument and viewType are ignored: every row uses the ad_card layout and
        // the adapter's own inflater.
        val holder = StickerViewHolder(layoutInflater.inflate(R.layout.ad_card, parent, false))
        // Rows get 8dp on both sides, 16dp on top and no bottom padding.
        val centerHorizontalPadding = dpToPx(8)
        val topPadding = dpToPx(16)
        holder.binding.root.setPadding(
            centerHorizontalPadding,
            topPadding,
            centerHorizontalPadding,
            0
        )
        return holder
    }

    /**
     * All binding happens here. A non-StickerViewHolder is skipped, but item must be non-null with
     * OnlineSticker data, or the !! or the cast throws.
     */
    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder?, item: FeedItem?) {
        if (holder !is StickerViewHolder) return
        val sticker: OnlineSticker = item!!.data as OnlineSticker
        // Track item exposure on the photo view, falling back to the whole item
        ItemShowerObserver.observeView(recyclerView, holder.itemView.findViewById<ImageView>(R.id.photo) ?: holder.itemView, sticker, placement, StickerAdPositionHelper.indexOfSticker(items, sticker), stickerDelegate)
        // The DIY check runs before the type check, so a mix sticker that carries this extra is
        // bound as a DIY card.
        val keyword: String? = sticker.extras.getStringExtra("first_diy_keyword")
        if (!keyword.isNullOrEmpty()) {
            holder.itemView.isClickable = true
            // Removes the listener a recycled holder may still carry. The DIY listener is set only
            // after Fresco delivers the final image, so taps before then do nothing.
            holder.itemView.setOnClickListener(null)
            val binding = holder.binding
            binding.memeInput.text = this.keyword
            binding.text.visibility = View.GONE
            binding.memeInput.visibility = View.VISIBLE
            // A new hierarchy with no fade is built on every bind, so the image appears without a
            // fade.
            binding.photo.hierarchy = GenericDraweeHierarchyBuilder.newInstance(holder.itemView.context.resources)
                .setFadeDuration(0)
                .build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(ImageLoadUtils.resolveImageUri(UriUtils.parseUri(sticker.original)))
                .setAutoPlayAnimations(sticker.anim == 1)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(
                        id: String,
                        imageInfo: ImageInfo?,
                        animatable: Animatable?
                    ) {
                        holder.itemView.setOnClickListener {
                            // Taps are ignored while the clicked view's isDisplayed() returns
                            // true.
                            if (it.isDisplayed()) return@setOnClickListener
                            val context = holder.itemView.context
                            val id = sticker.id
                            // The editor container is the view that handleDiyItemClick snapshots
                            // into the saved sticker.
                            val imageView = binding.editorContainer
                            val textView = binding.memeInput
                            val text = this@SearchStickerAdapter.keyword
                            val lifecycleOwner = this@SearchStickerAdapter.lifecycleOwner
                            handleDiyItemClick(
                                context,
                                id,
                                imageView,
                                textView,
                                text,
                                lifecycleOwner
                            )
                        }
                    }
                })
                .build()
            binding.photo.controller = controller
        } else if (sticker is OnlineStickerMix) {
            val imageUrl = sticker.original
            val material = sticker.material
            val mixText = sticker.mixText
            // Stays unclickable until both the text bitmap and the image have arrived.
            holder.itemView.isClickable = false
            holder.binding.memeInput.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the overlay's layout space reserved while it is
            // pending.
            holder.binding.text.visibility = View.INVISIBLE
            // A fresh holder per bind, compared by identity with the view tag, lets callbacks from
            // an earlier bind of a recycled view see the mismatch and stop.
            val mixImageHolder = MixImageHolder(null, null)
            holder.itemView.tag = mixImageHolder
            styleEditTextCreator(mixText, material) { callbackAnimText, bitmap ->
                onMixBitmapLoaded(holder, mixImageHolder, callbackAnimText, bitmap)
            }
            ImageLoadUtils.loadImageResizedWithListener(
                holder.binding.photo,
                sticker.original,
                object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean = if (holder.itemView.tag != mixImageHolder)
                        false
                    else if (mixImageHolder.updateDrawable(resource)) {
                        holder.binding.photo.setImageDrawable(mixImageHolder.drawable)
                        holder.binding.text.setImageBitmap(mixImageHolder.bitmap)
                        holder.binding.text.visibility = View.VISIBLE
                        holder.itemView.isClickable = true
                        true
                    } else false

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide run its normal failure handling; the card
                        // then stays unclickable because the drawable never arrives.
                        return false
                    }
                }, 8f.dpToPx()
            )
            holder.itemView.setOnClickListener {
                if (it.isDisplayed()) return@setOnClickListener
                // The tap needs either the text bitmap or the visible overlay.
                if (mixImageHolder.bitmap == null && holder.binding.text.visibility != View.VISIBLE) return@setOnClickListener
                // The dialog is dismissed at the end of the coroutine on both the success and the
                // failure path.
                LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE)
                    .showLoading(fragmentManager)
                holder.binding.text.post {
                    holder.itemView.context.launchInScope(Dispatchers.IO) {
                        try {
                            // The blocking get() downloads or reuses the cached file; this is
                            // allowed because the block runs on Dispatchers.IO.
                            val imagePath = Glide.with(it.context).asFile().load(imageUrl)
                                .submit().get()
                            // Animated sources are re-encoded as animated WebP with the text
                            // bitmap laid over them; progress and error callbacks are ignored, so
                            // the outcome depends only on the returned bytes.
                            val isAnim = BitmapUtils.isAnimatedPath(imagePath.absolutePath)
                            val onlineId =
                                "sticker_" + UuidUtils.randomUuidWithoutDashes()
                            // path is null when saving fails, and the isEmpty check below then
                            // skips the callback.
                            val path = if (isAnim) {
                                val cacheDir = AppContext.get().cacheDir.absolutePath
                                val buffer = imagePath.readBytes()
                                val bitmap = mixImageHolder.bitmap!!
                                val resultBytes = WebpUtils.encodeAnimWebpDefaultSize(
                                    cacheDir,
                                    buffer,
                                    bitmap,
                                    object : libwebp.Callback {
                                        override fun onStart() {}
                                        override fun onProcess(now: Int, total: Int) {}
                                        override fun onFinished() {}
                                        override fun onError(error: Int) {
                                        }

                                    }
                                )
                                saveBytesToLocal(
                                    holder.binding.root.context,
                                    onlineId,
                                    resultBytes
                                )
                            } else {
                                // Static sources are decoded at 512x512, and the text bitmap is
                                // drawn at the top-left corner without scaling, straight into that
                                // decoded bitmap.
                                val target =
                                    Glide.with(it.context).asBitmap().load(imageUrl)
                                        .submit(512, 512).get()
                                val bitmap = mixImageHolder.bitmap!!
                                val canvas = Canvas(target)
                                canvas.drawBitmap(bitmap, 0F, 0F, Paint())
                                saveBitmapToLocal(
                                    holder.binding.root.context,
                                    onlineId,
                                    target
                                )
                            }
                            if (!StringUtils.isEmpty(path)) {
                                withContext(Dispatchers.Main) {
                                    // Runs on Main so the listener is invoked on the UI thread.
                                    val callback = getMixResultCallback()
                                    if (null != callback) {
                                        val mixSticker = MixSticker()
                                        mixSticker.onlineId = onlineId
                                        mixSticker.path = path
                                        mixSticker.mixText = mixText
                                        mixSticker.sourceOnlineId =
                                            (sticker as OnlineStickerMix).id
                                        mixSticker.sourceOriginal = imageUrl
                                        // The source sticker's material object is changed in
                                        // place: its text becomes mixText and that same instance
                                        // is attached to the MixSticker, so both share it.
                                        sticker.material.apply {
                                            this.text = mixText
                                            mixSticker.material = this
                                        }
                                        callback.invoke(sticker, mixSticker)
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Any failure, from download through encoding, is only logged; no
                            // result reaches the listener.
                            Logger2.e("SearchStickerAdapt", "click error", e)
                        }
                        // Outside the try, so the loading dialog is dismissed after success and
                        // after a caught failure alike.
                        withContext(Dispatchers.Main) {
                            LoadingWithTitleFragment.dismissLoading(fragmentManager)
                        }
                    }
                }
            }
        } else {
            // Plain sticker: a tap forwards to the listener, and both overlay views are hidden.
            holder.itemView.isClickable = true
            holder.itemView.setOnClickListener {
                if (it.isDisplayed()) return@setOnClickListener
                onStickerClick?.invoke(sticker)
            }
            val binding = holder.binding
            binding.memeInput.visibility = View.GONE
            binding.text.visibility = View.GONE
            // thumb is preferred unless it is null or blank; for example, a thumb of "" falls back
            // to original.
            val controller = Fresco.newDraweeControllerBuilder().setUri(sticker.thumb.takeUnless { it.isNullOrBlank() } ?: sticker.original)
                .setAutoPlayAnimations(sticker.anim == 1)
                .build()
            binding.photo.controller = controller
        }
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder?, t: Any?) {
        // t must be a FeedItem or null, or the cast throws; null then fails at the !! in
        // hidePlaceholderView.
        hidePlaceholderView(holder, t as FeedItem?)
    }

    override fun getItemCount(): Int {
        // For example, an override of 6 reports 6 rows whatever the list holds; only the MIN_VALUE
        // sentinel defers to the base count.
        return if (itemCountOverride != Int.MIN_VALUE) itemCountOverride
        else super.getItemCount()

    }

    /**
     * Counterpart of onResourceReady: whichever of the text bitmap and the image arrives second
     * completes the overlay and enables taps. The material parameter is not read here.
     */
    private fun onMixBitmapLoaded(
        holder: RecyclerView.ViewHolder,
        mixImageHolder: MixImageHolder,
        material: Material,
        bitmap: Bitmap
    ) {
        // The smart cast throws if the holder is another type.
        holder as StickerViewHolder
        // Stops if the view has since been rebound to another item.
        if (holder.itemView.tag != mixImageHolder) return
        if (mixImageHolder.updateBitmap(bitmap)) {
            holder.binding.photo.setImageDrawable(mixImageHolder.drawable)
            holder.binding.text.setImageBitmap(mixImageHolder.bitmap)
            holder.binding.text.visibility = View.VISIBLE
            holder.itemView.isClickable = true
        }
    }

    /**
     * Returns the absolute path of the written file, or null on any error. The bitmap is
     * compressed at quality 100 into memory first and then written, overwriting any file with the
     * same id.
     */
    private fun saveBitmapToLocal(context: Context, onlineId: String?, bitmap: Bitmap): String? {
        return try {
            val fileRoot = context.filesDir.toString() + cacheDirName
            val rootFile = File(fileRoot)
            // The result of mkdirs is not checked; if the folder is missing, the failure shows up
            // as a write exception and null is returned.
            if (!rootFile.exists()) {
                rootFile.mkdirs()
            }
            val filePath = context.filesDir.toString() + cacheDirName + onlineId + ".webp"
            val f = File(filePath)
            // A write error is logged and null is returned, so no result is reported.
            try {
                FileOutputStream(f).use { ous ->
                    val baos = ByteArrayOutputStream()
                    BitmapUtils.compressBitmap(bitmap, baos, 100f, true)
                    ous.write(baos.toByteArray())
                }
            } catch (e: Throwable) {
                Logger2.e("SearchStickerAdapt", "saveToLocal ", e)
                return null
            }
            // Logs whether the file exists after the write.
            Logger2.d("SearchStickerAdapt", "save path = ${f.absolutePath} exist = ${f.exists()}")
            f.absolutePath
        } catch (e: Throwable) {
            Logger2.e("SearchStickerAdapt", "saveToLocal ", e)
            null
        }
    }

    /**
     * Same layout and failure handling as saveBitmapToLocal, but writes the already-encoded bytes
     * unchanged, for example filesDir/MixTool/sticker_<uuid>.webp.
     */
    private fun saveBytesToLocal(context: Context, onlineId: String?, data: ByteArray): String? {
        return try {
            val fileRoot = context.filesDir.toString() + cacheDirName
            val rootFile = File(fileRoot)
            if (!rootFile.exists()) {
                rootFile.mkdirs()
            }
            val filePath = context.filesDir.toString() + cacheDirName + onlineId + ".webp"
            val f = File(filePath)
            try {
                FileOutputStream(f).use { ous ->
                    ous.write(data)
                    ous.flush()
                }
            } catch (e: Throwable) {
                Logger2.e("SearchStickerAdapt", "saveToLocal ", e)
                return null
            }
            Logger2.d("SearchStickerAdapt", "save path = ${f.absolutePath} exist = ${f.exists()}")
            f.absolutePath
        } catch (e: Throwable) {
            Logger2.e("SearchStickerAdapt", "saveToLocal ", e)
            null
        }
    }

    /**
     * sharedView.tag works as a busy flag: true makes later taps return until the save finishes
     * and sets it back to false.
     */
    private fun handleDiyItemClick(
        context: Context,
        id: String,
        sharedView: View,
        titleText: TextView,
        text: String?,
        lifecycleOwner: LifecycleOwner
    ) {
        // Logged on every tap, including taps ignored by the busy check.
        Analytics.logEvent("Search_Sticker_Diy_Item_Click")
        if (sharedView.tag == true) return
        // Runs in lifecycleScope, so the UI steps run on the main thread and the job is cancelled
        // when the owner is destroyed.
        lifecycleOwner.lifecycleScope.launch() {
            sharedView.tag = true
            // These changes come before the snapshot, so the captured image shows the text without
            // focus or a cursor and with the disabled backgrounds applied.
            titleText.clearFocus()
            titleText.isCursorVisible = false
            titleText.setBackgroundResource(R.drawable.keyboard_back_space_bg_disable)
            sharedView.setBackgroundResource(R.drawable.keyboard_back_space_bg_disable)
            val stickerFolderPath = FileUtils.externalPath + "/meme/"
            sharedView.isDrawingCacheEnabled = true
            sharedView.buildDrawingCache()
            // Copies the drawing cache so the cache can be destroyed right after; the view must
            // have a non-zero width and height.
            var b = Bitmap.createBitmap(
                sharedView.drawingCache,
                0,
                0,
                sharedView.width,
                sharedView.height
            )
            sharedView.isDrawingCacheEnabled = false
            sharedView.destroyDrawingCache()
            val generateName = withContext(Dispatchers.IO) {
                try {
                    // b is replaced by the 512 square version, and the finally block recycles
                    // whichever bitmap b holds last.
                    b = BitmapUtils.fitTo512Square(b)
                    val baos = ByteArrayOutputStream()
                    baos.use {
                        BitmapUtils.compressWebp(b, it, 100f)
                        val fileName =
                            "sticker_meme_" + DisplayUtils.hashString(id + text + titleText.currentTextColor) + ".webp"
                        val fileFolder = File(stickerFolderPath)
                        if (!fileFolder.exists()) {
                            fileFolder.mkdirs()
                        }
                        val targetFile = File(stickerFolderPath + fileName)
                        if (targetFile.exists()) {
                            targetFile.delete()
                        }
                        FileUtils.writeBytesToFile(targetFile.absolutePath, it.toByteArray())
                        fileName
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // A null name sends control to the failure branch below.
                    null
                } finally {
                    BitmapUtils.recycleAll(b)
                }
            }
            sharedView.tag = true
            // Restores the normal background once the save has finished.
            sharedView.setBackgroundResource(R.drawable.ad_bg_round_corner_stroke)
            titleText.isCursorVisible = true
            if (!TextUtils.isEmpty(generateName)) {
                Analytics.logEventWithParams(
                    "Search_Sticker_Diy_Save_Succ", EventParamsBuilder.newBuilder()
                        .addParam("text", text)
                        .build()
                )
                // If no sticker is found for the saved path, the busy flag is cleared and the
                // coroutine exits without opening the detail screen.
                val sticker =
                    InsertKeyStore.getSticker(stickerFolderPath + generateName) ?: run {
                        sharedView.tag = false
                        return@launch
                    }
                // Opens the detail screen with the "search_local" source and the saved sticker's
                // path.
                ContentOpener.openStickerDetail(
                    context, sticker.path,
                    id, null, false, "search_local",
                    null, -1, -1, null, null
                )
            } else {
                Analytics.logEventWithParams(
                    "Search_Sticker_Diy_Save_Failed", EventParamsBuilder.newBuilder()
                        .addParam("text", text)
                        .build()
                )
                // Only a debug toast reports the failure to the user.
                DebugToast.showShortToast(AppContext.get(), "ADD FAILED")
            }
            // Clears the busy flag so the card accepts taps again.
            sharedView.tag = false
        }
    }

    /**
     * The binding is created once per holder, and all branches reach the card's views through it.
     */
    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: AdCardBinding = AdCardBinding.bind(itemView)
    }

    /**
     * Joins the two async results for one bind: each update stores its value and returns true only
     * when both values are present, so the second arrival triggers the display.
     */
    private class MixImageHolder(var drawable: Drawable?, var bitmap: Bitmap?) {
        /**
         * Synchronized so that, if the two updates run on different threads, the both-present
         * check sees both writes.
         */
        @Synchronized
        fun updateBitmap(bitmap: Bitmap): Boolean {
            this.bitmap = bitmap
            return hasBothImages()
        }

        @Synchronized
        fun updateDrawable(drawable: Drawable): Boolean {
            this.drawable = drawable
            return hasBothImages()
        }

        private fun hasBothImages(): Boolean = drawable != null && bitmap != null
    }
}
