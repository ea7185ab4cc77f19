/*
 * Shows a bottom sheet nearly the height of the screen that hosts a gallery picker as a child
 * fragment and hands the picked stickers back through a callback. Gallery permission decides what
 * is visible: updateContent re-checks the grant and swaps the frame and the footer, and it runs
 * during setup, on every resume and after each permission result. The view model supplies two
 * flows, the current selection and a loading flag, which set the Done card's color, its click
 * handler and an overlay loading fragment. Sheet height and peek height are applied both when the
 * dialog is shown and on every start.
 */
package gallery

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.binding.CardItemBinding2
import core.AppContext
import app.extensions.dpToPx
import app.permission.PermissionRequester
import app.permission.PermissionResult
import app.permission.PermissionType
import com.bratelio.sticker.pojo.Sticker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.Logger2

class GalleryDialogFragment : BottomSheetDialogFragment() {
    private var binding: CardItemBinding2? = null
    private var galleryFragment: PackEditGalleryFragment? = null
    /**
     * Held only in memory, not in arguments; invoked once per Done click with the view model's
     * first-selected flag and the loaded stickers.
     */
    var doneClick: ((Boolean?, List<Sticker>) -> Unit)? = null
    /**
     * Set to 1 after the first onResume so the automatic permission request runs only on this
     * instance's first resume; it is not saved, so a recreated instance requests again.
     */
    private var resumeCount = 0
    /**
     * Created once with the fragment, so every add and remove in the loading observer acts on the
     * same instance.
     */
    private val loadingFragment = LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE)
    private val viewModel: PackEditorGalleryViewModel by viewModels()

    companion object {
        // maxSelect is stored in arguments under key_max_select and read back in onViewCreated as
        // the view model's page size; the dialog is shown with an empty tag.
        fun show(maxSelect: Int, fragmentManager: FragmentManager,  doneClick: (Boolean?, List<Sticker>) -> Unit) {
            val dialog = GalleryDialogFragment()
            dialog.doneClick = doneClick
            val bundle = Bundle()
            bundle.putInt("key_max_select", maxSelect)
            dialog.arguments = bundle
            dialog.show(fragmentManager, "")
        }
    }

    private fun onResultCallback(result: PermissionResult) {
        onResult(result)
    }

    /**
     * Both permission listeners end here; the result is ignored because updateContent reads the
     * grant again, and the work is posted on lifecycleScope.
     */
    private fun onResult(result: PermissionResult) {
        lifecycleScope.launch {
            updateContent()
        }
    }

    private fun onPermissionResult(result: PermissionResult) {
        onResult(result)
    }

    // Screen height minus a 30dp top margin.
    private fun computeSheetHeight(): Int {
        // Read from the app context on each call, so it follows the current display metrics.
        return  AppContext.get().resources.displayMetrics.heightPixels - 30f.dpToPx()
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // collectLatest drops the previous handler when a new selection arrives; when binding
            // is null after onDestroyView the emission changes nothing.
            viewModel.selectedMediaFlow.collectLatest {
                binding?.run {
                    Logger2.log("PackEditGallery", "initData: ${it}")
                    Logger2.log("PackEditGallery", "initData: ${it.isEmpty()}")
                    // An empty selection sets a fixed color and routes clicks to a handler that
                    // does nothing, so Done cannot fire with nothing chosen; a non-empty one
                    // switches to the white color and the real Done handler.
                    if (it.isEmpty()) {
                        shadowCard.setCardBackgroundColor(Color.parseColor("#FF999999"))
                        shadowCard.setOnClickListener(::onEmptyClick)
                    } else {
                        val textColor = resources.getColor(R.color.text_color_white)
                        shadowCard.setCardBackgroundColor(textColor)
                        shadowCard.setOnClickListener(::onDoneClickListener)
                    }
                }
            }
        }
        lifecycleScope.launch {
            // While loading, the Done card is hidden so it cannot be pressed again, and the shared
            // loading fragment is added to the parent manager; false shows the card and removes
            // it. commitAllowingStateLoss lets these commits run even after state is saved.
            viewModel.loadingState.collectLatest {
                binding?.run {
                    if (it) {
                        shadowCard.visibility = View.INVISIBLE
                        // 显示加载动画
                        parentFragmentManager.beginTransaction()
                            .add(loadingFragment, LoadingWithTitleFragment.javaClass.name).commitAllowingStateLoss()
                    } else {
                        shadowCard.visibility = View.VISIBLE
                        // 隐藏加载动画
                        parentFragmentManager.beginTransaction()
                            .remove(loadingFragment).commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    private fun setupViews() = binding?.run {
        // Clears the actions listener; card starts a permission request and icon closes the sheet.
        actions.setOnClickListener(null)
        card.setOnClickListener(::onAllowClick)
        icon.setOnClickListener(::onCloseClick)
        // Runs before galleryFragment is assigned, so here it only sets visibility and the refresh
        // call is skipped.
        updateContent()
        // Kept in a field so later updateContent calls can refresh the gallery after a permission
        // change.
        val galleryFragment = PackEditGalleryFragment().also {
            it.setKeyword("GalleryChoose")
            this@GalleryDialogFragment.galleryFragment = it
        }
        childFragmentManager.beginTransaction().replace(R.id.frame, galleryFragment).commit()
    }

    private fun onAllowClick(v: View) {
        Analytics.trackWithParams("Gallery_Permission_Allow_Click", hashMapOf("portal" to "GalleryChoose"))
        // Uses hasPrePermission false, unlike the automatic request in onResume; both listeners
        // lead to updateContent.
        PermissionRequester.requestFromFragment(
            this,
            parentFragmentManager,
            PermissionType.GALLERY,
            portal = "PackEdit_Allow",
            hasPrePermission = false,
            listener = ::onPermissionResult
        )
    }

    private fun onCloseClick(v: View) {
        Analytics.track("GalleryChoose_Dlg_Close_Click")
        // The state-loss variant lets the sheet close even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    private fun onEmptyClick(v: View){}

    private fun onDoneClickListener(view: View) {
        Analytics.track("GalleryChoose_Dlg_Done_Click")
        // Stickers are loaded before the callback runs, and the sheet is dismissed only after the
        // callback returns. A sheet the system recreates gets doneClick again from its host
        // (PackEditFragment.onCreate).
        lifecycleScope.launch {
            // loadStickers suspends, so the flag and the stickers are read only after loading
            // finishes.
            val stickersToAdd = viewModel.loadStickers()
            doneClick?.invoke(viewModel.firstSelectedFlag, stickersToAdd)
            dismissAllowingStateLoss()
        }
    }

    private fun updateContent() = binding?.run {
        // Checked on every call, so a grant changed in system settings shows up on the next
        // resume.
        val result = PermissionRequester.checkPermission(requireContext(), PermissionType.GALLERY)
        // Full and partial grants take the same path: the gallery frame is shown, footer is hidden
        // and the gallery refreshed if it exists. Without a grant, footer is shown and frame hidden.
        if (result.isGrantedAll) {
            frame.visibility = View.VISIBLE
            footer.visibility = View.INVISIBLE
            galleryFragment?.refreshGallery()
        }
        else if (result.isGrantedPart) {
            frame.visibility = View.VISIBLE
            footer.visibility = View.INVISIBLE
            galleryFragment?.refreshGallery()
        } else {
            frame.visibility = View.INVISIBLE
            footer.visibility = View.VISIBLE
        }
    }

    private fun onSheetShow(dialogInterface: DialogInterface) {
        // The cast holds because onCreateDialog installs this listener on the BottomSheetDialog it
        // gets from the base class.
        val  dialog = dialogInterface as BottomSheetDialog;
        val  bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            val height = computeSheetHeight()
            bottomSheet.layoutParams.height = height
            val behavior = BottomSheetBehavior.from(bottomSheet);
            // Expanded state with a peek height equal to the full height opens the sheet at full
            // size; dragging it down to hidden dismisses the fragment through the callback below.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(height)
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
            // Asks for a new layout so the changed height takes effect.
            view?.requestLayout()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The show listener runs once the sheet container exists, which is when its height and
        // behavior can be set.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog;
        dialog.setOnShowListener(this::onSheetShow);
        return dialog;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding lives from here until onDestroyView; observers and updateContent skip their
        // work while it is null.
        binding = CardItemBinding2.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume triggers the automatic request.
        if (resumeCount == 0) {
            PermissionRequester.requestFromFragment(
                this,
                parentFragmentManager,
                PermissionType.GALLERY,
                portal = "PackEdit_Resume",
                hasPrePermission = true,
                listener = ::onResultCallback
            )
            resumeCount = 1
        }
        // Runs on every resume, including the return from a permission prompt or system settings.
        updateContent()
    }

    override fun onStart() {
        super.onStart()
        val  dialog = getDialog();
        if (dialog != null) {
            val  bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet);
            // Repeats height and peek on each start; unlike onSheetShow it neither forces the
            // expanded state nor adds a callback.
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            val height = computeSheetHeight()
            bottomSheet.layoutParams.height = height;
            val behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(height)
            view?.requestLayout();
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 30 is used only when arguments are null; a bundle without the key gives getInt's default
        // of 0.
        viewModel.pageSize = arguments?.getInt("key_max_select") ?: 30
        setupViews()
        // Collection is tied to the fragment's lifecycleScope rather than the view's, which is why
        // the handlers check binding for null.
        observeViewModel()
        Analytics.track("GalleryChoose_Dlg_Show")
    }

    init {
        // Logged on each construction, including when the system recreates the fragment.
        Logger2.log("TAG", "GalleryContentFragment has been created code = ${this.hashCode()}")
    }
}
