/*
 * A full-height bottom-sheet dialog where the user picks stickers from three pager tabs, either to
 * update an existing pack or to create a new one. The factories set the mode, portal and callback
 * on the instance and also put the mode and portal in the arguments, which onCreate reads back. In
 * update mode the pack is passed through AppContext under a fixed key and read back in
 * onViewCreated. Two view-model flows drive the footer: loading decides whether Done is active,
 * and busy swaps Done for progress indicators. Done then either refreshes the pack and calls
 * callBack, or loads the selected stickers and calls doneCallBack.
 */
package com.bratelio.sticker.pack.update.ui

import adapter.TabFragmentAdapter
import app.analytics2.Analytics
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import core.AppContext
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.ToastUtils
import app.binding.TabPagerBinding6
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.sticker2.LocalStickerHelper
import com.calrolin.common.utils.DisplayUtils
import app.stickers.GalleryFragment
import app.stickers.LocalStickerSelectFragment
import app.stickers.StickerListFragment
import app.storage.PreferenceStore

class MakePackDialogFragment : BottomSheetDialogFragment() {

    /**
     * Replaced by the StickerListFragment that the pager builds for its third page.
     * onActivityResult falls back to it when no such child is attached.
     */
    private var stickerListFragment = StickerListFragment()
    private val viewModel: StickerSelectViewModel by viewModels()
    /**
     * Holds a value only between onCreateView and onDestroyView; the binding getter throws outside
     * that window.
     */
    private var _binding: TabPagerBinding6? = null
    /**
     * Only the update path of onDoneClick calls this, passing the view model's pack after
     * refreshPack finishes.
     */
    var callBack: ((StickerPack) -> Unit)? = null
    /**
     * Only the create path calls this, with the stickers the view model loaded and its
     * isSelectedAnimated result.
     */
    var doneCallBack: ((List<Sticker>, Boolean) -> Unit)? = null
    /**
     * mode and portal are rebuilt from the arguments in onCreate, so they survive recreation. The
     * two callbacks are set only as fields and start out null in a recreated instance.
     */
    var mode: Mode = Mode.UPDATE
    var portal: String? = null
    private val binding get() = _binding!!

    companion object {
        enum class Mode {
            UPDATE, CREATE
        }

        fun newInstance(): MakePackDialogFragment {
            return MakePackDialogFragment()
        }

        /**
         * Blank portals are left out of the bundle. For example, passing "" sets the field to "",
         * but onCreate then finds no "portal" key and sets it to null.
         */
        fun createForPortal(
            portal: String?,
            doneCallBack: (List<Sticker>, Boolean) -> Unit
        ): MakePackDialogFragment {
            val fragment = MakePackDialogFragment()
            fragment.doneCallBack = doneCallBack
            fragment.mode = Mode.CREATE
            fragment.portal = portal
            val bundle = Bundle()
            // The mode is stored by ordinal and onCreate indexes Mode.entries with it, so
            // reordering the enum changes what stored values mean.
            bundle.putInt("type", Mode.CREATE.ordinal)
            if (!portal.isNullOrBlank()) {
                bundle.putString("portal", portal)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Reuses the given instance instead of making a new one. The pack is not put in the
         * bundle; it is placed in AppContext, and onViewCreated reads it from there.
         */
        fun showForUpdate(
            instance: MakePackDialogFragment,
            stickerPack: StickerPack,
            fragmentManager: FragmentManager,
            tag: String?,
            portal: String?,
            callBack: (StickerPack) -> Unit
        ) {
            instance.callBack = callBack
            instance.mode = Mode.UPDATE
            instance.portal = portal
            val bundle = Bundle()
            bundle.putInt("type", Mode.UPDATE.ordinal)
            if (!portal.isNullOrBlank()) {
                bundle.putString("portal", portal)
            }
            bundle.putString("pack", "key_open_sticker_select_pack")
            instance.arguments = bundle
            // This must run before show so the pack is present when onViewCreated looks it up.
            AppContext.putObject("key_open_sticker_select_pack", stickerPack)
            instance.show(fragmentManager, tag)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (childFragmentManager.fragments.filterIsInstance<StickerListFragment>().firstOrNull()
            ?: stickerListFragment).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no "type" key the default is UPDATE's ordinal, so an instance built with
            // newInstance() runs in update mode.
            mode = Mode.entries[it.getInt("type", Mode.UPDATE.ordinal)]
            portal = it.getString("portal")
        }
        // The style is set in onCreate because it must be in place before onCreateDialog builds
        // the dialog.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
        // The sheet view only exists once the dialog is showing, so its sizing and expansion are
        // done in the show listener.
        setOnShowListener(DialogInterface.OnShowListener {
            configureBottomSheet(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = TabPagerBinding6.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears any loading overlay held by the activity's fragment manager. The overlay that
        // updateLoading shows lives in childFragmentManager.
        LoadingWithTitleFragment.dismissLoading(requireActivity().supportFragmentManager)
        _binding = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val sheet = it.findViewById<View>(R.id.design_bottom_sheet).apply {
                // Applies the same height as configureBottomSheet. For example, on a 2400px-tall
                // screen where dpToPx(30f) returns 90, the sheet is 2310px tall.
                layoutParams.height = getSheetHeight()
            }
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.peekHeight = getSheetHeight()
            // In create mode the sheet stays open; the back key is handed to the activity
            if (mode == Mode.CREATE) {
                behavior.isDraggable = false
                isCancelable = false
                // onBackKey consumes the back key, so with isCancelable off the only way out is
                // the activity's dismissDialogs.
                it.setOnKeyListener { di, keyCode, event ->
                    onBackKey(di, keyCode, event)
                }
            }
            view?.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalStickerHelper.clearNewStickerMarks()
        portal?.let {
            // The event is logged only when a portal was given.
            Analytics.logEvent(
                "MakePack_Dlg_Show",
                hashMapOf(
                    "portal" to it
                )
            )
        }
        viewModel.trayImage = portal
        if (mode == Mode.UPDATE) {
            viewModel.pack = AppContext.getObject("key_open_sticker_select_pack") as? StickerPack
            // When no pack was passed, the dialog dismisses itself, but the setup below still runs
            // on this view.
            if (viewModel.pack == null) {
                dismissAllowingStateLoss()
            }
        }
        viewModel.mode = mode
        setupViewPager(binding)
        setupBackButton(binding)
        // This collector runs on the fragment's lifecycleScope, not the view's. It captures the
        // binding at launch so it never reads _binding after onDestroyView clears it.
        lifecycleScope.launch {
            val currentBinding = binding
            viewModel.loading.collect {
                setDoneState(currentBinding, it)
            }
        }
        // Tied to the view lifecycle, so it stops before _binding is cleared, which matters
        // because updateLoading reads binding directly.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.busy.collectLatest {
                updateLoading(it)
            }
        }
    }

    private fun getSheetHeight(): Int {
        val displayMetrics = AppContext.context.resources.displayMetrics
        // Screen height in pixels minus 30dp, leaving a gap above the sheet.
        return displayMetrics.heightPixels - DisplayUtils.dpToPx(30f)
    }

    private fun setupBackButton(binding: TabPagerBinding6) {
        binding.image.setOnClickListener {
            onBackClick(it)
        }
    }

    private fun onBackClick(view: View?) {
        // The portal check only gates logging; the event itself carries no portal.
        portal?.let {
            Analytics.logSimpleEvent(
                "MakePack_Dlg_Back_Click"
            )
        }
        // In create mode the dialog cannot be cancelled, so closing is left to the hosting
        // MakePackActivity. If the host is some other activity, this click does nothing.
        if (mode == Mode.CREATE) {
            (activity as? MakePackActivity)?.dismissDialogs()
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun setupViewPager(binding: TabPagerBinding6) {
        binding.pager.adapter =
            object : TabFragmentAdapter(this@MakePackDialogFragment) {
                // Three fixed pages. Their positions must match the tab labels in the
                // TabLayoutMediator and the page names in onTabSelected.
                override fun getItemCount(): Int = 3
                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> {
                            LocalStickerSelectFragment().apply {
                                setRefreshCallback {
                                    portal?.let {
                                        Analytics.logSimpleEvent(
                                            "MakePack_Dlg_Add_Click"
                                        )
                                    }
                                    // Inside apply, this lifecycleScope is the page fragment's.
                                    // The callback switches the pager to the gallery page,
                                    // position 1.
                                    lifecycleScope.launch {
                                        binding.pager.setCurrentItem(1)
                                    }
                                }
                            }
                        }
                        1 -> {
                            GalleryFragment().apply {
                                setSource(portal)
                            }
                        }
                        else -> {
                            // Keeps a reference so onActivityResult has a fallback target.
                            StickerListFragment().also { stickerListFragment = it }
                        }
                    }
                }
            }
        // A limit of 3 covers every page, so pages stay built rather than being recreated as the
        // user swipes.
        binding.pager.offscreenPageLimit = 3
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val pageType = when (tab?.position) {
                    0 -> {
                        "Sticker"
                    }
                    1 -> {
                        "Gallery"
                    }
                    else -> {
                        // Opening the third tab records that its "new" badge was seen and hides
                        // the badge. The mediator reads this flag, so the badge stays hidden the
                        // next time the dialog opens.
                        PreferenceStore.getInstance().put("key_make_dlg_create_pack_show_new", true)
                        tab?.customView?.findViewById<CardView>(R.id.tab_new)?.visibility = GONE
                        "FromWA"
                    }
                }
                // The "portal" parameter here carries the tab's page name, not the dialog's
                // portal.
                Analytics.logEvent(
                    "MakePack_Dlg_Tab_Click",
                    hashMapOf("portal" to pageType)
                )
                // Selected tabs use the main colour for both text and camera tint, and
                // onTabUnselected sets them back to grey. The font is the same in both states.
                tab?.customView?.findViewById<TextView>(R.id.tv_text)?.apply {
                    typeface = this@MakePackDialogFragment.context?.let {
                        ResourcesCompat.getFont(it, R.font.labil_grotesk_500)
                    }
                    setTextColor(this@MakePackDialogFragment.resources.getColor(R.color.color_main))
                }
                tab?.customView?.findViewById<ImageView>(R.id.iv_camera)?.apply {
                    imageTintList = ColorStateList.valueOf(this@MakePackDialogFragment.resources.getColor(R.color.color_main))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tv_text)?.apply {
                    typeface = this@MakePackDialogFragment.context?.let {
                        ResourcesCompat.getFont(it, R.font.labil_grotesk_500)
                    }
                    setTextColor(this@MakePackDialogFragment.resources.getColor(R.color.grey_44))
                }
                tab?.customView?.findViewById<ImageView>(R.id.iv_camera)?.apply {
                    imageTintList = ColorStateList.valueOf(this@MakePackDialogFragment.resources.getColor(R.color.grey_44))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Builds a custom view for each tab. The camera icon shows only on position 2.
        TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
            val custom = layoutInflater.inflate(R.layout.tab_layout, null)
            val text = custom.findViewById<TextView>(R.id.tv_text)
            when (position) {
                0 -> {
                    tab.tag = "stickers"
                    text.text = getText(R.string.stickers)
                }
                1 -> {
                    tab.tag = "gallery"
                    text.text = getText(R.string.gallery)
                }
                else -> {
                    tab.tag = "fromWa"
                    text.text = getText(R.string.create_pack)
                }
            }
            val camera = custom.findViewById<View>(R.id.iv_camera)
            camera.visibility = if (position == 2) VISIBLE else GONE
            // The badge is visible only at position 2 while the flag is unset. For example, with
            // the flag false, position 2 gives false || false, which means VISIBLE; position 0
            // gives GONE.
            custom.findViewById<CardView>(R.id.tab_new).visibility = if (PreferenceStore.getInstance()
                    .getBoolean("key_make_dlg_create_pack_show_new") || position != 2
            ) GONE else VISIBLE
            tab.customView = custom
        }.attach()
    }


    /**
     * Runs from the show listener: sets the sheet's height, opens it fully expanded, and attaches
     * a DialogBottomSheetCallback for this fragment.
     */
    private fun configureBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheet.layoutParams.height = getSheetHeight()
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = getSheetHeight()
            behavior.addBottomSheetCallback(DialogBottomSheetCallback(this@MakePackDialogFragment))
            view?.requestLayout()
        }
    }

    /**
     * Both the down and up events of back return true, so the dialog never handles back itself.
     * Only ACTION_UP calls dismissDialogs, so one press acts once.
     */
    private fun onBackKey(di: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event?.action == KeyEvent.ACTION_UP) {
                (activity as? MakePackActivity)?.dismissDialogs()
            }
            return true
        }
        return false
    }

    /**
     * Runs on each loading emission and replaces the click listener each time. Disabled means a
     * grey card whose click shows a hint toast; enabled means a main-colour card whose click runs
     * onDoneClick.
     */
    private fun setDoneState(binding: TabPagerBinding6, enabled: Boolean) {
        val done = binding.done
        if (!enabled) {
            done.setCardBackgroundColor(Color.parseColor("#FFCCCCCC"))
            done.setOnClickListener {
                showHint(it)
            }
        } else {
            done.setCardBackgroundColor(resources.getColor(R.color.color_main))
            done.setOnClickListener {
                onDoneClick(it)
            }
        }
    }

    private fun showHint(view: View?) {
        ToastUtils.show(context, R.string.min_3_stickers)
    }

    private fun onDoneClick(view: View?) {
        Analytics.logSimpleEvent("MakePack_Dlg_Done_Click")
        if (mode == Mode.UPDATE) {
            // refreshPack suspends until it finishes, so callBack receives the pack as it stands
            // after the refresh, and dismissal comes last.
            lifecycleScope.launch {
                viewModel.refreshPack(requireActivity())
                viewModel.pack?.let { pack ->
                    callBack?.invoke(pack)
                }
                dismissAllowingStateLoss()
            }
        } else {
            lifecycleScope.launch {
                // withContext waits for its child launch, so doneCallBack and the dismissal run on
                // Main after the stickers load on IO, before this coroutine ends.
                withContext(Dispatchers.IO) {
                    val select = viewModel.loadSelectedStickers()
                    launch(Dispatchers.Main) {
                        doneCallBack?.invoke(select, viewModel.isSelectedAnimated())
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    private fun updateLoading(loading: Boolean) {
        // While busy, Done is made INVISIBLE rather than GONE so it keeps its layout space, and
        // the spinner plus a loading overlay in childFragmentManager are shown. Otherwise both
        // steps are reversed.
        if (loading == true) {
            binding.done.visibility = INVISIBLE
            binding.doneLoading.visibility = VISIBLE
            LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE)
                .showLoading(childFragmentManager)
        } else {
            binding.done.visibility = VISIBLE
            binding.doneLoading.visibility = GONE
            LoadingWithTitleFragment.dismissLoading(childFragmentManager)
        }
    }
}
