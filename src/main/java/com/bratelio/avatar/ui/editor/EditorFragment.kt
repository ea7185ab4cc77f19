/*
 * Shows one layer's components in a four-column grid and edits the selection held by the
 * activity-scoped EditorViewModel, so all fragments of the activity share one component list. The
 * Layer comes from arguments in onCreate and the binding from onCreateView. Both must be set
 * before onViewCreated builds the adapter and starts observing. Clicks change the shared list by
 * the layer's opt and max rules, and each observed list is filtered down to this layer.
 */
package com.bratelio.avatar.ui.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.avatar.editor.ComponentAdapter
import app.avatar.editor.AddItem
import app.avatar.editor.EditorViewModel
import app.avatar.editor.GridSpacingDecoration
import app.binding.FrameRecyclerBinding
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.avatar.R
import com.bratelio.avatar.data.Component
import com.bratelio.avatar.data.Layer

class EditorFragment : Fragment() {

    companion object {
        /**
         * The layer is stored under "layer", the key onCreate reads. A fragment created without it
         * fails there with IllegalStateException.
         */
        fun newInstance(layer: Layer): EditorFragment {
            return EditorFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("layer", layer)
                }
            }
        }
    }

    private lateinit var binding: FrameRecyclerBinding
    private lateinit var layer: Layer
    private lateinit var componentAdapter: ComponentAdapter

    private val viewModel: EditorViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layer = arguments?.getParcelable("layer") ?: error("Missing argument: layer")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FrameRecyclerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        viewModel.components.observe(viewLifecycleOwner) { components ->
            updateAdapter(components)
        }
    }

    private fun setupRecyclerView() {
        val items = mutableListOf<Any>()
        // The add tile leads the grid only for optional layers, so only those layers can reach
        // removeComponentsOfLayer.
        if (layer.opt) items.add(AddItem)
        items.addAll(layer.components)

        componentAdapter = ComponentAdapter(items) { handleItemClick(it) }

        with(binding.recyclerView) {
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(GridSpacingDecoration(4, DisplayUtils.dpToPx(16f), true))
            itemAnimator = null
            adapter = componentAdapter
        }
    }

    private fun handleItemClick(item: Any) {
        when (item) {
            is Component    -> toggleComponent(item)
            is AddItem -> removeComponentsOfLayer()
        }
    }

    private fun removeComponentsOfLayer() {
        // If the list has no value yet, there is nothing to clear. If the layer has nothing
        // selected, neither setComponents nor markChanged runs.
        val current = viewModel.components.value?.toMutableList() ?: return
        val toRemove = current.filter { it.lid == layer.id }
        if (toRemove.isNotEmpty()) {
            current.removeAll(toRemove)
            viewModel.setComponents(current)
            viewModel.markChanged()
        }
    }

    private fun toggleComponent(component: Component) {
        val currentLayerComponents = viewModel.components.value
            ?.filter { it.lid == layer.id } ?: emptyList()

        // Membership is checked with equality among the components whose lid equals layer.id.
        val isSelected = component in currentLayerComponents

        when {
            isSelected -> {
                // A non-optional layer must keep at least one component, so deselecting its last
                // one is ignored.
                if (layer.opt || currentLayerComponents.size > 1) {
                    viewModel.removeComponent(component)
                    viewModel.markChanged()
                }
            }
            // A multi-select layer adds up to max. With max 3, a click with two selected adds a
            // third, while a click with three selected only shows the toast.
            layer.max > 1 -> {
                if (currentLayerComponents.size < layer.max) {
                    viewModel.addComponent(component)
                    viewModel.markChanged()
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.editor_limit_reached, layer.max),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                // Replace: remove all in this layer, then add the new one
                val updated = viewModel.components.value?.toMutableList() ?: mutableListOf()
                // This case covers a max of 1 or less. Entries of other layers stay in the list,
                // and this layer ends with just the clicked component.
                updated.removeAll(currentLayerComponents)
                updated.add(component)
                viewModel.setComponents(updated)
                viewModel.markChanged()
            }
        }
    }

    private fun updateAdapter(components: List<Component>) {
        // The shared list spans every layer, so only this layer's entries reach the adapter.
        val filtered = components.filter { it.lid == layer.id }
        componentAdapter.setComponents(filtered)
    }
}
