/*
 * Shows maker text styles in a three-column staggered grid and forwards taps to an outside
 * listener. The view model is taken from the parent fragment when there is one, and its style flow
 * feeds the adapter for as long as the view lives. Before a "no_style" entry is forwarded, its
 * font family is reset. A "styleId" argument, if set, preselects an entry, and the done card calls
 * a callback after logging an analytics event.
 */
package app.gallery

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.CardListBinding2
import app.extensions.setInsetsListener
import app.maker.style.MakerStyleViewModel
import com.bratelio.sticker.moudle.maker.TextStyle
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class StyleFragment : Fragment() {

    companion object {}

    private lateinit var styleViewModel: MakerStyleViewModel

    private var markSelectedListener: OnMarkSelectedListener? = null

    private var binding: CardListBinding2? = null

    private var onDoneClickListener: (() -> Unit)? = null

    /**
     * Created once per fragment, not per view, so the same adapter is reattached each time the
     * view is recreated.
     */
    private val adapter: StyleListAdapter by lazy {
        createAdapter()
    }

    /**
     * Also kept across view recreation, which is why onDestroyView detaches it from the old
     * RecyclerView.
     */
    private val layoutManager: StaggeredGridLayoutManager by lazy {
        createLayoutManager()
    }

    private fun createAdapter(): StyleListAdapter {
        return StyleListAdapter()
    }

    private fun createLayoutManager(): StaggeredGridLayoutManager {
        return StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL)
    }

    /**
     * Relies on binding being set by onCreateView, so it must only run from onViewCreated or
     * later.
     */
    private fun setupRecycler() {
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.also {
            adapter.setOnStyleClickListener(object : OnMarkSelectedListener {
                override fun onStyleSelected(makerData: MakerStyleEntity) {
                    // For the "no_style" entry, the font becomes the first key of the background
                    // map, or "Anton" when that map is empty. This runs only when the entity has a
                    // text style.
                    if (TextUtils.equals("no_style", makerData.id)) {
                        val textStyle = makerData.content.textStyle
                        if (textStyle != null) {
                            val key = TextStyle.getBackgroundNameResIDMap().keys.firstOrNull()
                            textStyle.fontFamily = key ?: "Anton"
                        }
                    }
                    markSelectedListener?.onStyleSelected(makerData)
                }
            })
            it.adapter = adapter
            // Preselection happens only when the argument is present and not empty. A missing or
            // blank id leaves the selection as it is.
            val statusId = arguments?.getString("styleId")
            if (!StringUtils.isEmpty(statusId) && statusId != null) {
                adapter.selectStyle(statusId)
            }
        }
        binding!!.cardView.setOnClickListener(this::onDoneClicked)
    }

    private fun onDoneClicked(view: View) {
        Analytics.logEvent("DIYMaker_Style_Done_Click")
        onDoneClickListener?.invoke()
    }

    /**
     * Pads only the bottom by the system bar inset and zeroes the other sides, so top, left and
     * right padding from the layout is dropped.
     */
    private fun applyInsets(view: View, insets: WindowInsetsCompat) {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.updatePadding(
            bottom = systemBars.bottom,
            left = 0,
            right = 0,
            top = 0,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CardListBinding2.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A layout manager can be attached to only one RecyclerView at a time, so it is released
        // here before the new view attaches it again.
        binding?.recyclerView?.layoutManager = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Share the parent fragment's view model when hosted inside one
        styleViewModel = parentFragment?.viewModels<MakerStyleViewModel>()?.value
            ?: viewModels<MakerStyleViewModel>().value
        setupRecycler()
        // Collection runs in the view's lifecycle scope, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            styleViewModel.styleFlow.collectLatest {
                adapter.submitData(it)
            }
        }
        setInsetsListener { insets -> applyInsets(view, insets) }
    }

    fun scrollToTop() {
        layoutManager.scrollToPosition(0)
    }

    fun setOnDoneClickListener(listener: (() -> Unit)?) {
        onDoneClickListener = listener
    }

    fun setOnMarkSelectedListener(onStickerMarkSelectedListener: OnMarkSelectedListener?) {
        markSelectedListener = onStickerMarkSelectedListener
    }

    fun selectStyle(styleId: String?) {
        // A null id is passed on as an empty string.
        adapter.selectStyle(styleId ?: "")
    }

    interface OnMarkSelectedListener {
        fun onStyleSelected(makerData: MakerStyleEntity)
    }
}
