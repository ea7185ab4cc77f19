/*
 * Shows a three-column grid of stickers taken from the StickerFilter view model and lets the user
 * toggle them into a selection list held by the parent fragment's StickerSelectViewModel. Sticker
 * emissions trigger a full adapter refresh. Taps emit a new selection list, and the selection
 * collector re-binds every row and emits a flag into the parent's loading flow. Connecting WA uses
 * document authorization with the result handled in onActivityResult when scopedStorageSupported
 * is true, and a gallery permission request otherwise; both routes then re-check and refresh the
 * sticker list. Refreshes also run on view creation, on every resume after the first, and on
 * reaching the bottom of the grid when scopedStorageSupported is false.
 */
package app.stickers

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.AdCardBinding3
import app.binding.ListPanelBinding
import core.AppContext
import app.event.EventBus
import app.event.MsgEvent
import app.permission.PermissionRequester
import app.permission.PermissionType
import app.saf.StickerDocHelper
import app.select.holder.SelectableGridViewHolder
import selection.ItemSource
import selection.SelectableEntity
import app.sticker.cloud.GlobalSettingsHelper
import app.sticker2.WaFolderHelper
import com.bratelio.sticker.pack.update.ui.MakePackDialogFragment
import com.bratelio.sticker.pack.update.ui.StickerSelectViewModel
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ItemSpacingFactory
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerListFragment : Fragment() {
    /**
     * Holds views only between onCreateView and onDestroyView, so requireBinding throws if called
     * outside that window.
     */
    private var binding: ListPanelBinding? = null
    private fun requireBinding() = binding!!

    private val viewModel: StickerFilter by viewModels()
    /**
     * Scoped to the parent fragment, so the selection, pack and mode are shared with it rather
     * than owned by this fragment.
     */
    private val parentViewModel: StickerSelectViewModel by viewModels(ownerProducer = {
        requireParentFragment()
    })
    /**
     * True only from API 30 up, because the check is strictly greater than Q; computed once on
     * first use.
     */
    private val scopedStorageSupported by lazy { isSdkAboveQ() }

    /**
     * Keeps no copy of the data and reads stickersFlow.value on every call, so each new emission
     * must be followed by a notify call (done in onViewCreated).
     */
    inner class StickerSelectAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return viewModel.stickersFlow.value.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val list = viewModel.stickersFlow.value
            val vh = holder as SelectableGridViewHolder
            // The contains and remove calls below rely on this entity's equality to match an
            // already selected sticker.
            val data = SelectableEntity(ItemSource.DALVERO, list[position])
            vh.bind(data, parentViewModel.selectedStickers.value)
            val item = list[position]
            // Uses the item's uri when present, otherwise its sticker path, otherwise an empty
            // string.
            val url = if (item.uri != null) item.uri.toString() else item.sticker?.path ?: ""
            ImageLoadUtils.loadCenterCropUrlWithSize(vh.binding.iconImage, url, R.drawable.image_placeholder_bg, 8)
            val isCurrentAnimated = list[position].animated
            // Despite its name, this is true whenever anything is selected, whatever its
            // animation.
            val isSelectedAnimated = parentViewModel.selectedStickers.value.isNotEmpty()
            if (isSelectedAnimated) {
                // A sticker whose animation differs from the current selection gets the block
                // overlay and a toast-only click, and returns before the normal listener is set;
                // for example, with animated stickers selected, a static one is blocked.
                if (isCurrentAnimated != parentViewModel.isSelectedAnimated()) {
                    vh.binding.cantSelect.visibility = View.VISIBLE
                    vh.binding.multiBox.visibility = View.GONE
                    vh.itemView.setOnClickListener {
                        ToastUtils.showShortToast(holder.itemView.context, "Can not mix anim sticker with static sticker")
                    }
                    return
                } else {
                    // Holders are recycled, so a row blocked on an earlier bind must have its
                    // overlay cleared here.
                    if (vh.binding.cantSelect.visibility == View.VISIBLE) {
                        vh.binding.cantSelect.visibility = View.GONE
                        vh.binding.multiBox.visibility = View.VISIBLE
                    }
                }
            } else {
                if (vh.binding.cantSelect.visibility != View.GONE) {
                    vh.binding.cantSelect.visibility = View.GONE
                    vh.binding.multiBox.visibility = View.VISIBLE
                }
            }
            // Set on every bind because the blocked branch may have replaced this listener on a
            // recycled holder.
            vh.itemView.setOnClickListener {
                // The cap of 30 counts selected stickers plus those already in the pack: with 25
                // in the pack and 5 selected, new taps only toast, but tapping a selected sticker
                // still removes it.
                if (parentViewModel.selectedStickers.value.size + (parentViewModel.pack?.stickers?.size ?: 0) >= 30) {
                    if (!parentViewModel.selectedStickers.value.contains(data)) {
                        ToastUtils.showShortToast(holder.itemView.context, AppContext.context().getString(R.string.tip_select_sticker_30))
                    } else {
                        val list = parentViewModel.selectedStickers.value.toMutableList()
                        list.remove(data)
                        // Emits a fresh copy in the parent's scope so that the change reaches the
                        // selection collector in onViewCreated.
                        parentViewModel.viewModelScope.launch {
                            parentViewModel.selectedStickers.emit(list)
                        }
                    }
                    return@setOnClickListener
                }
                if (parentViewModel.selectedStickers.value.contains(data)) {
                    val list = parentViewModel.selectedStickers.value.toMutableList()
                    list.remove(data)
                    parentViewModel.viewModelScope.launch {
                        parentViewModel.selectedStickers.emit(list)
                    }
                } else {
                    val list = parentViewModel.selectedStickers.value.toMutableList()
                    list.add(data)
                    parentViewModel.viewModelScope.launch {
                        parentViewModel.selectedStickers.emit(list)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val b = AdCardBinding3.inflate(LayoutInflater.from(parent.context), parent, false)
            return SelectableGridViewHolder(b.root)
        }
    }

    private val adapter = StickerSelectAdapter()

    private fun setupRecycler(binding: ListPanelBinding) {
        val recyclerView = binding.recyclerView
        // Deferred until after layout so the root's measured height is known, then pins the grid
        // to that height.
        binding.root.post {
            val lp = recyclerView.layoutParams
            lp.height = requireBinding().root.height
            recyclerView.layoutParams = lp
        }
        val layoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(ItemSpacingFactory.defaultSpacing())
        recyclerView.adapter = adapter
        // With no animator, the full-range notify calls made on every selection change don't cause
        // change animations.
        recyclerView.itemAnimator = null
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the grid is at its bottom; this refresh
                // runs only when scopedStorageSupported is false.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!scopedStorageSupported) {
                        // Filtering by animation applies only when a pack exists, and then the
                        // required value matches the pack's type.
                        viewModel.refresh(showInView = true, reloadStickers = true, filterAnim = parentViewModel.pack != null, requiredAnimValue = parentViewModel.pack?.isAnimatedStickerPack() == true)
                    }
                }
            }
        })
    }

    private fun isSdkAboveQ(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
    }

    /**
     * Its result comes back through onActivityResult under the same "FromWA" source.
     */
    private fun startWaAuth() {
        Analytics.logEvent("StickerList_WA_Doc_Auth_Start")
        StickerDocHelper.tryStartAuth(
            this,
            overAndroidQ = true,
            portal = "FromWA",
            callback = null,
        )
    }

    /**
     * Posts the event only when access was obtained.
     */
    private fun onPermissionGranted(granted: Boolean) {
        if (granted) {
            EventBus.getInstance().post(MsgEvent(200004, ""))
        }
    }

    /**
     * Chooses document authorization or a gallery permission request based on
     * scopedStorageSupported.
     */
    fun connectWa() {
        Analytics.logEvent("Stickers_ConnectWA_Click", hashMapOf("portal" to "MakePack"))
        if (scopedStorageSupported) {
            startWaAuth()
        } else {
            PermissionRequester.request(requireActivity(), parentFragmentManager, PermissionType.GALLERY, "DalveRo_Select_ConnectWA", false) {
                if (it.isGrantedAll) {
                    // Runs only when every requested permission is granted; a denial leaves the
                    // state unchanged until the next refresh.
                    lifecycleScope.launch {
                        Analytics.logEvent("Stickers_ConnectWA_Success", hashMapOf("portal" to "MakePack"))
                        GlobalSettingsHelper.enableStickerAndPackLocal()
                        WaFolderHelper.reportAuthUser()
                        viewModel.checkHasStickers()
                        viewModel.refresh(reloadStickers = true, filterAnim = parentViewModel.pack != null, requiredAnimValue = parentViewModel.pack?.isAnimatedStickerPack() == true)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var handled = false
        // The callback runs only for results that StickerDocHelper matches to the "FromWA" source.
        StickerDocHelper.onActivityResultForSource(
            source = "FromWA",
            requestCode = requestCode,
            resultCode = resultCode,
            data = data,
            callback = {
                handled = true
                lifecycleScope.launch {
                    // The folder access check runs on the IO dispatcher; the settings and
                    // reporting calls below run only if it succeeds.
                    val success = withContext(Dispatchers.IO) {
                        WaFolderHelper.hasFolderAccess()
                    }
                    if (success) {
                        GlobalSettingsHelper.enableAllLocal()
                        Analytics.logEvent("Stickers_ConnectWA_Success", hashMapOf("portal" to "MakePack"))
                        WaFolderHelper.markConnected("FromWA")
                        WaFolderHelper.reportAuthUser()
                    }
                    // Refreshes whether or not access was gained, so the connect container's
                    // visibility follows the new permission state.
                    viewModel.checkHasStickers()
                    viewModel.refresh(reloadStickers = true, filterAnim = parentViewModel.pack != null, requiredAnimValue = parentViewModel.pack?.isAnimatedStickerPack() == true)
                    onPermissionGranted(success)
                }
            },
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListPanelBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from keeping destroyed views alive.
        binding = null
    }

    // the first resume is skipped; onViewCreated already refreshes
    private var resumeCount = 0
    override fun onResume() {
        super.onResume()
        // On the first resume, onViewCreated has just refreshed, so only the second and later
        // resumes refresh again.
        if (resumeCount > 0) {
            viewModel.checkHasStickers()
            viewModel.refresh(showInView = true, reloadStickers = true, filterAnim = parentViewModel.pack != null, requiredAnimValue = parentViewModel.pack?.isAnimatedStickerPack() == true)
        }
        resumeCount += 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads data before the recycler is set up; the collectors below pick up emissions as they
        // arrive.
        viewModel.checkHasStickers()
        viewModel.refresh(reloadStickers = true, filterAnim = parentViewModel.pack != null, requiredAnimValue = parentViewModel.pack?.isAnimatedStickerPack() == true)
        setupRecycler(requireBinding())
        requireBinding().cardView.setOnClickListener {
            connectWa()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Any new list forces a full refresh because the adapter reads the current value
            // directly.
            viewModel.stickersFlow.collect {
                adapter.notifyDataSetChanged()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects the selection only while the fragment is resumed and starts again on each
            // resume.
            this@StickerListFragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                parentViewModel.selectedStickers.collect {
                    val hasSelectStickers = it.isNotEmpty()
                    // CREATE mode needs at least three selected stickers and UPDATE mode needs at
                    // least one: 2 selected in CREATE gives false, 3 gives true, and 1 in UPDATE
                    // gives true.
                    val shouldEnableButton = (parentViewModel.mode == MakePackDialogFragment.Companion.Mode.CREATE && it.size >= 3) or
                        (parentViewModel.mode == MakePackDialogFragment.Companion.Mode.UPDATE)
                    if (shouldEnableButton and hasSelectStickers) {
                        parentViewModel.loading.emit(true)
                    } else {
                        parentViewModel.loading.emit(false)
                    }
                    // Rebinds every row so checkboxes, the 30-sticker cap and the animated/static
                    // block reflect the new selection.
                    adapter.notifyItemRangeChanged(0, adapter.itemCount)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each state sets the visibility of the connect prompt, the loading indicator and the
            // empty placeholder.
            viewModel.stateFlow.collectLatest {
                val binding = requireBinding()
                binding.connectWaContainer.visibility = if (!it.isPermissionGranted) View.VISIBLE else View.GONE
                binding.loading.visibility = if (it.isLoading) View.VISIBLE else View.GONE
                binding.emptyStickerContainer.visibility = if (it.isEmpty) View.VISIBLE else View.GONE
            }
        }
    }
}
