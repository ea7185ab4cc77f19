/*
 * Drives a sticker grid for a pack detail screen, asking the hosting activity whether the pack is
 * generated and whether the current user is its author. When the pack is generated, adapter
 * position 0 is an extra cell and every sticker index is the adapter position minus one. The grid
 * can collapse to a few cells or expand to the full list. Stickers chosen by the mask config show
 * a blurred static image under an animated mask; other stickers may show a collection icon whose
 * state `setStickers` or a sticker-click callback can refresh without a full rebind. Each holder's
 * `boundPosition` lets late image callbacks and posted rebinds ignore holders that now show
 * another sticker.
 */
package com.bratelio.sticker.moudle.detail

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.binding.FrameImageDraweeTextBinding
import app.binding.FrameLinearBinding
import app.blur.BackgroundBlurFilter
import app.config2.RemoteConfigLoader
import app.extensions.isDisplayed
import app.sticker.cloud.StickerHelper
import app.sticker2.TelegramHelper
import app.sticker4.PackDetailConfig
import app.sticker4.PackStickerMaskConfig
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ImageLoadUtils
import kotlin.math.min

class PackDetailAdapter2(
    private val activity: Activity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Snapshot of the host conditions that change how cells bind; `setStickers` compares it with
     * the last one to choose between a payload refresh and a full rebind.
     */
    private data class ItemLayoutState(
        val isGenPack: Boolean,
        val authorIsCurrent: Boolean,
        val isLocalList: Boolean,
    )

    /**
     * Called with the sticker, its list index and a callback that re-reads the collection icon for
     * that cell once the caller is done.
     */
    private var stickerClickListener: ((OnlineSticker, Int, () -> Unit) -> Unit)? = null
    private var selectionChangeListener: ((Int) -> Unit)? = null
    private var itemClickListener: ((Int, Boolean) -> Unit)? = null
    private var footerClickListener: (() -> Unit)? = null
    private var layoutState: ItemLayoutState?= null
    private var isExpanded = true

    private val stickers = ArrayList<SimpleSticker>()
    private var maskConfig = PackStickerMaskConfig()
    /**
     * Indices into the sticker list, not adapter positions, of the stickers drawn with the mask
     * animation.
     */
    private var selectedIndices = setOf<Int>()
    // Payload that only refreshes the collection icon
    private val SELECTION_PAYLOAD = Any()
    // Extra leading item shown when the pack is generated
    private val VIEW_TYPE_FOOTER = 0x80

    fun setStickers(
        stickers: List<SimpleSticker>,
        maskConfig: PackStickerMaskConfig,
        seed: Int,
    ) {
        // The sample indices depend only on the seed, so the same seed gives the same masked
        // stickers across calls.
        val newIndices = if (maskConfig.enabled) {
            PackDetailConfig.pickSampleIndices(seed)
        } else {
            emptySet()
        }
        val nextLayoutState = ItemLayoutState(
            isGenPack = isGenPack(),
            authorIsCurrent = isAuthorCurrent(),
            isLocalList = activity.intent.getStringExtra("portal") == "local_list",
        )
        // `ArrayList == List` compares element by element, so an equal but new list still takes
        // this path.
        if (
            this.stickers == stickers &&
            this.maskConfig == maskConfig &&
            selectedIndices == newIndices &&
            layoutState == nextLayoutState
        ) {
            // Nothing that affects layout changed, so only the collection icons are refreshed,
            // through the payload branch of `onBindViewHolder`.
            notifyItemRangeChanged(0, itemCount, SELECTION_PAYLOAD)
            return
        }

        this.stickers.clear()
        // Stored copies are held, so later changes to the caller's objects do not alter what the
        // adapter draws.
        this.stickers.addAll(stickers.map { it.copy() })
        this.maskConfig = maskConfig
        this.selectedIndices = newIndices
        this.layoutState = nextLayoutState
        notifyDataSetChanged()
    }

    fun setExpanded(expanded: Boolean? = null, expandChange: ((Boolean)->Unit)? = null) {
        // A null argument toggles the current state.
        val newState = expanded ?: !isExpanded
        if (isExpanded != newState) {
            isExpanded = newState
            notifyDataSetChanged()
        }
        // The callback runs even when the state did not change, always with the resulting state.
        expandChange?.invoke(isExpanded)
    }

    override fun getItemCount(): Int {
        val genPack = isGenPack()
        // Example: 20 stickers, generated pack, collapsed gives 5 visible stickers plus the
        // leading cell, 6 items.
        return if (genPack) getVisibleCount() + 1 else getVisibleCount()
    }

    override fun getItemViewType(position: Int): Int {
        val genPack = isGenPack()
        if (genPack && position == 0) return VIEW_TYPE_FOOTER
        if (position < getVisibleCount()) return 1
        return super.getItemViewType(position)
    }

    fun isAuthorCurrent(): Boolean {
        return when (activity) {
            is PackDetail2Activity -> activity.isOwnPack()
            is PackDetailReceivePushActivity -> activity.isMine()
            else -> false
        }
    }

    fun isGenPack(): Boolean {
        return when (activity) {
            is PackDetail2Activity -> activity.isPackAvailable()
            is PackDetailReceivePushActivity -> activity.viewModel.isBuiltInPack()
            else -> false
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For the leading cell this gives -1, but `finalPos` is only read for sticker holders.
        val finalPos = if (isGenPack()) position - 1 else position
        if (holder is StickerViewHolder) {
            // Holders are recycled, so padding, icon, listeners and mask state from the previous
            // sticker are cleared before binding.
            holder.reset()
            // Async mask callbacks and posted rebinds compare against this value to drop results
            // meant for an earlier binding.
            holder.boundPosition = finalPos
            holder.bound = false

            val binding = holder.binding
            val uri = stickers[finalPos].uri
            val isLocal = activity.intent.getStringExtra("portal") == "local_list"
            if (TelegramHelper.isTelegramUri(uri)) {
                ImageLoadUtils.loadDraweeImage(binding.avatar, TelegramHelper.getPlaceholderUri(uri))
                val name = TelegramHelper.toTelegramName(uri)
                holder.itemView.setOnClickListener {
                    onTgItemClick(name, it)
                }
                // Passing `true` hides the collection icon for Telegram cells.
                holder.applyMaskStyle(true, isLocal)
            } else {
                val isMasked = selectedIndices.contains(finalPos)
                holder.selected = isMasked
                if (isMasked) {
                    bindAnimatedSticker(holder, stickers[finalPos], finalPos)
                } else {
                    ImageLoadUtils.loadDraweeImage(binding.avatar, uri)
                }
                // The collection icon appears only for unmasked stickers that have an id, when the
                // flag is on, outside the local list, and when the viewer is not the pack's
                // author.
                if (!isMasked && PackDetailConfig.configBoolFlag && stickers[finalPos].id !=null
                    && !isLocal && !isAuthorCurrent()
                ) {
                    binding.packDetailStickerImageCollection.visibility = View.VISIBLE
                    holder.applyMaskStyle(false, false)
                    updateCollectionIcon(holder, stickers[finalPos].id)
                    binding.packDetailStickerImageCollection.setOnClickListener { onStickerSelect(finalPos, holder, it) }
                }
                // `bound` is set only on this path; Telegram cells leave it false.
                holder.bound = true
                holder.itemView.setOnClickListener { onStickerItemClick(finalPos, isMasked, it) }
            }
        }
        if (holder is FooterViewHolder) {
            holder.itemView.setOnClickListener { onFooterClick(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the footer type inflates the sticker layout.
        return if (viewType == VIEW_TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pack_detail_footer2, parent, false)
            FooterViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pack_detail_sticker2, parent, false)
            StickerViewHolder(view)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is StickerViewHolder) {
            if (holder.selected) {
                // Restarts the mask animation that `onViewDetachedFromWindow` stopped.
                holder.binding.stickerMaskAnimation.controller?.animatable?.start()
                // Reports the size of the whole masked set each time a masked cell attaches, not
                // only when the set changes.
                selectionChangeListener?.invoke(selectedIndices.size)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is StickerViewHolder) {
            holder.binding.stickerMaskAnimation.controller?.animatable?.stop()
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is StickerViewHolder) {
            holder.reset()
        }
        super.onViewRecycled(holder)
    }

    fun setFooterClickListener(listener: (() -> Unit)?) {
        footerClickListener = listener
    }

    fun setStickerClickListener(listener: ((OnlineSticker, Int, () -> Unit) -> Unit)?) {
        stickerClickListener = listener
    }

    fun setSelectionChangeListener(listener: ((Int) -> Unit)?) {
        selectionChangeListener = listener
    }

    fun setItemClickListener(listener: ((Int, Boolean) -> Unit)?) {
        itemClickListener = listener
    }


    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: FrameLinearBinding = FrameLinearBinding.bind(itemView)
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: FrameImageDraweeTextBinding = FrameImageDraweeTextBinding.bind(itemView)
        var boundPosition: Int = -1
        var selected: Boolean = false
        var bound = false

        /**
         * Does nothing when the flag is off or the list is local; otherwise it insets the image by
         * 14 dp and rounds its corners by 4 dp.
         */
        fun applyMaskStyle(isTgItem: Boolean, isLocalList: Boolean) {
            if(!PackDetailConfig.configBoolFlag || isLocalList) return
            binding.packDetailStickerImageCollection.visibility = if(isTgItem) View.GONE else View.VISIBLE
            binding.avatar.setPadding(DisplayUtils.dp2px(14f),
                DisplayUtils.dp2px(14f),
                DisplayUtils.dp2px(14f),
                DisplayUtils.dp2px(14f)
            )
            val roundingParams = RoundingParams.fromCornersRadius(DisplayUtils.dp2px(4f).toFloat())
            (binding.avatar.hierarchy as GenericDraweeHierarchy).roundingParams = roundingParams
        }

        fun reset() {
            boundPosition = -1
            selected = false
            binding.packDetailStickerImageCollection.visibility = View.GONE
            binding.packDetailStickerImageCollection.setOnClickListener(null)
            binding.avatar.setPadding(0, 0, 0, 0)
            binding.stickerMaskText.visibility = View.GONE
            // The animation is stopped before its controller is dropped, so a detached controller
            // is not left running.
            binding.stickerMaskAnimation.controller?.animatable?.stop()
            binding.stickerMaskAnimation.controller = null
            binding.stickerMaskAnimation.visibility = View.GONE
        }
    }

    private fun getVisibleCount(): Int {
        return if (isExpanded) {
            stickers.size
        } else {
            // Collapsed, a generated pack shows 5 stickers so that, with the leading cell, it
            // fills the same 6 cells a normal pack shows.
            min(stickers.size,if(isGenPack()) 5 else 6)
        }
    }

    private fun getMaskUri(): Uri? {
        // A blank or missing URL yields null, which makes `bindAnimatedSticker` show the text
        // fallback instead of an animation.
        return maskConfig.maskUrl?.takeIf { it.isNotBlank() }?.let(Uri::parse)
    }

    private fun computeImageSize(holder: StickerViewHolder): Int {
        val width = holder.binding.avatar.width
        // Before layout the view width is 0, so the size is estimated from the screen instead.
        if (width > 0) {
            return width
        }
        val columns = RemoteConfigLoader.getInstance().pdColumnCount
        val horizontalPadding = holder.itemView.paddingLeft + holder.itemView.paddingRight
        val screenWidth = holder.itemView.resources.displayMetrics.widthPixels
        // Example: 1080 px screen, 3 columns, 16 px padding gives 1080 / 3 - 16 = 344; the result
        // never drops below 1.
        return (screenWidth / columns - horizontalPadding).coerceAtLeast(1)
    }

    private fun bindStickerImage(holder: StickerViewHolder, sticker: SimpleSticker) {
        val size = computeImageSize(holder)
        // The request decodes only a static frame, resizes it to a square of the cell size and
        // blurs it onto a white background, so the masked sticker is not shown in full.
        val stickerRequest = ImageRequestBuilder.newBuilderWithSource(ImageLoadUtils.transformImageUri(sticker.uri))
            .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setForceStaticImage(true).build())
            .setResizeOptions(ResizeOptions(size, size))
            .setPostprocessor(BackgroundBlurFilter(16,Color.WHITE,size))
            .build()
        val draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(stickerRequest)
        // Reusing the old controller lets Fresco recycle it instead of building a fresh one for
        // each bind.
        holder.binding.avatar.controller = draweeController.setAutoPlayAnimations(false)
            .setOldController(holder.binding.avatar.controller)
            .build()
    }

    private fun bindAnimatedSticker(holder: StickerViewHolder, sticker: SimpleSticker, pos: Int) {
        val binding = holder.binding
        bindStickerImage(holder, sticker)
        binding.stickerMaskText.visibility = View.GONE
        // Without a mask URL only the text overlay is shown and no animation request is made.
        val maskUri = getMaskUri() ?: run {
            binding.stickerMaskText.visibility = View.VISIBLE
            return
        }
        binding.stickerMaskAnimation.visibility = View.VISIBLE
        val maskRequest = Fresco.newDraweeControllerBuilder().setUri(maskUri).setAutoPlayAnimations(true)
        val listener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                animatable: Animatable?,
            ) {
                onImageLoaded(id, imageInfo, animatable)
            }

            override fun onFailure(id: String?, throwable: Throwable?) {
                // A failure that arrives after the holder was rebound to another sticker is
                // ignored.
                if (holder.boundPosition != pos) return
                binding.stickerMaskAnimation.visibility = View.GONE
                binding.stickerMaskText.visibility = View.VISIBLE
            }

            fun onImageLoaded(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                if (holder.boundPosition == pos) {
                    binding.stickerMaskText.visibility = View.GONE
                    binding.stickerMaskAnimation.visibility = View.VISIBLE
                    // If the holder is not attached when the image arrives, the auto-played
                    // animation is stopped; `onViewAttachedToWindow` starts it later.
                    if (!holder.itemView.isAttachedToWindow) {
                        animatable?.stop()
                    }
                }
            }
        }
        binding.stickerMaskAnimation.controller = maskRequest
            .setOldController(binding.stickerMaskAnimation.controller)
            .setControllerListener(listener)
            .build()
    }

    private fun updateCollectionIcon(holder: StickerViewHolder, stickerId: String?) {
        // Hidden icons are left unchanged, so cells that never showed the icon are not altered by
        // payload refreshes.
        if (holder.binding.packDetailStickerImageCollection.visibility == View.VISIBLE) {
            // The filled icon reflects whether `StickerHelper` reports the sticker as downloaded.
            val icon = if (StickerHelper.isStickerDownloaded(stickerId))
                R.drawable.ic_sticker_item_liked
            else
                R.drawable.ic_sticker_item_unlike
            holder.binding.packDetailStickerImageCollection.setImageResource(icon)
        }
    }

    private fun onTgItemClick(name: String, view: View) {
        // The click proceeds only when `isDisplayed()` on the clicked view returns false.
        if (view.isDisplayed()) return
        Analytics.logEvent("PackDetail_TgItem_Click")
        TelegramHelper.openStickerPack(activity, name, null)
    }

    private fun onStickerSelect(position: Int, holder: RecyclerView.ViewHolder, view: View) {
        val sticker = OnlineSticker()
        sticker.id = stickers[position].id
        sticker.thumbnail = stickers[position].uri.toString()
        // The sticker object is built first, but nothing is sent when the sticker has no id.
        if (stickers[position].id == null) return
        stickerClickListener?.invoke(sticker, position) {
            scheduleRebind(holder,position)
        }
    }

    private fun scheduleRebind(holder: RecyclerView.ViewHolder, position: Int) {
        // Posting defers the icon update to the view's message queue, after the code that invoked
        // the completion callback has returned.
        holder.itemView.post{
            rebindHolder(holder,position)
        }
    }

    private fun rebindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StickerViewHolder
        // The holder may have been recycled or the list replaced before the post ran, so the
        // update is skipped unless the holder still shows this index and the index is in range.
        if (viewHolder.boundPosition != position || position !in stickers.indices) return
        val id = stickers[position].id
        updateCollectionIcon(viewHolder, id)
    }

    private fun onStickerItemClick(position: Int, selected: Boolean, view: View) {
        // The listener receives the sticker index and whether that sticker is masked.
        if (!view.isDisplayed()) {
            itemClickListener?.invoke(position, selected)
        }
    }

    private fun onFooterClick(view: View) {
        footerClickListener?.invoke()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>,
    ) {
        val finalPos = if (isGenPack()) position - 1 else position
        // An empty payload list falls through to a full bind.
        if (payloads.isNotEmpty()) {
            // Any payload other than the selection marker needs a full bind, which the base class
            // performs by calling the two-argument overload.
            val handled = payloads.all { it === SELECTION_PAYLOAD }
            if (!handled) {
                super.onBindViewHolder(holder, position, payloads)
                return
            }
            // A holder not bound to this index, or the leading cell, gets a full bind instead of
            // an icon update.
            if (holder is StickerViewHolder && holder.boundPosition == finalPos) {
                updateCollectionIcon(holder, stickers[finalPos].id)
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }
}
