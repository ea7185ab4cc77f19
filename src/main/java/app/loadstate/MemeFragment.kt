/*
 * Presents a searchable grid of meme stickers and draws each sticker's caption into a preview
 * bitmap when the adapter asks for one. Typing in the input is debounced for 500 ms before the
 * query reaches the view model. Collected page data goes to the adapter, and collected load states
 * drive the loading indicator. For a preview, the lambda passed to the adapter inflates a
 * temporary styled edit text into the loading overlay. Fifty milliseconds later it screenshots
 * that view, fits the image into a 512 by 512 bitmap by the sticker's region, caches it with its
 * text and returns it through the callback. onCreateView must set the binding before onViewCreated
 * wires the views and starts collection.
 */
package app.loadstate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.SearchPanelBinding
import app.meme.MemeViewModel
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.moudle.maker.Region
import com.bratelio.sticker.moudle.maker.TextStyle
import com.bratelio.sticker.moudle.maker.meme.MEMEActivity
import com.bratelio.sticker.moudle.maker.photo.StyleEditText
import com.bratelio.sticker.utils.ItemSpacingFactory
import com.bratelio.sticker.utils.KeyboardUtils
import core.AppContext
import base.BaseFragment
import androidx.paging.LoadState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import log.Logger2
import java.util.WeakHashMap

class MEMEFragment : BaseFragment() {

    private val viewModel: MemeViewModel by viewModels()
    private var _binding: SearchPanelBinding? = null
    /**
     * Holds the pending debounced search so that a newer keystroke can cancel it before it reaches
     * the view model.
     */
    private var searchJob: Job? = null
    /**
     * The lambda answers each preview request through callback, either at once from pairCache or
     * after the 50 ms capture below.
     */
    private val adapter: MemeAdapter by lazy {
        MemeAdapter(childFragmentManager, lifecycleScope, viewModel) { text, sticker, callback ->
            val scale = DisplayUtils.getScreenWidth(AppContext.getContext()) * 1.0f / 512

            // Reads and writes of the cache happen under its own lock. A hit counts only when the
            // stored text equals the requested text, so a changed caption for the same sticker
            // falls through and renders again.
            synchronized(pairCache) {
                if (pairCache.containsKey(sticker)) {
                    Logger2.debug("MEMEFragment", "use cache : $sticker -> ${pairCache[sticker]}")
                    val pair = pairCache[sticker]!!
                    if (TextUtils.equals(pair.first, text)) {
                        callback(sticker, pair.second)
                        // Leaves the render lambda before any view is created, so a cache hit adds
                        // nothing to the overlay.
                        return@MemeAdapter
                    }
                }
            }

            Logger2.debug("MEMEFragment", "create cache : $sticker")

            // The returned view is attached to loadingOverlay, and the capture step below detaches
            // it with removeEditText.
            val editText = createEditText()
            // Requires the sticker to carry a text style.
            val textStyle = sticker.textStyle!!
            editText.setFontResId(textStyle.getFontResId(AppContext.getContext()))
            editText.setStyle(
                textStyle.getStyleTextColor(),
                textStyle.getStyleTextStrokeColor(),
                textStyle.getStyleTextBgColor(),
                textStyle.getStyleTextShadow()
            )
            editText.setText(text)
            // The font size is set between two rounds of setStyle and setText, so style and text
            // are applied again after the size change.
            editText.setFontSize(TextStyle.convertFontSize(textStyle.fontSize))
            editText.setStyle(
                textStyle.getStyleTextColor(),
                textStyle.getStyleTextStrokeColor(),
                textStyle.getStyleTextBgColor(),
                textStyle.getStyleTextShadow()
            )
            editText.setText(text)



            // Capture is deferred 50 ms on the view's queue, after the view was added and
            // requestLayout was called. The style is applied a third time just before the
            // screenshot is read.
            editText.postDelayed({
                editText.setStyle(
                    textStyle.getStyleTextColor(),
                    textStyle.getStyleTextStrokeColor(),

                    textStyle.getStyleTextBgColor(),
                    textStyle.getStyleTextShadow()
                )
                val screenShot = editText.getScrollScreenShot()
                // With no screenshot, nothing is drawn, cached or called back; the temporary view
                // is only removed.
                if (screenShot != null) {
                    try {
                        // Dividing by scale maps screen pixels to canvas pixels while keeping the
                        // screenshot's aspect ratio.
                        val outBitmap = Bitmap.createScaledBitmap(
                            screenShot, (screenShot.width / scale).toInt(),
                            (screenShot.height / scale).toInt(), true
                        )
                        // The output size does not depend on the screen. The matrix built from the
                        // sticker's region positions the scaled text inside the 512 by 512 bitmap.
                        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        val region: Region = sticker.region
                        val matrix = Matrix()
                        StyleEditText.applyRegionTransform(matrix, outBitmap, 512f, region, true)

                        canvas.drawBitmap(outBitmap, matrix, null)

                        // On success, the temporary view is removed from the overlay only after its
                        // screenshot has been drawn into the output bitmap.
                        removeEditText(editText)

                        synchronized(pairCache) {

                            // Logs the entry that is about to be replaced, which is null on a
                            // first render.
                            Logger2.debug(
                                "MEMEFragment",
                                "put cache : ${sticker} -> ${pairCache[sticker]}"
                            )

                            // The stored text decides whether later requests for this sticker hit.
                            // As a WeakHashMap key, the Material does not keep its entry alive
                            // once nothing else references it.
                            pairCache[sticker] = Pair(text, bitmap)

                        }


                        // The callback runs outside the lock, after the view has been detached.
                        callback(sticker, bitmap)
                    } catch (e: Exception) {
                        // If the failure came after removeEditText, for example inside callback,
                        // the view's ancestor chain already stops at the removed wrapper, and this
                        // check avoids a second removal.
                        if (editText.parent?.parent?.parent != null) removeEditText(editText)
                    }
                } else {
                    removeEditText(editText)
                }
            }, 50)


        }.apply {
            // A tap on an entry with caption text opens the sticker detail only when sticker is
            // not null. A tap on an empty entry instead shows the keyboard on the search input and
            // logs the click with portal Item.
            onItemClick = onItemClick@{ entity, sticker ->
                if (!TextUtils.isEmpty(entity.text)) {
                    sticker?.let {
                        ContentOpener.openStickerDetail(
                            context,
                            sticker.onlineId,
                            null,
                            null,
                            false, "MemeSticker", null,
                            entity.onlineSticker.isHD,
                            entity.onlineSticker.anim, it, null
                        )
                    }
                } else {
                    binding?.input?.let {
                        KeyboardUtils.showSoftKeyboard(context, it)
                        Analytics.logEvent(
                            "MEME_Search_Click",
                            hashMapOf(Pair("portal", "Item"))
                        )
                    }
                }
                return@onItemClick
            }
        }
    }
    /**
     * Pass-through to _binding. It is null until onCreateView runs.
     */
    private var binding: SearchPanelBinding?
        get() {
            return _binding
        }
        set(value) {
            _binding = value
        }

    /**
     * Maps each sticker to the caption text and bitmap last drawn for it.
     */
    private val pairCache = WeakHashMap<Material, Pair<String, Bitmap>>()

    companion object {}


    /**
     * Inflates without attaching so that it can add the view with explicit MATCH_PARENT params,
     * which lays the edit text out at the overlay's size. Needs a non-null binding.
     */
    private fun createEditText(): StyleEditText {

        val editText = LayoutInflater.from(context).inflate(
            R.layout.moudle_maker_layout_edittext, binding!!.loadingOverlay, false
        )

        binding!!.loadingOverlay.addView(
            editText, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val et = editText.findViewById<StyleEditText>(R.id.maker_text_style_edittext)
        et.requestLayout()
        return et
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboardForViews(context, listOf(binding?.input))
    }

    private fun setupViews() {
        binding?.also { binding ->
            binding.loading.setOnClickListener {
                // Consume clicks on the loading view
            }
            binding.backButton.setOnClickListener {
                activity?.let {
                    KeyboardUtils.hideKeyboardForViews(it, listOf(binding.input))
                    it.finish()
                }
            }
            binding.clearButton.setOnClickListener { binding.input.text.clear() }
            val layoutManager = GridLayoutManager(context, 3)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The position just past the adapter's items is where the load-state footer
                    // sits, so it spans all three columns. In each block of 16, positions 3 and 12
                    // (for example 3, 12, 19, 28) take two columns. That gives 14 single and 2
                    // double cells, exactly 6 full rows.
                    val spanCount = when {
                        position == adapter.itemCount -> 3
                        position % 16 == 3 || position % 16 == 12 -> 2
                        else -> 1
                    }
                    Logger2.debug("MEMEFragment", "Grid Span : $position -> $spanCount")
                    return spanCount
                }
            }
            binding.list.layoutManager = layoutManager
            binding.list.addItemDecoration(ItemSpacingFactory.defaultSpacing())
            binding.list.adapter = adapter.withLoadStateFooter(
                LoadStateFooterAdapter { adapter.retry() }
            )
            // The search key only hides the keyboard and consumes the event, because the text
            // watcher has already scheduled the query.
            binding.input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard()
                    true
                } else {
                    false
                }
            }
            binding.input.setOnFocusChangeListener { view, hasFocus ->
                binding.header.setBackgroundResource(if (hasFocus) R.drawable.bg_editor_edittext_bg else R.drawable.shape_search_edittext_bg)
            }

            // Limits the query to 28 characters and replaces any filters the layout set.
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(28)
            binding.input.filters = filterArray
            binding.input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

                // Each edit shows the clear button only for non-empty text and schedules a
                // debounced search, so clearing the text also searches for the empty query.
                override fun afterTextChanged(editable: Editable) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        binding.clearButton.visibility = View.INVISIBLE
                    } else {
                        binding.clearButton.visibility = View.VISIBLE
                    }
                    searchMemes(editable.toString())
                }
            })
            // Logs the input click only when the host is MEMEActivity and hasSpaceForAd returns
            // false.
            binding.input.setOnClickListener {
                val activity = activity
                if (activity is MEMEActivity) {
                    if (!activity.hasSpaceForAd()) {
                        Analytics.logEvent(
                            "MEME_Search_Click",
                            hashMapOf(Pair("portal", "Input"))
                        )
                    }
                }
            }
            binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                    super.onScrollStateChanged(recyclerView, state)
                    // When a drag starts, the keyboard is hidden only if the activity has space
                    // for an ad, while focus leaves the input in every case.
                    if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (activity is MEMEActivity) {
                            if ((activity as MEMEActivity).hasSpaceForAd()) {
                                KeyboardUtils.hideKeyboardForViews(context, listOf(binding.input))
                            }
                        }

                        this@MEMEFragment.binding?.let {
                            if (it.input?.hasFocus() == true) {
                                binding.input?.clearFocus()
                            }
                        }
                    }
                }
            })

            KeyboardUtils.showSoftKeyboard(context, binding.input)
        }

        // Starts with an empty query and a refresh so the grid fills before anything is typed.
        searchMemes("")
        adapter.refresh()
    }

    // Removes the inflated wrapper layout that holds the edit text
    private fun removeEditText(editText: StyleEditText) {
        (editText.parent.parent.parent as ViewGroup).removeView(editText.parent.parent as View)
    }

    private fun searchMemes(query: String) {
        // Forces a refresh when the list is empty and no load is shown, independent of the
        // debounce.
        if (binding?.loading?.visibility != View.VISIBLE && adapter.itemCount == 0) {
            adapter.refresh()
        }

        // Typing c, ca and cat less than 500 ms apart cancels the first two jobs, so only cat
        // reaches the view model, 500 ms after the last key.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            delay(500) //debounce timeOut
            // Checks for cancellation after the delay so that a superseded query is not sent.
            if (isActive) viewModel.search(query)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's context instead of the supplied inflater, and stores the
        // binding that setupViews and createEditText rely on.
        binding =
            SearchPanelBinding.bind(
                LayoutInflater.from(context)
                    .inflate(R.layout.fragment_search_memes, container, false)
            )

        // The handler does nothing, but setting it makes errorView clickable, so taps stop there.
        binding!!.errorView.setOnClickListener { onCloseClicked(it) }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // searchJob runs in the fragment's scope, which outlives the view, so a pending search is
        // cancelled here by hand.
        searchJob?.cancel()
    }

    private fun onCloseClicked(view: View?) {
        // explicitly empty
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        binding?.let { binding ->
            viewLifecycleOwner.lifecycleScope.launch {
                // With collectLatest, each new emission cancels the previous submitData call
                // before the new data is submitted.
                viewModel.memes().collectLatest { request ->
                    Logger2.debug("MEMEFragment", "request complete")
                    adapter.submitData(request)
                }
            }
            viewLifecycleOwner.lifecycleScope.launch {
                // The loading view is visible only while refresh is Loading. Any other refresh
                // state hides it.
                adapter.loadStateFlow.collectLatest { uiState ->
                    binding.loading.visibility =
                        if (uiState.refresh is LoadState.Loading) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                }
            }
            // Clears the input after all listeners are attached.
            binding.input.setText("")
        }
    }
}
