/*
 * Shows meme templates in a RecyclerView, two cards per row, and overlays each template with text
 * rendered from the view model's current text. Binding stores the item as the container's tag and
 * starts one text collector per container, so later edits re-render every bound card. A tap on a
 * card whose text bitmap is ready first shows a loading dialog. It then merges the template and
 * text on the IO dispatcher, saves the result under filesDir/MEMETool and returns a MixSticker
 * through onItemClick on the main thread. The dialog is dismissed whether the merge succeeds or
 * fails.
 */
package app.loadstate

import adapter.BaseListAdapter
import core.AppContext
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.binding.DualCardBinding
import app.extensions.isDisplayed
import app.extensions.launchInScope
import app.meme.MemeItem
import app.meme.MemeViewModel
import com.bumptech.glide.Glide
import com.google.webp.libwebp
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.WebpUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import log.Logger2

/**
 * styleEditTextCreator turns a text and a Material into a bitmap and hands it to the given
 * callback, which may run after the call returns, so results are checked against the container's
 * current tag.
 */
class MemeAdapter(
    private val fragmentManager: FragmentManager,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val memeViewModel: MemeViewModel,
    private val styleEditTextCreator: (
        text: String,
        material: Material,
        callback: (material: Material, bitmap: Bitmap) -> Unit
    ) -> Unit
) : BaseListAdapter<MemeItem, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<MemeItem>() {
        override fun areItemsTheSame(oldItem: MemeItem, newItem: MemeItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MemeItem, newItem: MemeItem): Boolean {
            return oldItem.onlineSticker.id == newItem.onlineSticker.id
        }
    }
) {
    // Binds DualCardBinding once per inflated view, so bindItem reuses the same child views on
    // every rebind.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: DualCardBinding = DualCardBinding.bind(itemView)
    }

    // Receives the tapped item plus null when the current text is empty, or the merged MixSticker
    // when it is not.
    var onItemClick: ((MemeItem, MixSticker?) -> Unit)? = null

    companion object

    // Writes to filesDir/MEMETool/<name>.webp and returns its absolute path, or null when it
    // fails.
    private fun saveBitmapToLocal(context: Context, name: String, bitmap: Bitmap): String? {
        return try {
            val file = File(context.filesDir.toString() + "/MEMETool/")
            if (!file.exists()) {
                file.mkdirs()
            }
            val path = File(context.filesDir.toString() + "/MEMETool/" + name + ".webp")
            try {
                FileOutputStream(path).use { outputStream ->
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    BitmapUtils.compressBitmap(
                        bitmap,
                        byteArrayOutputStream,
                        100f,
                        true
                    )
                    outputStream.write(byteArrayOutputStream.toByteArray())
                }
            } catch (ignored: Throwable) {
                // This inner failure returns null without logging; only errors outside the write,
                // such as creating the directory, reach the outer catch and its log.
                return null
            }
            Logger2.d("MEMEAdapter", "save path = " + path.getAbsolutePath() + " exist = " + path.exists())

            path.absolutePath
        } catch (ignored: Throwable) {
            Logger2.e("MEMEAdapter", "saveToLocal ", ignored)
            null
        }
    }

    // Uses the same path scheme as saveBitmapToLocal but writes already encoded bytes unchanged,
    // and returns the absolute path or null on any failure.
    private fun saveBytesToLocal(context: Context, name: String, byteArray: ByteArray): String? {
        return try {
            val file = File(context.filesDir.toString() + "/MEMETool/")
            if (!file.exists()) {
                file.mkdirs()
            }
            val path = File(context.filesDir.toString() + "/MEMETool/" + name + ".webp")
            try {
                FileOutputStream(path).use { outputStream ->
                    outputStream.write(byteArray)
                    outputStream.flush()
                }
            } catch (ignored: Throwable) {
                return null
            }
            Logger2.d("MEMEAdapter", "save path = " + path.getAbsolutePath() + " exist = " + path.exists())

            path.absolutePath
        } catch (ignored: Throwable) {
            Logger2.e("MEMEAdapter", "saveToLocal ", ignored)
            null
        }
    }

    // Only one view type exists, so every row inflates item_meme_list, which holds both card
    // slots.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_meme_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    private fun bindSticker(
        memeItem: MemeItem?,
        layoutContainer: ConstraintLayout,
        cardLayout: CardView,
        imageText: ImageView,
        memeImage: ImageView
    ) {
        if (memeItem == null) {
            return
        }
        // The text layer stays hidden until a rendered bitmap for this item arrives.
        imageText.visibility = View.INVISIBLE

        val imageUrl = memeItem.onlineSticker.original
        // With no template URL the card gets a no-op listener and returns early, so no image is
        // loaded and no text is rendered for it.
        if (TextUtils.isEmpty(imageUrl)) {
            cardLayout.setOnClickListener {
                ignoreClick(it)
            }
            return
        } else {
            cardLayout.isClickable = false
        }
        imageText.visibility = View.VISIBLE


        // The lambda reads the container's tag at call time, not the memeItem passed to this bind,
        // so it always renders for whatever item the container now holds.
        val renderSticker = { text: String ->
            val item = layoutContainer.tag as? MemeItem
            if (item == null) {
            } else {
                imageText.visibility = View.INVISIBLE
                // Clearing the bitmap makes onItemClicked ignore taps until the new text finishes
                // rendering.
                item.bitmap = null
                item.text = text
                // Empty text shows a placeholder, long text is cut to 28 characters
                val wordText = if (TextUtils.isEmpty(text)) {
                    layoutContainer.resources.getString(R.string.add_text_placeholder)
                } else if (text.length > 28) {
                    text.substring(0, 28)
                } else {
                    text
                }
                styleEditTextCreator(
                    wordText,
                    item.material
                ) { material, bitmap ->
                    val currentItem = layoutContainer.tag as? MemeItem
                    // Ignore results for a view that was rebound to another item meanwhile
                    if (item == currentItem) {
                        item.bitmap = bitmap
                        imageText.setImageBitmap(bitmap)
                        imageText.visibility = View.VISIBLE
                    }
                }
            }
        }
        // The tag must be set before the coroutine runs, because renderSticker and its callback
        // read it to decide which item to render for.
        layoutContainer.tag = memeItem

        lifecycleScope.launch {
            // The meme_sticker_item_id tag marks a container that already has a running collector;
            // a rebind then renders once and leaves the old collector to serve the new tag.
            if (layoutContainer.getTag(R.id.meme_sticker_item_id) != null) {
                renderSticker(memeViewModel.currentText())
                return@launch
            }
            renderSticker(memeViewModel.currentText())
            layoutContainer.setTag(R.id.meme_sticker_item_id, renderSticker)
            // collectLatest suspends for the life of lifecycleScope and re-renders on each text
            // emission, dropping a pending render block when newer text arrives.
            memeViewModel.textFlow().collectLatest {
                renderSticker(it)
            }
        }

        ImageLoadUtils.loadImage(memeImage, imageUrl)
        // The listener captures this bind's memeItem and imageUrl, so each rebind replaces it with
        // current values.
        cardLayout.setOnClickListener {
            onItemClicked(
                memeItem, memeImage, imageText, cardLayout, imageUrl, layoutContainer, it
            )
        }
    }

    private fun ignoreClick(view: View) {
    }

    private fun onItemClicked(
        memeItem: MemeItem,
        memeImage: ImageView,
        imageText: ImageView,
        cardLayout: CardView,
        imageUrl: String,
        layoutContainer: ConstraintLayout,
        v: View
    ) {
        // A click is dropped when isDisplayed reports true for the clicked view.
        if (isDisplayed(v)) {
            return
        }
        // A null bitmap means the text has not rendered yet, so there is nothing to merge and the
        // tap is ignored.
        if (memeItem.bitmap == null) {
            return
        }
        Analytics.logEvent("MEME_List_Item_Click")
        // A non-empty text needs a merged sticker, so the loading dialog is shown and the work is
        // queued through post; an empty text reports the plain item at once.
        if (!TextUtils.isEmpty(memeViewModel.currentText())) {
            val moreStyle = LoadingWithTitleStyle.STYLE_WHILE
            val loading: LoadingWithTitleFragment =
                LoadingWithTitleFragment.newInstance(moreStyle)
            loading.showLoading(fragmentManager)
            imageText.post {
                saveImageInBackground(
                    memeImage,
                    cardLayout,
                    v,
                    imageUrl,
                    memeItem,
                    layoutContainer
                )
            }
            return
        }
        onItemClick?.invoke(memeItem, null)
    }

    private fun saveImageInBackground(
        memeImage: ImageView,
        cardLayout: CardView,
        v: View,
        imageUrl: String,
        memeItem: MemeItem,
        layoutContainer: ConstraintLayout
    ) {
        Logger2.d(
            "MEMEAdapter",
            "img width = " + memeImage.width + " imgHeight = " + memeImage.height
        )
        
        val context = cardLayout.context
        // Glide's blocking get() calls below need the IO dispatcher; any throw inside runCatching,
        // including the !! assertions, is logged and skips the callback.
        context.launchInScope(Dispatchers.IO) {
            runCatching {
                val file = v.context
                    .let { Glide.with(it) }
                    .asFile()
                    .load(imageUrl)
                    .submit()
                    .get()
                // Starts empty, so if neither branch yields a path, the check below sends no
                // callback.
                var existSavePath: String? = ""
                val isWebp = BitmapUtils.isWebp(file.absolutePath)
                val uuid = "sticker_" + UuidUtils.randomUuidWithoutDashes()
                // Animated WebP sources are re-encoded as a whole with the text bitmap, while
                // other formats are flattened to one static frame.
                if (isWebp) {
                    val appSavePath = AppContext.get().cacheDir.absolutePath
                    val byteArray = WebpUtils.encodeAnimWebpDefaultSize(
                        appSavePath, file.readBytes(), memeItem.bitmap!!,
                        object : libwebp.Callback {
                            override fun onStart() {}
                            override fun onProcess(index: Int, total: Int) {}
                            override fun onFinished() {}
                            override fun onError(code: Int) {}
                        }
                    )
                    // A null result from the encoder makes the !! throw, which runCatching catches
                    // and logs.
                    existSavePath = saveBytesToLocal(layoutContainer.context, uuid, byteArray!!)
                } else {
                    // Glide loads the image at 512 by 512 and copies it as mutable ARGB_8888,
                    // because a Canvas can only draw into a mutable bitmap.
                    val bitmap = v.context
                        .let { Glide.with(it) }
                        .asBitmap()
                        .load(imageUrl)
                        .submit(512, 512)
                        .get()
                        .copy(Bitmap.Config.ARGB_8888, true)
                    // Draw the rendered text on top of the template image
                    val canvas = Canvas(bitmap)
                    val textNewBitmap = memeItem.bitmap
                    val paint = Paint()
                    // The text bitmap is drawn unscaled at the top-left corner, so its own size
                    // sets how much of the template it covers.
                    canvas.drawBitmap(textNewBitmap!!, 0f, 0f, paint)
                    existSavePath = saveBitmapToLocal(layoutContainer.context, uuid, bitmap)
                }
                // saveBitmapToLocal and saveBytesToLocal return null on failure, and in that case
                // no sticker is reported.
                if (!StringUtils.isEmpty(existSavePath)) {
                    withContext(Dispatchers.Main) {
                        onItemClick?.invoke(
                            memeItem,
                            MixSticker().apply {
                                type = 1
                                onlineId = uuid
                                path = existSavePath
                                mixText = memeItem.text
                                sourceOnlineId = memeItem.onlineSticker.id
                                sourceOriginal = imageUrl
                                // The material is cloned so that setting its text does not change
                                // the Material still held by the list item.
                                material = memeItem.material.cloneMaterial().apply {
                                    text = memeItem.text
                                }
                            }
                        )
                    }
                }
            }.onFailure {
                Logger2.e("MEMEAdapter", "click error", it)
            }
            // Runs after both success and failure, so the loading dialog shown in onItemClicked is
            // always dismissed.
            withContext(Dispatchers.Main) {
                LoadingWithTitleFragment.dismissLoading(fragmentManager)
            }
        }
    }

    private fun bindItem(viewHolder: ViewHolder, position: Int) {
        val memeItem = getItem(position)
        // The label shows the adapter position, not a field of the item.
        viewHolder.binding.textLabel.text = position.toString()
        if (memeItem != null) {
            bindSticker(
                memeItem,
                viewHolder.binding.container,
                viewHolder.binding.clickView,
                viewHolder.binding.text,
                viewHolder.binding.img,
            )
            // A row shows a second card only when the item has another; otherwise container2 is
            // removed from layout with GONE.
            if (memeItem.another != null) {
                viewHolder.binding.container2.visibility = View.VISIBLE
                bindSticker(
                    memeItem.another,
                    viewHolder.binding.container2,
                    viewHolder.binding.clickView2,
                    viewHolder.binding.text2,
                    viewHolder.binding.img2,
                )
            } else {
                viewHolder.binding.container2.visibility = View.GONE
            }
            // Requests a new layout because the second slot's visibility may have changed on this
            // rebind.
            viewHolder.binding.root.requestLayout()
        }
    }
}
