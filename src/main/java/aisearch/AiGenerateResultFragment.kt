/*
 * Shows AI-generated results for the shared search query in a two-column staggered grid and turns
 * each result's text into a 512x512 bitmap when the adapter asks for one. When the view is
 * created, the fragment wires the adapter, collects aiViewModel's state to switch between the
 * loading, empty and list views, and searches with the current query. It searches again on keyword
 * events and on search requests for the AIGenerated tab. textRenderer first checks a cache on
 * aiViewModel. Otherwise it inflates a StyleEditText into leftFrame, captures it after 50 ms,
 * scales and places the capture, caches it and returns it.
 */
package aisearch

import base.BaseFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.LoadingListBinding
import app.search4.SearchStickerViewModel
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.moudle.maker.TextStyle
import com.bratelio.sticker.moudle.maker.photo.StyleEditText
import com.bratelio.sticker.moudle.search.SearchEvent
import com.bratelio.sticker.moudle.search.SearchViewModel
import com.bratelio.sticker.moudle.search.model.SearchTab
import com.bratelio.sticker.opener.OpenStickerDetailParams
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.StaggeredSpacingDecoration
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AiGenerateResultFragment : BaseFragment() {

    private var _binding: LoadingListBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * through the !! operator.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in setupRecycler, which onViewCreated calls before observeLoadState, because the
     * state handlers use the adapter.
     */
    private lateinit var adapter: SearchAiGeneratedAdapter

    private val editViewModel: SearchStickerViewModel by activityViewModels()
    /**
     * Activity-scoped, so the query, input text and action events are shared with the rest of the
     * search screen.
     */
    private val searchViewModel by activityViewModels<SearchViewModel>()



    /**
     * Fragment-scoped; it holds the search state and the render cache, so cached bitmaps outlive a
     * recreated view.
     */
    private val aiViewModel by viewModels<SearchAiViewModel>()

    private fun setupRecycler(binding: LoadingListBinding) {
        // textRenderer is a property initialised at construction, so it is already set by the time
        // onViewCreated reaches this call.
        adapter = SearchAiGeneratedAdapter(textRenderer)
        adapter.onMixCallback = { originSticker, sticker ->
            onStickerClick(originSticker, sticker)
        }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(StaggeredSpacingDecoration(8, 8, 16, 20, 2))
    }


    private fun observeLoadState(binding: LoadingListBinding) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle scope, so collection stops with the view; collectLatest
            // drops the handling of an older state once a newer one arrives.
            aiViewModel.state.collectLatest { state ->
                when(state) {
                    is SearchAiViewModel.SearchState.Failure ->{
                        binding.apply {
                            loadingArea.visibility = View.GONE
                            emptyContainer.visibility = View.VISIBLE
                        }
                        // On failure the grid is cleared so results from an earlier query do not
                        // stay under the empty view.
                        adapter.setItems(emptyList())
                        ToastUtils.showShortToast(requireContext(), "No Result")
                    }
                    is SearchAiViewModel.SearchState.Initial ->{
                        // Initial only shows the loading area; it leaves the empty container and
                        // the current items as they are.
                        binding.loadingArea.visibility = View.VISIBLE
                    }
                    is SearchAiViewModel.SearchState.Success -> {
                        binding.apply {
                            loadingArea.visibility = View.GONE
                            emptyContainer.visibility = View.GONE
                        }
                        adapter.setItems(state.items)
                    }
                }

            }
        }
    }

    private fun onStickerClick(originSticker: OnlineSticker, sticker: MixSticker) {
        Analytics.logEvent("Search_AIGenerated_Item_Click")
        ContentOpener.openStickerDetail(
            requireContext(), sticker.onlineId, null,
            null, false, "AIGenerated",
            null, originSticker.isHD, originSticker.anim, sticker, OpenStickerDetailParams(searchType = searchViewModel.inputFlow.value)
        )
    }

    private fun createTextView(): StyleEditText {
        val inflater = LayoutInflater.from(requireContext())
        // Inflated without attaching, then added with MATCH_PARENT; the view stays in leftFrame
        // until removeTextView takes it out.
        val container = inflater.inflate(R.layout.layotu_template_edit, binding.leftFrame, false)
        binding.leftFrame.addView(
            container,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val text = container.findViewById<StyleEditText>(R.id.template_text_edit)
        text.requestLayout()
        return text
    }

    // Removes the inflated template container that holds the text view
    private fun removeTextView(view: StyleEditText) {
        // Assumes the edit text sits two levels below the inflated root, so view.parent.parent is
        // that root and its parent is leftFrame; any other nesting removes a different view or
        // fails the cast.
        val parent: ViewParent = view.parent.parent
        (parent.parent as ViewGroup).removeView(parent as View)
    }

    // Renders the text in the material's style into a 512x512 bitmap, cached per material
    private val textRenderer: (String, Material, (Material, Bitmap) -> Unit) -> Unit = render@{ text: String, material: Material, callback: (Material, Bitmap) -> Unit ->

        val w = DisplayUtils.getScreenWidth(AppContext.getContext()) * 1f / 512

        //查看缓存
        synchronized(aiViewModel.cache) {
            // A hit also needs the same text; a material cached with other text is rendered again
            // and its entry is replaced.
            if (aiViewModel.cache.containsKey(material)) {
                var (string, bitmap) = aiViewModel.cache[material]!!
                if (TextUtils.equals(string, text)) {
                    callback(material, bitmap)
                    return@render
                }
            }
        }

        // Cache miss: a real view is laid out so the font, stroke, background and shadow are
        // applied before capture.
        val textView = createTextView()
        DisplayUtils.getScreenWidth(requireContext())
        val style = material.textStyle
        // Throws if the material has no textStyle; nothing in this lambda catches it.
        val viewStyle = style!!
        textView.setFontResId(viewStyle.getFontResId(AppContext.getContext()))
        textView.setStyle(viewStyle.getStyleTextColor(), viewStyle.getStyleTextStrokeColor(), viewStyle.getStyleTextBgColor(), viewStyle.getStyleTextShadow())
        textView.setText(text)
        textView.setFontSize(TextStyle.web512PxToPhoneSp(viewStyle.fontSize))
        textView.setStyle(viewStyle.getStyleTextColor(), viewStyle.getStyleTextStrokeColor(), viewStyle.getStyleTextBgColor(), viewStyle.getStyleTextShadow())
        textView.setText(text)

        // The 50 ms delay gives the view time to lay out before it is captured. If the capture is
        // null, the callback is never called, but the view is still removed.
        textView.postDelayed(
            Runnable {
                textView.setStyle(viewStyle.getStyleTextColor(), viewStyle.getStyleTextStrokeColor(), viewStyle.getStyleTextBgColor(), viewStyle.getStyleTextShadow())
                val bitmap = textView.scrollScreenShot
                if (bitmap != null) {
                    try {
                        // w is screen width / 512, so on a 1080 px screen w ≈ 2.11, and a 1080x300
                        // capture shrinks to 512x142, moving from screen pixels to 512 units.
                        val bitmap_save =
                            Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width / w).toInt(),
                                (bitmap.height / w).toInt(),
                                true
                            )
                        // Transparent 512x512 target; the matrix places the scaled text inside it
                        // according to the material's region.
                        val res = Bitmap.createBitmap(
                            512,
                            512,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(res)

                        val matrix = Matrix()
                        val mRegion = material.region
                        StyleEditText.applyRegionTransform(
                            matrix,
                            bitmap_save,
                            512f,
                            mRegion,
                            true
                        )
                        canvas.drawBitmap(bitmap_save, matrix, null)


                        synchronized(aiViewModel.cache) {
                            // The text is stored beside the bitmap so the hit check can compare
                            // it.
                            aiViewModel.cache.put(material, Pair(text, res))
                        }
                        // Any exception while scaling or drawing is swallowed, so neither the
                        // cache nor the callback is updated.
                        callback(material, res)
                    } catch (e: Exception) {
                    }
                }
                // Runs after the try block, so the temporary view leaves leftFrame whether or not
                // rendering worked.
                removeTextView(textView)
            }, 50L
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the fragment machinery adds the returned root.
        _binding = LoadingListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view tree.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            setupRecycler(this)
            observeLoadState(this)
        }
        // Each new view searches once with the current query, for example when the fragment comes
        // back from the back stack.
        aiViewModel.search(searchViewModel.queryFlow.value)

        // Tied to the view's lifecycle, so each recreated view has a single collector; the
        // handlers only call aiViewModel.
        viewLifecycleOwner.lifecycleScope.launch {
            // Each case only asks aiViewModel to search again with the shared query.
            searchViewModel.actionFlow.collectLatest { event ->
                when (event) {
                    SearchEvent.NoneEvent -> {

                    }

                    is SearchEvent.KeywordEvent -> {
                        aiViewModel.search(searchViewModel.queryFlow.value)
                    }

                    is SearchEvent.SearchRequest -> {
                        // Search requests for other tabs are ignored here.
                        if (event.tab == SearchTab.AIGenerated) {
                            aiViewModel.search(searchViewModel.queryFlow.value)
                        }
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Takes no arguments, because every input comes from the activity-scoped view models.
         */
        fun newInstance(): AiGenerateResultFragment {
            return AiGenerateResultFragment()
        }
    }
}
