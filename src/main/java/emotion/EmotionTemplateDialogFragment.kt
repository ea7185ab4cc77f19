/*
 * Presents a bottom sheet where the user picks an emotion image and reports the choice through
 * onSelected before dismissing. The image can be a bundled asset, an online sticker from a paged
 * list, or a gallery photo. The list starts with EmotionAdapter, filled with asset names from the
 * shared view model. It swaps to the paged templateAdapter once that adapter's refresh finishes
 * with items, and records this in viewModel.busy so later openings start on the paged list. The
 * list view's tag marks that the swap has happened, and bodyLayout's tag holds the running refresh
 * spinner until the refresh stops loading or the view is destroyed.
 */
package emotion

import analytics.logEvent
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.emotion.EmotionViewModel
import com.bratelio.sticker.pojo.OnlineSticker
import core.AppContext
import app.binding.ImageRecyclerBinding
import databinding.ItemPhotoBinding
import databinding.ItemSelectTypeAddBinding
import app.extensions.isDisplayed
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.Logger2
import app.mediafile.PhotoChooser
import app.tools.StickerChooseAdapter

class EmotionTemplateDialogFragment: BottomSheetDialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; animator callbacks that may fire after
     * destruction read this field with safe calls rather than the throwing getter below.
     */
    private var _binding: ImageRecyclerBinding? = null

    private val templateAdapter = StickerAdapter()
    private val viewModel: EmotionViewModel by activityViewModels()
    /**
     * Context, activity, fragment and fragment manager are passed as lambdas, so they are resolved
     * only when the chooser uses them; results reach it through onActivityResult below.
     */
    private val photoPicker = PhotoChooser(::requireContext, ::requireActivity, { this }, ::getChildFragmentManager, this)

    /**
     * Receives the chosen image string (asset URI, sticker original path or gallery URI) plus an
     * id: the sticker id, the asset file name without extension, or null for a gallery photo.
     */
    var onSelected: ((String, String?) -> Unit)? = null
    var onDismissCallback: (() -> Unit)? = null

    private val loadingAdapter by lazy { createLoadingAdapter() }
    /**
     * True while the last observed paged refresh was Loading; lets the load-state collector detect
     * the moment a refresh ends.
     */
    private var loading = false

    override fun getTheme(): Int {
        return R.style.Theme_AppCompat_Dialog_Status
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoPicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Throws if used outside the view lifecycle.
     */
    private val binding: ImageRecyclerBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        _binding = ImageRecyclerBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (_binding?.bodyLayout?.tag as? ValueAnimator)?.cancel()
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
            // The sheet gets this fixed height and an equal peek height, so it opens showing its
            // full height.
            val height = getSheetHeight()
            bottomSheet.setBackgroundResource(android.R.color.transparent)
            bottomSheet.layoutParams.height = height
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = height
            view?.requestLayout()
        }
    }

    /**
     * Example: a 2400 px screen with an 80 px status bar and a 120 px navigation bar gives 2200
     * px.
     */
    private fun getSheetHeight(): Int {
        val context = AppContext.get()
        return context.resources.displayMetrics.heightPixels -
                com.bratelio.sticker.utils.DisplayUtils.getStatusBarHeight(context) - DisplayUtils.getNavigationBarHeight(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeData()
        photoPicker.setSavedName("EmotionTemplate")
    }

    private fun observeData() {
        val stickers = viewModel.store.items
        // Non-empty store items mean sticker data already exists, so the paged adapter is fed
        // directly instead of the asset list.
        if (stickers.isEmpty()) {
            // Shows the current asset list at once, then follows later changes.
            viewModel.emotionsLiveData.value?.let {
                adapter?.submitList(it)
            }
            viewModel.emotionsLiveData.observe(viewLifecycleOwner) {
                submitStickers(it)
            }
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                val items = stickers.toMutableList()
                // leading placeholder entry for picking a photo
                items.add(0, OnlineSticker().apply {
                    id = "Add"
                })
                // PagingData.from builds one static page; it is replaced whenever emotionFlow
                // emits.
                templateAdapter.submitData(PagingData.from(items))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                // collectLatest drops handling of an older PagingData once a newer one arrives.
                viewModel.emotionFlow.collectLatest {
                    templateAdapter.submitData(it)
                }
            }
            launch {
                templateAdapter.loadStateFlow.collectLatest {
                    Logger2.d("EmotionTemplateDialogFragment", "loadStateFlow -> ${it.refresh}")
                    // The swap happens only after a finished refresh that produced at least one
                    // item, so an empty or failed load keeps the asset list showing.
                    if (it.refresh is LoadState.NotLoading
                        && templateAdapter.itemCount > 0) {
                        // Stored in the activity-scoped view model so setupViews installs the
                        // paged adapter straight away the next time the sheet opens.
                        viewModel.busy = true
                        // the list tag marks that the paged adapter is already installed
                        if (binding.listView.tag != true) {
                            binding.listView.tag = true
                            binding.listView.adapter = ConcatAdapter(
                                templateAdapter.withLoadStateFooter(LoadStateAdapter {
                                    templateAdapter.retry()
                                }),
                                loadingAdapter
                            )
                        }

                        // loading still holds the previous state here, so this scroll runs only on
                        // the change from Loading to NotLoading, such as the end of a refresh
                        // started by the refresh button.
                        if (loading)
                            binding.listView.smoothScrollToPosition(0)
                    }
                    // Stops the spinner started by onRefreshClick once the refresh is no longer
                    // loading, whether it succeeded or failed; clearing the tag re-enables the
                    // refresh button.
                    if (loading && it.refresh !is LoadState.Loading
                        && binding.bodyLayout.tag is ValueAnimator) {
                        try {
                            (binding.bodyLayout.tag as ValueAnimator).cancel()
                        } catch (e: Throwable) {}
                        binding.bodyLayout.tag = null
                    }
                    // Assigned last so the checks above compare against the previous emission.
                    loading = it.refresh is LoadState.Loading
                }
            }
        }
        // Whichever of the two load-state collectors first sees loaded items sets the tag, and the
        // other then skips its swap; this one installs the paged list without the trailing loading
        // adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.emotionFlow.collectLatest {
                    templateAdapter.submitData(it)
                }
            }
            launch {
                templateAdapter.loadStateFlow.collectLatest {
                    if (it.refresh is LoadState.NotLoading
                        && templateAdapter.itemCount > 0) {
                        viewModel.busy = true
                        if (binding.listView.tag != true) {
                            binding.listView.tag = true
                            binding.listView.adapter = templateAdapter.withLoadStateFooter(
                                LoadStateAdapter {
                                    templateAdapter.retry()
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Affects only the asset adapter; the paged list ignores this data.
     */
    private fun submitStickers(stickers: List<String>) {
        adapter?.submitList(stickers)
    }

    private fun setupViews() {
        adapter = EmotionAdapter()
        templateAdapter.setOnStickerClick {
            onStickerClick(it)
        }
        templateAdapter.setOnAddClick {
            onPhotoClick()
        }
        // Three columns in a vertically scrolling staggered grid.
        val manager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)

        binding.listView.layoutManager = manager
        // The tag is set here so neither load-state collector replaces this paged adapter again.
        if (viewModel.busy) {
            binding.listView.tag = true
            val footer = templateAdapter.withLoadStateFooter(
                LoadStateAdapter { reloadStickers() }
            )
            binding.listView.adapter = ConcatAdapter(footer, loadingAdapter)
        } else {
            // Starts on the asset list; observeData swaps in the paged adapter once it has loaded
            // items.
            binding.listView.adapter = ConcatAdapter(adapter, loadingAdapter)
        }
        binding.iconView.setOnClickListener(::onCloseClick)
        binding.bodyLayout.setOnClickListener(::onRefreshClick)
    }

    private fun onPhotoClick() {
        "EmotionTemplate_Photo_Click".logEvent()
        photoPicker.pickFromGallery(-1, -1) {
            onPhotoPicked(it)
        }
    }

    /**
     * Dismisses even when uri is null, so cancelling the gallery also closes the sheet.
     */
    private fun onPhotoPicked(uri: Uri?) {
        if (uri != null) {
            onSelected?.invoke(uri.toString(), null)
        }
        dismiss()
    }

    private fun onStickerClick(sticker: OnlineSticker) {
        "EmotionTemplate_Item_Click".logEvent()
        // A sticker without an original path is ignored and the sheet stays open.
        sticker.original?.let { path ->
            onSelected?.invoke(path, sticker.id)
            dismiss()
        }
    }

    private fun reloadStickers() {
        templateAdapter.retry()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onRefreshClick(view: View) {
        // Returns while a spinner is still stored on bodyLayout, so repeated taps do not stack
        // refreshes.
        if (view.isDisplayed() || binding.bodyLayout.tag is ValueAnimator) return
        "EmotionTemplate_Refresh_Click".logEvent()
        try {
            (_binding?.badgeView?.tag as? ValueAnimator)?.cancel()
        } catch (e: Throwable) {}

        // Spins badgeView one full turn every 500 ms and repeats until cancelled from observeData
        // or onDestroyView; both end callbacks reset the rotation to 0.
        val rotateAnimator = ValueAnimator.ofFloat(0f, 1f)
        rotateAnimator.addUpdateListener(::onRotationUpdate)
        rotateAnimator.repeatMode = ValueAnimator.RESTART
        rotateAnimator.repeatCount = ValueAnimator.INFINITE
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.duration = 500
        rotateAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                _binding?.badgeView?.tag = rotateAnimator
            }

            override fun onAnimationCancel(animation: Animator) {
                _binding?.badgeView?.rotation = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                _binding?.badgeView?.rotation = 0f
            }
        })
        rotateAnimator.start()
        // Marks the refresh as in progress for onRefreshClick and observeData.
        binding.bodyLayout.tag = rotateAnimator

        // Starts a new paged load whose load states drive the spinner stop in observeData.
        templateAdapter.refresh()
    }


    private fun onRotationUpdate(animator: ValueAnimator) {
        // Example: an animated value of 0.25 gives 90 degrees.
        val rotation = (animator.animatedValue as Float) * 360f
        _binding?.badgeView?.rotation = rotation
    }

    /**
     * Created in setupViews and null before that; only asset names are shown through it.
     */
    private var adapter: EmotionAdapter? = null

    private fun createLoadingAdapter(): StickerChooseAdapter {
        return StickerChooseAdapter()
    }

    /**
     * Shows an add-photo cell at position 0, followed by one cell per asset file name, so each
     * position maps to items at index position minus one.
     */
    inner class EmotionAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<String>()

        @SuppressLint("NotifyDataSetChanged")
        fun submitList(list: List<String>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val binding = ItemPhotoBinding.bind(itemView)
        }

        override fun getItemCount(): Int {
            // The extra 1 is the add cell, so an empty list still shows one cell.
            return items.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 is the add cell and 1 an asset cell; onCreateViewHolder receives this type.
            if (position == 0) return 0
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is AddViewHolder) {
                holder.itemView.setOnClickListener(::onAddClick)
            } else if (holder is ItemViewHolder) {
                // Example: position 3 binds items[2].
                val item = items[position - 1]
                val path = "asset:///emotion/$item"
                holder.binding.photo.setImageURI(path, null)
                holder.itemView.setOnClickListener {
                    onEmotionClick(path, item, it)
                }
            }
        }

        private fun onEmotionClick(image: String, name: String, view: View) {
            if (view.isDisplayed()) return
            "EmotionTemplate_Item_Click".logEvent()
            // Passes the name up to its first dot: "happy.png" gives "happy", and "a.b.png" gives
            // "a".
            onSelected?.invoke(image, name.split(".").firstOrNull())
            dismiss()

        }

        private fun onAddClick(view: View) {
            if (view.isDisplayed()) return
            "EmotionTemplate_Photo_Click".logEvent()
            photoPicker.pickFromGallery(-1, -1) {
                onAddPicked(it)
            }
        }

        private fun onAddPicked(uri: Uri?) {
            if (uri != null) {
                onSelected?.invoke(uri.toString(), null)
            }
            dismiss()
        }

        /**
         * The second parameter carries the view type from getItemViewType, not an adapter
         * position.
         */
        override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
            if (position == 0)
                return AddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_type_add, parent, false))
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
            return ItemViewHolder(view)
        }

        inner class AddViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            private val binding = ItemSelectTypeAddBinding.bind(itemView)
        }
    }

    companion object
}
