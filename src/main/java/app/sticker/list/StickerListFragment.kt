/*
 * Shows the user's local stickers as a three-column grid of URIs and switches between a connect
 * prompt and that grid depending on whether document access is granted. While the view is at least
 * STARTED, three view-model flows drive the screen: listFlow fills the shared items list read by
 * the adapter, grantFlow picks which container is visible, and statusFlow drives the
 * pull-to-refresh spinner. Access requests go through StickerDocHelper.tryStartAuth from the top
 * card or from either dialog. The result returns through onActivityResult, which asks the view
 * model to authorize again. The view model reports revoked or denied access through two callbacks,
 * and each one opens a bottom-sheet dialog.
 */
package app.sticker.list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.AvatarItemBinding
import app.binding.CardRefreshBinding
import core.AppContext
import app.event.EventBus
import app.event.MsgEvent
import app.extensions.isDisplayed
import app.extensions.isGone
import app.saf.StickerDocHelper
import app.sticker.cloud.GlobalSettingsHelper
import app.sticker.detail.SpacedItemDecoration
import app.sticker.item.SelectableTab
import com.facebook.drawee.backends.pipeline.Fresco
import com.bratelio.sticker.utils.SafHelper
import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerListFragment : SelectableTab() {

    private val viewModel: AuthViewModel by viewModels()
    /**
     * Backing list for StickerAdapter; it is replaced wholesale on every listFlow emission and
     * never edited in place.
     */
    private val items = mutableListOf<Uri>()
    /**
     * One function reference shared by all three tryStartAuth calls; it only logs an analytics
     * event.
     */
    private val refreshAction = ::onDocAuthStart
    /**
     * Non-null only between onCreateView and onDestroyView, so code that may run outside that
     * window reads it with binding?.
     */
    private var binding: CardRefreshBinding? = null
    /**
     * Created once per fragment instance, so it outlives view recreation and is reattached to each
     * new RecyclerView in setupViews.
     */
    private val adapter = StickerAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = CardRefreshBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen re-checks access without user action.
        viewModel.authorize()
        EventBus.getInstance().post(MsgEvent(600000, ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs binding, which onCreateView has already set by this point.
        setupViews()

        viewLifecycleOwner.lifecycleScope.launch {
            // Cancels the three collectors when the view stops and relaunches them on start, so no
            // UI work happens while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.listFlow.collect {
                        items.clear()
                        items.addAll(it)
                        // Redraws every cell because the whole list was swapped and no diff is
                        // computed.
                        adapter.notifyDataSetChanged()
                    }
                }
                launch {
                    viewModel.grantFlow.collect {
                        binding?.run {
                            // Exactly one container is visible: with a grant of true the connect
                            // container is gone and the main one shows, and with false it is the
                            // reverse.
                            connectContainer.isGone = it
                            mainContainer.isGone = !it
                        }
                    }
                }
                launch {
                    viewModel.statusFlow.collect { isRefreshing ->
                        binding?.swipeRefresh?.isRefreshing = isRefreshing
                    }
                }
            }
        }
        // Both callbacks point at fragment methods, and each method checks the lifecycle state
        // itself before showing anything.
        viewModel.onPermissionRevoked = ::showReAuthDialog
        viewModel.onPermissionDenied = ::showAuthFailDialog
    }

    private fun showReAuthDialog() {
        // DialogFragment.show commits a transaction, which throws once state is saved, so the
        // dialog is skipped rather than shown late.
        if (isStateSaved || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        Analytics.logEvent("StickerList_WA_ReAuth_Dlg_Show")
        // The tag lookup keeps a second re-auth sheet from stacking on top of one that is already
        // open.
        if (childFragmentManager.findFragmentByTag("wa_sticker_re_auth")
                as? TitleBottomSheetDialog != null
        ) {
            return
        }

        val dialog = TitleBottomSheetDialog()
        val args = Bundle()
        args.putString("title", AppContext.get().getString(R.string.wa_sticker_re_auth_tips))
        dialog.arguments = args
        dialog.setActionCallback {
            Analytics.logEvent("StickerList_WA_ReAuth_Dlg_Auth_Click")
            dialog.dismiss()
            // Retries access with the same arguments the top card uses.
            StickerDocHelper.tryStartAuth(this, false, "Mine", refreshAction)
        }
        dialog.show(childFragmentManager, "wa_sticker_re_auth")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The lambda runs only when StickerDocHelper accepts the result as its own.
        StickerDocHelper.onActivityResult(requestCode, resultCode, data) {
            runCatching {
                // This getter throws when the fragment is no longer attached, so authorize runs
                // only while attached, and a failure just prints the stack trace.
                parentFragmentManager
            }.onFailure {
                it.printStackTrace()
            }.onSuccess {
                viewModel.authorize(userInitiated = true)
            }
        }
    }

    private fun setupViews() {
        // The same span count feeds the layout manager and the decoration, so the spacing lines up
        // with three columns.
        val spanCount = 3
        val layoutManager = GridLayoutManager(context, spanCount)
        // Returns early without a binding, and the layout manager built above is then discarded.
        val vb = binding ?: return
        vb.recyclerView.layoutManager = layoutManager
        val spacing = ActivityUtils.getDimenPixelSize(R.dimen.dp_16)
        val decoration = SpacedItemDecoration(spacing, spanCount)
        decoration.clearExclusion()
        vb.recyclerView.addItemDecoration(decoration)
        vb.recyclerView.adapter = adapter

        //刷新
        ActivityUtils.setRefreshColors(vb.swipeRefresh)
        vb.swipeRefresh.setOnRefreshListener {
            // The spinner state is not set here; it comes back through statusFlow.
            viewModel.authorize(recursive = true)
        }

        val isTipEnabled = GlobalSettingsHelper.isStickerLocalTipEnabled()
        // Tip visibility comes from the global setting, read once at setup.
        vb.dalveRoTip.isGone = !isTipEnabled
        if (isTipEnabled) {
            Analytics.logEvent("StickerList_WA_Tip_Show")
        }
        vb.imageView.setOnClickListener {
            Analytics.logEvent("StickerList_WA_Tip_Click")
            // Disables the tip for good and hides it at once instead of waiting for the setting to
            // be read again.
            GlobalSettingsHelper.disableStickerLocalTip()
            vb.dalveRoTip.visibility = View.GONE
        }

        vb.topCard.setOnClickListener {
            // Clicks are ignored while isDisplayed is true for the card.
            if (it.isDisplayed) return@setOnClickListener
            StickerDocHelper.tryStartAuth(this, false, "Mine", refreshAction)
        }
    }

    inner class StickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.avatar_item, parent, false)
            return StickerViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates StickerViewHolder, so this check just narrows
            // the type.
            if (holder !is StickerViewHolder) return
            val item = items[position]
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(item)
                .setAutoPlayAnimations(false)
                .build()
            holder.binding.avatar.controller = controller
            // The listener is replaced on each bind, so it always captures the URI at this
            // position.
            holder.itemView.setOnClickListener {
                if (it.isDisplayed) return@setOnClickListener
                // viewLifecycleOwner throws when the fragment has no view, so a click after the
                // view is gone does nothing.
                view ?: return@setOnClickListener
                Analytics.logEvent("StickerList_WA_Item_Click")
                viewLifecycleOwner.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // The copy runs on the IO dispatcher; a null result silently skips opening
                        // the detail screen.
                        val cacheFile = SafHelper.copyDalveRoToCache(item)
                        if (cacheFile != null) {
                            ContentOpener.openStickerDetail(
                                activity,
                                cacheFile.absolutePath,
                                null,
                                item.toString(),
                                false,
                                "local_list",
                                null,
                                -1,
                                -1,
                                null,
                                null
                            )
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // This must match items at every moment, which is why each listFlow emission notifies
            // the adapter.
            return items.size
        }
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Bound once per holder and reused on every rebind.
         */
        val binding: AvatarItemBinding = AvatarItemBinding.bind(itemView)
    }

    private fun onDocAuthStart() {
        Analytics.logEvent("StickerList_WA_Doc_Auth_Start")
    }

    /**
     * Uses the same lifecycle guard as showReAuthDialog, but with a different message and tag.
     */
    private fun showAuthFailDialog() {
        if (isStateSaved || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        Analytics.logEvent("StickerList_WA_AuthFail_Dlg_Show")
        val dialog = TitleBottomSheetDialog()
        val args = Bundle()
        args.putString("title", AppContext.get().getString(R.string.wa_sticker_re_auth_tips2))
        dialog.arguments = args
        dialog.setActionCallback {
            Analytics.logEvent("StickerList_WA_AuthFail_Dlg_Auth_Click")
            dialog.dismiss()
            StickerDocHelper.tryStartAuth(this, false, "Mine", refreshAction)
        }
        dialog.show(childFragmentManager, "wa_sticker_auth_fail")
    }

    /**
     * Intentionally empty: being selected as a tab changes nothing on this screen.
     */
    override fun setActive(active: Boolean) {

    }
}
