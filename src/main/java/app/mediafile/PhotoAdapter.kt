/*
 * Pages MediaFile items into a grid of image cards, where a sentinel item with an empty Uri and
 * the name "TakePhoto" becomes a camera tile and every other item shows its image. Tapping the
 * camera tile asks the owning GalleryEditorFragment for camera permission and then calls its
 * onCancel hook. Photo taps go to the single listener set through setOnPhotoClickListener. Binding
 * errors are caught and shown as a toast instead of propagating.
 */
package app.mediafile

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import app.binding.CardImageBinding
import app.extensions.isDisplayed

class PhotoAdapter(private val fragment: GalleryEditorFragment) :
    PagingDataAdapter<MediaFile, RecyclerView.ViewHolder>(MediaFileDiffCallback()) {

    class PhotoViewHolder(val binding: CardImageBinding) : RecyclerView.ViewHolder(binding.root) {
    }

    /**
     * Single listener for photo taps. While it is null, taps are dropped.
     */
    private var clickListener: ((MediaFile) -> Unit)? = null

    private fun onTakePhotoClick(view: View) {
        fragment.requestCameraPermission()
        fragment.onCancel?.invoke()
    }

    private fun onPhotoClick(mediaFile: MediaFile, view: View) {
        // A tap is forwarded only when the isDisplayed() extension returns false for the tapped
        // view.
        if (!view.isDisplayed()) {
            clickListener?.invoke(mediaFile)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Paging placeholders are null while a page loads, so such a holder is left showing
        // whatever it was last bound to.
        val mediaFile = getItem(position) ?: return
        try {
            if (holder is PhotoViewHolder) {
                val binding = holder.binding
                // Both branches set camera and preview visibility and the card colour, because
                // recycled holders keep the state of the item they last showed.
                if (mediaFile.uri == Uri.EMPTY && mediaFile.name == "TakePhoto") {
                    binding.camera.visibility = View.VISIBLE
                    binding.preview.visibility = View.INVISIBLE
                    binding.camera.setOnClickListener { view ->
                        onTakePhotoClick(view)
                    }
                    binding.cardView.setCardBackgroundColor(
                        binding.cardView.context.resources.getColor(R.color.bg_item)
                    )
                } else {
                    binding.camera.visibility = View.GONE
                    binding.preview.visibility = View.VISIBLE
                    binding.cardView.setCardBackgroundColor(
                        binding.cardView.context.resources.getColor(R.color.white)
                    )
                    // 普通的显示
                    ImageLoadUtils.loadImageUri(binding.preview, mediaFile.uri)
                    binding.preview.setOnClickListener { view ->
                        onPhotoClick(mediaFile, view)
                    }
                }
            }
        } catch (err: Throwable) {
            ToastUtils.showToast(err.toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 创建ViewHolder和视图
        val binding = CardImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PhotoViewHolder(binding)
    }

    fun setOnPhotoClickListener(listener: ((MediaFile) -> Unit)?) {
        clickListener = listener
    }
}
