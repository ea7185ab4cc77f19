/*
 * Shows a three-column grid of meme entries chosen by the meme_tag argument. onViewCreated sets up
 * the grid, passes the tag to the view model, then collects its memes() flow on the view lifecycle
 * scope, wrapping each emitted list in static paging data for the adapter. The adapter is created
 * lazily on first access, which happens in setupRecycler, and keeps the selection listener held at
 * that moment.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.binding.LinearRecyclerBinding
import viewmodel.MemeListViewModel
import androidx.paging.PagingData
import com.bratelio.sticker.moudle.maker.anim.entity.MakerMemeEntity
import base.BaseFragment

class MemeListFragment : BaseFragment() {

    private val tag = "MakerMeme"

    private var binding: LinearRecyclerBinding? = null
    /**
     * Throws IllegalStateException when the binding is null, that is, before onCreateView or after
     * onDestroyView.
     */
    private fun requireBinding() = checkNotNull(binding)

    private val viewModel: MemeListViewModel by viewModels()

    private val adapter: MemeAdapter by lazy { createAdapter() }
    private var onMemeSelected: ((MakerMemeEntity) -> Unit)? = null

    fun setOnMemeSelected(listener: ((MakerMemeEntity) -> Unit)?) {
        onMemeSelected = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LinearRecyclerBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        // A missing argument passes null through to the view model.
        viewModel.setMemeTag(arguments?.getString("meme_tag"))

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels submission of an older list when a newer one arrives, and the
            // collection ends when the view lifecycle is destroyed.
            viewModel.memes().collectLatest { list ->
                adapter.submitData(PagingData.from(list))
            }
        }
    }

    private fun setupRecycler() {
        requireBinding().recyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = this@MemeListFragment.adapter
        }
    }

    // The listener is handed over as it is when the adapter is first created
    private fun createAdapter(): MemeAdapter = MemeAdapter().apply {
        setOnMemeClick(onMemeSelected)
    }
}
