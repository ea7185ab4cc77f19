/*
 * Runs a pack recombine flow inside a bottom sheet, drawing one JoinStep state at a time through
 * renderState. The first state, CREATE, opens a pack naming sheet. Its confirm callback stores the
 * name and the new-pack flag, then collects listener.observePack and renders each step it emits. A
 * FAIL step offers a retry and SUCCESS_ADDED closes the dialog after a second. SUCCESS_CANCEL
 * offers an Add button that collects observeStatus instead. The listener comes from setListener or
 * from a hosting activity that implements RecombineListener, and every view update goes through
 * the binding, which exists only while the view is alive.
 */
package com.bratelio.sticker.moudle.recreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.binding.ContainerBinding
import app.createpack.CreatePackSheetDialogFragment
import app.extensions.isDisplayed
import app.groupjoin.state.JoinStep
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class RecombineDialog : BottomSheetDialogFragment() {

    /**
     * observePack supplies the steps of building the pack, and observeStatus drives the Add path;
     * when observeStatus returns null, onAddClick leaves the header on CONNECT with nothing
     * further rendered.
     */
    interface RecombineListener {
        fun onDone()
        fun observePack(packName: String, newPack: Boolean): Flow<JoinStep>
        fun observeStatus(): Flow<JoinStep>?
    }

    private var listener: RecombineListener? = null
    /**
     * Null before onCreateView and after onDestroyView, so renderState silently does nothing
     * outside that window.
     */
    private var binding: ContainerBinding? = null

    private var behavior: BottomSheetBehavior<*>? = null
    /**
     * Written by onRecombineResult just before startCollecting, and reused unchanged when a retry
     * calls startCollecting again.
     */
    private var packName: String = ""
    private var newPack: Boolean = false

    // Keeps the sheet expanded whenever it collapses
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /**
     * Visibility follows the state: FAIL shows the body and close button, SUCCESS_CANCEL shows the
     * footer and close button, and CREATE hides the header, body, footer and close button.
     */
    private fun renderState(state: JoinStep) {
        binding?.apply {
            this.footer.root.isVisible = state == JoinStep.SUCCESS_ADDED || state == JoinStep.SUCCESS_CANCEL
            this.header.root.isVisible = state == JoinStep.CONNECT || state == JoinStep.PREPARE
            this.body.root.isVisible = state == JoinStep.FAIL

            this.closeBtn.isVisible = state == JoinStep.FAIL || state == JoinStep.SUCCESS_CANCEL

            footer.textThird.isGone = true
            when (state) {
                JoinStep.CREATE -> {
                    // Each CREATE render shows a fresh naming sheet; confirm hands its values to
                    // onRecombineResult, while cancel closes this dialog too.
                    CreatePackSheetDialogFragment.show(
                        parentFragmentManager,
                        "Recombine",
                        isWa = false,
                        onConfirm = { newPack, packName ->
                            onRecombineResult(newPack, packName)
                        },
                        onCancel = {
                            dismissDialog()
                        }
                    )
                }

                JoinStep.PREPARE -> {
                    header.title.setText(R.string.make_the_pack_stand_out)
                    header.message.setText(R.string.name_and_describe_your_packs)
                }

                JoinStep.CONNECT -> {
                    header.title.setText(R.string.preparing_your_sticker)
                    header.message.setText(R.string.this_should_take_only_a_sec)
                }

                JoinStep.FAIL -> {
                    body.text.setText(R.string.something_went_wrong)
                    body.button.setOnClickListener {
                        onRetryClick(it)
                    }
                }

                JoinStep.SUCCESS_ADDED -> {
                    footer.button.setText(R.string.done)
                    // The tag marks that the auto-dismiss has already been scheduled
                    if (footer.button.tag != "ADDED") {
                        // Launched in the view lifecycle scope, so if the view is destroyed within
                        // the 1000 ms, neither the dismiss nor onDone runs.
                        viewLifecycleOwner.lifecycleScope.launch {
                            kotlinx.coroutines.delay(1000)
                            dismissAllowingStateLoss()
                            listener?.onDone()
                        }
                    }
                    // Set after the check so that repeated SUCCESS_ADDED emissions schedule only
                    // one delayed dismiss.
                    footer.button.tag = "ADDED"
                    footer.textSecond.isVisible = false
                    footer.textSecond.setText(R.string.view_details)
                    footer.textSecond.setOnClickListener {
                        onViewDetailClick()
                    }
                }

                JoinStep.SUCCESS_CANCEL -> {
                    footer.button.setText(R.string.common_done)
                    footer.textSecond.setText(R.string.common_add)
                    footer.textSecond.setOnClickListener {
                        onAddClick()
                    }
                }
            }
        }
    }

    private fun onRecombineResult(newPack: Boolean, packName: String) {
        this.newPack = newPack
        this.packName = packName
        startCollecting()
    }

    private fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    private fun onRetryClick(view: View) {
        if (view.isDisplayed()) return
        startCollecting()
    }

    private fun onAddClick() {
        Analytics.logEvent("PackEdit_Make_Add", hashMapOf("portal" to "Recombine"))
        renderState(JoinStep.CONNECT)
        // Unlike startCollecting, this path maps a failure to SUCCESS_CANCEL, so the Add option
        // stays available.
        viewLifecycleOwner.lifecycleScope.launch {
            listener?.observeStatus()
                ?.catch {
                    // The pack is already saved, so an export error is shown as a cancel, as
                    // exportPack reports its own failures.
                    renderState(JoinStep.SUCCESS_CANCEL)
                }
                ?.collect { step ->
                    renderState(step)
                }
        }
    }

    private fun onViewDetailClick() {
        Analytics.logEvent("PackEdit_Make_ViewDetail", hashMapOf("portal" to "Recombine"))
        listener?.onDone()
    }

    private fun startCollecting() {
        // Without an activity, the fragment is not attached and no collection starts.
        activity ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Each call starts a new collection without cancelling an earlier one, and any
            // upstream exception becomes FAIL, whose button leads back here.
            listener?.observePack(packName, newPack)
                ?.catch {
                    renderState(JoinStep.FAIL)
                }
                ?.collect { step ->
                    renderState(step)
                }
        }
    }

    companion object Factory {

        fun newInstance(): RecombineDialog {
            return RecombineDialog()
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetStyleStatus
    }

    private fun setupBottomSheet() {
        val bottomSheetInternal = dialog?.window?.decorView?.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )

        // Behavior is only set, and the keep-expanded callback only registered, when the material
        // sheet container is found as a FrameLayout.
        if (bottomSheetInternal is FrameLayout) {
            behavior = BottomSheetBehavior.from(bottomSheetInternal).apply {
                addBottomSheetCallback(bottomSheetCallback)
            }
        }

        binding?.closeBtn?.setOnClickListener {
            onBackClick()
        }
    }

    /**
     * Dismisses first and then logs the back click event.
     */
    private fun onBackClick() {
        dismissAllowingStateLoss()
        Analytics.trackEvent("Recombine_NewPack_Back_Click")
    }

    fun setListener(listener: RecombineListener?) {
        this.listener = listener
    }

    fun getListener(): RecombineListener? {
        return listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding root is the dialog's whole content, with header, body and footer sections
        // that renderState toggles.
        binding = ContainerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here stops later flow emissions or delayed callbacks from touching
        // destroyed views.
        binding = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the hosting activity implements RecombineListener, it replaces any listener given
        // through setListener; otherwise that listener is kept.
        super.onViewCreated(view, savedInstanceState)
        (activity as? RecombineListener)?.let { listener = it }
        setupBottomSheet()
        // The bottom sheet is set up before the first render, and CREATE immediately opens the
        // naming sheet.
        renderState(JoinStep.CREATE)
        Analytics.trackEvent("Recombine_NewPack_Dlg_Show")
    }
}
