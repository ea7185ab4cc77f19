/*
 * Runs a screen where the user picks stickers from a paged grid and combines them into a new pack.
 * The pack id and online flag from the intent build the view model. Its `combinedItems` paging
 * stream fills the adapter, and `packItems` drives the title and the make button. The picker
 * bottom sheet reports its choices back through `onStickersSelected`. `RecombineDialog` then pulls
 * the make and export flows from `observePack` and `observeStatus`, and `onDone` opens the
 * finished pack.
 */
package com.bratelio.sticker.moudle.recreate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.CardListItemBinding
import app.groupjoin.state.JoinStep
import app.groupjoin.state.PackRecreateModel
import app.groupjoin.state.PackRecreateSelectStickerItem
import app.groupjoin.state.PackRecreateViewModelFactory
import app.lifecycle.ActivityBase
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Both interfaces are served by this activity itself, because the bottom sheet and dialog get
 * `this` as their listener.
 */
class PackRecreateActivity : ActivityBase(), RecreateStickerPickerBottomSheet.OnStickerSelectedListener,
    RecombineDialog.RecombineListener {

    private lateinit var binding: CardListItemBinding
    private lateinit var packId: String
    private lateinit var viewModel: PackRecreateModel
    private var online: Boolean = true
    private val adapter: StickerPickerAdapter = StickerPickerAdapter()
    /**
     * One overlay instance is reused for every load, which is why adding it is guarded by
     * `isAdded`.
     */
    private val loadingFragment: LoadingWithTitleFragment =
        LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_BLACK)

    companion object {

        // The extra keys written here must match the ones `onCreate` reads back.
        fun start(activity: Activity, packId: String, online: Boolean) {
            val intent = Intent(activity, PackRecreateActivity::class.java).apply {
                putExtra("packId", packId)
                putExtra("online", online)
            }
            activity.startActivity(intent)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setSkipLoading(true)
        super.onCreate(savedInstanceState)

        // The `!!` throws if the activity is started without a "packId" extra, so callers should
        // go through `start`.
        packId = intent.getStringExtra("packId")!!
        // A missing "online" extra counts as true.
        online = intent.getBooleanExtra("online", true)

        // `ViewModelProvider` keeps the same model across configuration changes, so the factory's
        // arguments only matter on first creation.
        viewModel =
            ViewModelProvider(this, PackRecreateViewModelFactory(packId, online)).get(
                PackRecreateModel::class.java
            )
        binding = CardListItemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()
        observeFlows()

        Analytics.logEvent("Recombine_Show")
    }

    private fun setupViews() {
        adapter.setOnEmptyClickListener {
            Analytics.logEvent("Recombine_Add_Click")
            // If `ready` is null the click does nothing. Otherwise the picker opens with the ids
            // already in `packItems` preselected.
            viewModel.ready?.let { ready ->
                viewModel.resetLoading()
                viewModel.packItems.value.let {
                    RecreateStickerPickerBottomSheet
                        .newInstance(
                            anim = ready,
                            selected = it.map { id -> id.id }
                        )
                        .apply {
                        setListener(this@PackRecreateActivity)
                    }
                        .show(supportFragmentManager, "RecreateSticker")
                }
            }
        }

        adapter.setOnStickerClickListener {
            viewModel.toggleItem(it)
        }

        with(binding) {
            iconView.setOnClickListener {
                finish()
            }
            recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.adapter = adapter
        }

        // A refresh error shows the failure panel. Loading adds the overlay once, and any other
        // state removes it. `commitNow` applies each change before the next load state arrives.
        adapter.addLoadStateListener { loadStates ->
            binding.loadFailContainer.visibility = if (loadStates.refresh is LoadState.Error) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The loading overlay is shown only while the list is loading
            if (loadStates.refresh is LoadState.Loading) {
                if (!loadingFragment.isAdded) {
                    supportFragmentManager.beginTransaction().add(
                        loadingFragment, LoadingWithTitleFragment.Companion::class.java.name
                    ).commitNow()
                }
            } else {
                supportFragmentManager.beginTransaction().remove(
                    loadingFragment
                ).commitNow()
            }
        }
        binding.title.text = AppContext.get().resources.getString(R.string.str_recombine_bar_bottom)
        // Retrying asks the adapter to repeat the failed load.
        binding.secondaryCard.setOnClickListener {
            adapter.retry()
        }
    }

    private fun observeFlows() {
        lifecycleScope.launch {
            launch {
                // `collectLatest` drops a pending `submitData` when newer paging data arrives.
                viewModel.combinedItems.collectLatest {
                    adapter.submitData(it)
                }
            }

            launch {
                // Each emission re-binds the click listener, so the size check always sees the
                // latest list.
                viewModel.packItems.collect { list ->
                    binding.title.text =
                        if (list.isEmpty()) AppContext.get().resources.getString(R.string.str_recombine_bar_bottom) else AppContext.get()
                            .resources.getString(
                                R.string.recombine_sticker_count, list.size.toString()
                            )
                    binding.primaryCard.isEnabled = true
                    binding.primaryCard.setOnClickListener primary@{
                        // Both bounds are inclusive. For example, 2 or 31 stickers show the toast,
                        // while 3 or 30 open the dialog.
                        if (list.size in 3..30) {
                            Analytics.logEvent("Recombine_Make_Click")
                            RecombineDialog.newInstance().apply {
                                setListener(this@PackRecreateActivity)
                            }.show(supportFragmentManager, "PackRecreateConnect")
                            return@primary
                        }
                        ToastUtils.showShortToast(
                            AppContext.get(), "Pack requires 3 to 30 stickers"
                        )
                    }
                }
            }
        }
    }

    override fun observePack(packName: String, allowSearch: Boolean): Flow<JoinStep> {
        // The dialog's request to build a pack with the chosen name and search flag is delegated
        // to the view model.
        return viewModel.makePack(this, packName, allowSearch)
    }

    override fun observeStatus(): Flow<JoinStep>? {
        // This returns null until the view model holds a `stickerPack`, so there is nothing to
        // export before a pack is made.
        return viewModel.stickerPack?.let {
            viewModel.exportPack(this, it)
        }
    }

    override fun onStickersSelected(
        ids: List<String>,
        uris: List<Uri>,
        allIds: List<String>,
    ) {
        lifecycleScope.launch {
            // The ids of selectable stickers currently loaded in the adapter snapshot are passed
            // along with the picker's result. The callback retries the adapter so the grid
            // reloads.
            viewModel.refreshSelection(ids, uris, allIds, adapter.snapshot().items.filterIsInstance<PackRecreateSelectStickerItem>().map { it.getItem().id }) {
                adapter.retry()
            }
        }
    }

    override fun onDone() {
        // The detail screen opens only once a pack exists.
        viewModel.stickerPack?.let {
            ContentOpener.openPackDetail(this, it, "PackEdit", null)
        }
    }
}
