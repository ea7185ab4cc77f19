/*
 * Shows each OnlineStickerMix as a card by loading its photo through ImageLoadUtils with an
 * ImageLoadListener while styleEditTextCreator renders the mix text into a bitmap. Both results
 * meet in a MixPreview stored as the item view's tag, and the card shows the text layer and
 * becomes clickable only once both have arrived. A click downloads the source image on an IO
 * coroutine and either encodes an animated WebP with the text bitmap or draws the text onto a
 * 512x512 bitmap. The result is written as a .webp under filesDir/MixTool/ and handed as a
 * MixSticker to onMixCallback on the main thread.
 */
package aisearch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.MediaCardBinding
import app.dialog2.LoadingDialog
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.launchInScope
import com.bumptech.glide.Glide
import com.google.webp.libwebp
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineStickerMix
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.WebpUtils
import core.AppContext
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * styleEditTextCreator gets the mix text, the material and a callback for the rendered text
 * bitmap; the callback may arrive after the holder was rebound, which is why bindItem checks the
 * tag.
 */
class SearchAiGeneratedAdapter(
    private val styleEditTextCreator: (String, Material, (Material, Bitmap) -> Unit) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<OnlineStickerMix>()
    /**
     * Appended directly to context.filesDir, so the leading and trailing slashes are what separate
     * the folder from filesDir and from the file name.
     */
    private val cacheDir = "/MixTool/"

    /**
     * Replaces the whole list and rebinds every visible card, since no per-item change is
     * reported.
     */
    fun setItems(newItems: List<OnlineStickerMix>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Called on the main thread with the clicked item and the built sticker; while null, finished
     * stickers are dropped.
     */
    var onMixCallback: ((OnlineStickerMix, MixSticker)->Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.media_card, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    fun bindItem(
        holder: ItemViewHolder,
        position: Int
    ) {
        val item = items[position]
        val imgUrl = item.original
        val material = item.material
        val text = item.mixText

        // Holders are recycled, so the previous item's clickable state and text layer are reset
        // until the new MixPreview is complete.
        holder.itemView.isClickable = false
        holder.binding.nameText.visibility = View.GONE
        holder.binding.text.visibility = View.INVISIBLE

        // original, material and mixText are forced non-null here, so a null in any of them throws
        // during binding.
        val mixPreview = MixPreview(material!!, imgUrl!!, null, null)
        // A new MixPreview per bind, and MixPreview does not override equals, so == on the tag is
        // an identity check that rejects results from an earlier bind of this holder.
        holder.itemView.tag = mixPreview


        // The rendered material m is ignored; the layers are shown only when setBitmap reports the
        // photo drawable is already present, otherwise ImageLoadListener shows them later.
        styleEditTextCreator.invoke(text!!, material) { m, bitmap ->
            if (holder.itemView.tag == mixPreview) {
                if (mixPreview.setBitmap(bitmap)) {
                    holder.binding.photoView.setImageDrawable(mixPreview.drawable)
                    holder.binding.text.setImageBitmap(mixPreview.bitmap)
                    holder.binding.text.visibility = View.VISIBLE
                    holder.itemView.isClickable = true
                }
            }

        }
        // The photo request also feeds MixPreview through ImageLoadListener; 8dp is converted to
        // pixels before being passed.
        ImageLoadUtils.loadImageResizedWithListener(
            holder.binding.photoView,
            item.original,
            ImageLoadListener(holder, mixPreview),
            8f.dpToPx()
        )

        // Renders the image with the text overlay into a sticker file off the main thread
        holder.itemView.setOnClickListener { view ->
            if (view.isDisplayed() || (mixPreview.bitmap == null && holder.binding.text.visibility != View.VISIBLE)) return@setOnClickListener
            LoadingDialog.showLoadingDialog(view.context)
            // Posting to the text view queues the work on the main thread's message queue after
            // the dialog call returns.
            holder.binding.text.post { 
                holder.itemView.context.launchInScope(Dispatchers.IO) {
                    try {
                        val name: String
                        val path: String?

                        val gifFile = Glide.with(view.context)
                            .downloadOnly()
                            .load(imgUrl)
                            .submit().get()

                        // For an animated download, WebpUtils receives the cache dir path, the raw
                        // file bytes and the text bitmap, and its output is forced non-null.
                        if(BitmapUtils.isAnimatedPath(gifFile.absolutePath)) {
                            name = "sticker_${UuidUtils.randomUuidWithoutDashes()}"
                            val realGifByts = AppContext.get().cacheDir.absolutePath
                            val outBytes = WebpUtils.encodeAnimWebpDefaultSize(
                                realGifByts,
                                gifFile.readBytes(),
                                mixPreview.bitmap!!,
                                WebpCallback()
                            )
                            path = saveBytesToLocal(holder.binding.root.context, name, outBytes!!)

                        } else {
                            // For a still image, Glide decodes to a 512x512 bitmap and the text
                            // bitmap is drawn at the origin, unscaled, on top of it.
                            val result = Glide.with(view.context)
                                .asBitmap().load(imgUrl)
                                .submit(512, 512)
                                .get()
                            name = "sticker_${UuidUtils.randomUuidWithoutDashes()}"
                            val canvas = Canvas(result)
                            val textBitmap = mixPreview.bitmap!!
                            canvas.drawBitmap(textBitmap, 0f, 0f, Paint())
                            path = saveBitmapToLocal(
                                holder.binding.root.context,
                                name,
                                result!!
                            )
                        }

                        // Both save helpers return null on failure, so a failed write skips the
                        // callback silently.
                        if (!StringUtils.isEmpty(path)) {
                            withContext(Dispatchers.Main) {
                                onMixCallback?.invoke(
                                    item,
                                    MixSticker().apply {
                                        onlineId = name
                                        this.path = path
                                        this.mixText = text
                                        this.sourceOnlineId = item.id
                                        this.sourceOriginal = imgUrl
                                        // The item's own material object is updated with the text
                                        // and then shared by the sticker, so the item sees the
                                        // change too.
                                        val stickerMaterial = item.material
                                        stickerMaterial.text = text
                                        this.material = stickerMaterial
                                    })
                            }
                        }
                    } catch (e: Throwable) {
                        Logger2.e("SearchAiGeneratedAdapte", "click error", e)
                    }
                    withContext(Dispatchers.Main) {
                        // Runs after both success and a caught failure; the dialog closes half a
                        // second later.
                        LoadingDialog.dismissDelayed(500L)
                    }
                }
            } 
        }
    }

    /**
     * Compresses the whole bitmap into memory first (quality argument 100), then writes it as
     * name.webp; returns the absolute path, or null if anything throws.
     */
    private fun saveBitmapToLocal(context: Context, name: String, outBitmap: Bitmap): String? {
        try {
            val dir = File("${context.filesDir}$cacheDir")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val wFile = File("${context.filesDir}$cacheDir${name}.webp")
            try {
                FileOutputStream(wFile).use { outputStream ->
                    val baos = ByteArrayOutputStream()
                    BitmapUtils.compressBitmap(outBitmap, baos, 100f, true)
                    outputStream.write(baos.toByteArray())
                }
            } catch (e: Throwable) {
                Logger2.e("SearchAiGeneratedAdapte", "saveToLocal write ", e)
                return null
            }
            // A failed write returns null above. The log records whether the file exists.
            Logger2.d("SearchAiGeneratedAdapte", "save path = ${wFile.absolutePath} exist = ${wFile.exists()}")
            return wFile.absolutePath
        } catch (e: Throwable) {
            Logger2.e("SearchAiGeneratedAdapte", "saveToLocal ", e)
        }
        return null
    }

    /**
     * Writes already-encoded bytes unchanged and flushes before close; returns the absolute path
     * or null on failure, like saveBitmapToLocal.
     */
    private fun saveBytesToLocal(context: Context, name: String, pair: ByteArray): String? {
        try {
            val dir = File("${context.filesDir}$cacheDir")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val wFile = File("${context.filesDir}$cacheDir${name}.webp")
            try {
                FileOutputStream(wFile).use { outputStream ->
                    outputStream.write(pair)
                    outputStream.flush()
                }
            } catch (e: Throwable) {
                Logger2.e("SearchAiGeneratedAdapte", "saveToLocal write ", e)
                return null
            }
            // As in saveBitmapToLocal, a failed write returns null above.
            Logger2.d("SearchAiGeneratedAdapte", "save path = ${wFile.absolutePath} exist = ${wFile.exists()}")
            return wFile.absolutePath
        } catch (e: Throwable) {
            Logger2.e("SearchAiGeneratedAdapte", "saveToLocal ", e)
        }
        return null
    }

    /**
     * Every method is empty, so encoder progress and error codes are ignored and failure shows up
     * only through the encoder's return value.
     */
    class WebpCallback : libwebp.Callback {
        override fun onStart() {
        }

        override fun onProcess(pos: Int, frames: Int) {
        }

        override fun onFinished() {
        }

        override fun onError(error: Int) {
        }

    }

    // Pairs the loaded image with the rendered text bitmap; complete once both are set
    public class MixPreview(
        private val material: Material,
        private val imgUrl: String,
        drawable: Drawable?,
        bitmap: Bitmap?
    ) {
        /**
         * Setters are private so changes go through the synchronized methods, letting the second
         * arrival see the first one's value.
         */
        var drawable: Drawable? = drawable
            private set
        var bitmap: Bitmap? = bitmap
            private set

        private fun isComplete() = drawable != null && bitmap != null

        /**
         * Example: the photo arrives first, setDrawable returns false; when the text bitmap
         * follows, setBitmap returns true and the caller shows both layers.
         */
        @Synchronized
        fun setBitmap(bt: Bitmap): Boolean {
            bitmap = bt
            return isComplete()
        }

        @Synchronized
        fun setDrawable(drawable: Drawable): Boolean {
            this.drawable = drawable
            return isComplete()
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = MediaCardBinding.bind(itemView)
    }

    class ImageLoadListener(
        private val holder: ItemViewHolder,
        private val mixPreview: MixPreview
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide handle the failure on the target as usual; the card then
            // stays unclickable.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returns true only after setting the drawable itself, so Glide does not also set it
            // on the target; otherwise false lets Glide display the photo normally.
            if (holder.itemView.tag == mixPreview) {
                if (mixPreview.setDrawable(resource)) {
                    holder.binding.photoView.setImageDrawable(mixPreview.drawable)
                    holder.binding.text.setImageBitmap(mixPreview.bitmap)
                    holder.binding.text.visibility = View.VISIBLE
                    holder.itemView.isClickable = true
                    return true
                }
            }
            return false
        }
    }
}
