/*
 * Shows a three-column grid of paged emoji templates from StickerListViewModel with
 * pull-to-refresh. Tapping a template logs an analytics event, then passes through the tools ad
 * preloader before opening the avatar editor's emoji maker with that template's tid. binding is
 * set in onCreateView and templateAdapter in setupViews, and both are lateinit, so the collectors
 * in onViewCreated must start only after setupViews. The adapter's refresh load state drives the
 * spinner.
 */
package com.bratelio.sticker.moudle.maker.kit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.RefreshListBinding
import app.feed.KitMainCenterEmojiAdapter
import app.maker.StickerListViewModel
import app.tools.ToolsAdMaker
import com.bratelio.avatar.ui.editor.AvatarEditorActivity
import com.bratelio.sticker.utils.ActivityUtils
import androidx.paging.LoadState
import base.BaseFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class EmojiListFragment : BaseFragment() {
    companion object {
        val TAG = "Ojn8eacE"

        /** The avatar whose related emoji kits the list pages through. */
        fun provideKits(): String = TAG
        fun newInstance(): EmojiListFragment {
            return EmojiListFragment()
        }
    }

    private lateinit var binding: RefreshListBinding
    private lateinit var templateAdapter: KitMainCenterEmojiAdapter
    private val viewModel: StickerListViewModel by viewModels()
    private var selectedEmoji: KitMainCenterEmoji? = null

    private fun setupViews() {
        // Each grid cell's tap is forwarded to onTemplateClick.
        templateAdapter = KitMainCenterEmojiAdapter { emoji ->
            onTemplateClick(emoji)
        }
        binding.listView.layoutManager =
            GridLayoutManager(binding.listView.context, 3)
        binding.listView.adapter = templateAdapter
        // A swipe only asks the adapter to reload; the spinner is switched off by the load-state
        // collector, not here.
        binding.refreshLayout.setOnRefreshListener {
            refreshTemplates()
        }
        ActivityUtils.setRefreshColors(binding.refreshLayout)
    }

    private fun onTemplateClick(template: KitMainCenterEmoji) {
        this.selectedEmoji = template
        Analytics.logEvent("Main_Make_Item_Click", AnalyticsParams.of("Emoji"))
        // The editor is opened from the callback given to showAdOrRun, not directly.
        ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun {
            openEditor(template)
        }
    }

    private fun openEditor(template: KitMainCenterEmoji) {
        // If the fragment is detached when the callback fires, activity is null and nothing is
        // launched.
        activity?.let {
            AvatarEditorActivity.LAUNCHER.startEmojiMaker(it, template.tid, "List")
        }
    }


    private fun refreshTemplates() {
        templateAdapter.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RefreshListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Scoped to the view lifecycle so collection stops with the view; collectLatest drops an
        // in-flight submitData when newer PagingData arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.items.collectLatest {
                templateAdapter.submitData(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            templateAdapter.loadStateFlow.collect {
                // The spinner is on only while the refresh state is Loading, so it clears on
                // NotLoading and on Error.
                binding.refreshLayout.isRefreshing = it.refresh is LoadState.Loading
            }
        }

    }
}
