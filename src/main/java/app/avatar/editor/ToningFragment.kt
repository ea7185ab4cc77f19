/*
 * Shows the colors of one toning, passed in as a parcelable argument, in a six-column grid. The
 * chosen color is kept in the tonings map of the activity-scoped EditorViewModel, keyed by toning
 * id. Taps change that map through setTonings and markChanged. The fragment redraws only by
 * observing tonings, so the highlight follows the view model rather than the tap.
 */
package app.avatar.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.FrameListBinding
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.avatar.data.Toning
import com.bratelio.avatar.data.ToningColor

class ToningFragment : Fragment() {

    private val viewModel: EditorViewModel by activityViewModels()
    private lateinit var binding: FrameListBinding
    private lateinit var toning: Toning
    private lateinit var colorAdapter: ToningColorAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one newInstance writes. Without the argument, the fragment fails
        // at creation instead of later.
        toning = arguments?.getParcelable("toning") ?: throw IllegalStateException("Missing argument: toning")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FrameListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Observing after setupRecyclerView ensures colorAdapter is initialized before the first
        // callback arrives.
        viewModel.tonings.observe(viewLifecycleOwner) { onColorsChanged(it) }
    }

    private fun setupRecyclerView() {
        // The leading entry clears the color chosen for this toning
        val items = mutableListOf<Any>()
        items.add(AddItem)
        items.addAll(toning.colors)
        colorAdapter = ToningColorAdapter(items, ::onItemSelected)
        with(binding.list) {
            // Six columns, matching the count given to GridSpacingDecoration.
            layoutManager = GridLayoutManager(context, 6)
            addItemDecoration(
                GridSpacingDecoration(6, DisplayUtils.dpToPx(15f), true)
            )
            // Without an animator, the full-range change notices sent on each selection redraw the
            // rows without change animations.
            itemAnimator = null
            adapter = colorAdapter
        }
    }

    private fun onItemSelected(item: Any) {
        when (item) {
            is ToningColor -> toggleColor(item)
            is AddItem -> removeToning()
        }
    }

    private fun removeToning() {
        val tonings = viewModel.tonings.value?.toMutableMap() ?: return
        // markChanged runs only when this toning actually had a color; with no map or no entry,
        // nothing happens.
        val removed = tonings.remove(toning.id)
        if (removed != null) {
            viewModel.setTonings(tonings)
            viewModel.markChanged()
        }
    }

    private fun toggleColor(toningColor: ToningColor) {
        val tonings = viewModel.tonings.value?.toMutableMap() ?: mutableMapOf()
        val selectedColor = tonings[toning.id]
        // Example: with red chosen, tapping red removes the entry, while tapping blue replaces it
        // with blue.
        if (selectedColor != null && selectedColor == toningColor) {
            tonings.remove(toning.id)
        } else {
            tonings[toning.id] = toningColor
        }
        viewModel.setTonings(tonings)
        viewModel.markChanged()
    }

    private fun onColorsChanged(colors: Map<String, ToningColor>) {
        val toningColor = colors[toning.id]
        colorAdapter.setSelectedColor(toningColor)
    }

    companion object Factory {
        fun newInstance(toning: Toning) = ToningFragment().apply {
            arguments = Bundle()
            arguments?.putParcelable("toning", toning)
        }
    }
}
