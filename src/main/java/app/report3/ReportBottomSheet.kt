/*
 * Shows a bottom sheet of report reasons and reports whichever item was left in AppContext under
 * "report_online_pack" or "report_online_sticker"; the pack wins when both are present. Tapping
 * any preset except the last submits at once with a fixed tag. Tapping the last expands a text
 * field, and its submit button sends the typed text with the "user_input" tag. Both submit paths
 * set the reported flag before dismiss(), so onDismiss hands true to dismissCallback, while
 * closing without submitting hands false. Callers open the sheet through show, which attaches the
 * callback before showing.
 */
package app.report3

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.KeyboardUtils
import com.bratelio.sticker.utils.ActivityUtils
import core.AppContext
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.databinding.CustomInputBinding
import app.databinding.DialogReportBinding
import app.databinding.ReasonItemBinding
import app.extensions.dpToPx
import app.sticker.cloud.UgcPackHelper
import app.sticker2.LocalStickerHelper
import app.storage.PreferenceStore
import tenor.RalmeLorApi
import tenor.OnlineStickerApi

/**
 * Preset report reasons, plus a custom input.
 */
class ReportBottomSheet : BottomSheetDialogFragment() {
    /**
     * Set only by the two submit paths and read once in onDismiss.
     */
    private var reported = false
    private var adapter: ReasonAdapter? = null
    private var _binding: DialogReportBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /** Receives whether a report was submitted. */
    var dismissCallback: ((isReported: Boolean) -> Unit)? = null

    override fun getTheme() = R.style.a

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = DialogReportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no views after they are destroyed.
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the close button, so the flag tells the caller
        // whether anything was submitted.
        dismissCallback?.invoke(reported)
    }

    override fun onStart() {
        super.onStart()
        // Without a dialog there is nothing to size, so this step is skipped.
        val dialog = dialog ?: return
        dialog.findViewById<View>(R.id.i)!!.let {
            it.setBackgroundResource(android.R.color.transparent)
            // The sheet height is the screen height less 60dp; for example, a 2000px screen at
            // density 3 gives 2000 − 180 = 1820px. Using the same value for the view height and
            // the peek height makes the sheet open showing its whole height.
            val peekHeight = AppContext.application.resources.displayMetrics.heightPixels - 60f.dpToPx()
            it.layoutParams.height = peekHeight
            BottomSheetBehavior.from(it).peekHeight = peekHeight
            view?.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    private fun setupList() {
        adapter = ReasonAdapter(layoutInflater)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // this@ReportBottomSheet selects the fragment's adapter field, because a plain adapter
            // inside apply names the RecyclerView's own property.
            adapter = this@ReportBottomSheet.adapter
        }

        binding.closeButton.setOnClickListener { dismiss() }
    }

    /**
     * Maps a preset row to its tag. Positions 0–2 get their own tags, and any other position, in
     * practice 3, gets "drugs". Position 4 never reaches here because tapping it opens the custom
     * input instead.
     */
    private fun reasonTagOf(position: Int) = when (position) {
        0 -> "porn"
        1 -> "violence"
        2 -> "minors"
        else -> "drugs"
    }

    /**
     * The pack key is checked first. The key is removed after the attempt even when the report was
     * skipped as a duplicate, so a later submit in the same sheet finds no target and does
     * nothing.
     */
    private fun reportTarget(reportStr: String?, tags: List<String>) {
        if (AppContext["report_online_pack"] is OnlineStickerPack) {
            reportPack(reportStr, tags)
            AppContext.remove("report_online_pack")
        } else if (AppContext["report_online_sticker"] is OnlineSticker) {
            reportSticker(reportStr, tags)
            AppContext.remove("report_online_sticker")
        }
    }

    /**
     * The submit event is logged before the duplicate check. It is therefore recorded even when
     * the pack id is already in the stored "report_pack_ids" list and no request is sent.
     */
    private fun reportPack(reportStr: String?, tags: List<String>) {
        (AppContext["report_online_pack"] as? OnlineStickerPack)?.let { pack ->
            Analytics.logEvent(
                "Pack_Report_Submit",
                AnalyticsParams.create("resourceId", pack.identifier)
            )
            val array = PreferenceStore.getInstance().getStringArray("report_pack_ids")
            if (array.contains(pack.identifier)) {  // already reported
                return
            }
            // Sends the tags and the optional text, then updates the pack locally through
            // UgcPackHelper with the same code 3.
            RalmeLorApi.operatePackWithTags(
                pack.identifier, RalmeLorApi.PackOperation.fromCode(3), tags, reportStr, 0
            )
            UgcPackHelper.togglePackType(pack.identifier, 3)
        }
    }

    /**
     * Follows the same flow as reportPack for a single sticker: the duplicate check uses
     * "report_sticker_ids", and the local record is updated through LocalStickerHelper after the
     * request call.
     */
    private fun reportSticker(reportStr: String?, tags: List<String>) {
        (AppContext["report_online_sticker"] as? OnlineSticker)?.let { sticker ->
            Analytics.logEvent(
                "Sticker_Report_Submit",
                AnalyticsParams.create("resourceId", sticker.id)
            )
            val array = PreferenceStore.getInstance().getStringArray("report_sticker_ids")
            if (array.contains(sticker.id)) {  // already reported
                return
            }
            OnlineStickerApi.recordOperationWithTags(
                sticker, OnlineStickerApi.StickerOperation.REPORT, tags, reportStr
            )
            LocalStickerHelper.reportStickers(sticker.id)
        }
    }

    /**
     * Hides the list and shows progress, reports the target, then dismisses the sheet.
     */
    private fun submitPreset(tag: String) {
        binding.contentLayout.visibility = View.GONE
        binding.progressView.visibility = View.VISIBLE
        // Set before dismiss() so onDismiss reports true to the caller.
        reported = true

        // Preset reports carry no free text, only the single tag.
        reportTarget(null, arrayListOf(tag))
        dismiss()
    }

    private fun submitCustomReport(reportStr: String?) {
        binding.contentLayout.visibility = View.GONE
        binding.progressView.visibility = View.VISIBLE
        reported = true

        // The typed text goes as the report string with the fixed "user_input" tag; it is null
        // when the field was blank.
        reportTarget(reportStr, arrayListOf("user_input"))
        dismiss()
    }

    /**
     * Lists one row per REPORT_REASON_IDS entry followed by one custom-input row, and owns the
     * expand/collapse state of that input.
     */
    inner class ReasonAdapter(private val layoutInflater: LayoutInflater) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Null until the custom-input row is bound. It is hidden as soon as the input starts to
         * collapse and shown only once the expand animation ends.
         */
        var submitButton: TextView? = null
            private set
        private var customVisible = false
        private var customInput: EditText? = null

        /**
         * Hides the keyboard on any collapse request, then returns early if the input is already
         * in the requested state, so repeated preset taps don't restart the animation. It relies
         * on the custom-input row having been bound so that customInput is set.
         */
        private fun animateCustomInput(show: Boolean) {
            if (!show) {
                KeyboardUtils.hideKeyboardForViews(customInput!!.context, mutableListOf<View>(customInput!!))
            }
            if (show == customVisible) return
            customVisible = show
            if (!show) submitButton?.visibility = View.GONE

            val height = customInput!!.context.resources.getDimensionPixelSize(R.dimen.a)
            // Animates a 0–1 fraction that updateCustomInputHeight scales by the target height;
            // collapsing runs it from 1 to 0.
            val animator = if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
            animator.addUpdateListener { updateCustomInputHeight(height, it) }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (show) submitButton?.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animator.start()
        }

        private fun updateCustomInputHeight(height: Int, animator: ValueAnimator) {
            val value = animator.animatedValue as Float
            customInput!!.layoutParams.also {
                // For example, a target of 200px at fraction 0.5 gives 100px. The params are
                // reassigned so the view lays out again.
                it.height = (value * height).toInt()
                customInput!!.layoutParams = it
            }
        }

        override fun getItemCount(): Int {
            // One row per preset reason plus the input row: five reasons give six rows, with
            // positions 0–4 for reasons and 5 for the input.
            return REPORT_REASON_IDS.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ReasonViewHolder) {
                val binding = holder.binding
                val context = holder.itemView.context
                val margin = context.resources.getDimensionPixelSize(R.dimen.b)
                // Only the last reason row (position 4) drops its bottom margin; every other side
                // keeps the dimension margin.
                val bottom = if (REPORT_REASON_IDS.lastIndex != position) margin else 0
                (binding.titleText.layoutParams as FrameLayout.LayoutParams).also {
                    it.setMargins(margin, margin, margin, bottom)
                    binding.titleText.layoutParams = it
                }
                binding.titleText.setText(REPORT_REASON_IDS[position])
                // Each tap colors the tapped row. The last reason then expands the custom input,
                // while any other reason collapses it and submits immediately.
                holder.itemView.setOnClickListener {
                    val bgColor = if (position == REPORT_REASON_IDS.lastIndex) {
                        ContextCompat.getColor(holder.itemView.context, R.color.c)
                    } else {
                        ContextCompat.getColor(holder.itemView.context, R.color.b)
                    }
                    binding.background.setBackgroundColor(bgColor)
                    binding.titleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.a))
                    animateCustomInput(position == REPORT_REASON_IDS.lastIndex)
                    if (position != REPORT_REASON_IDS.lastIndex) {
                        submitPreset(reasonTagOf(position))
                    }
                }
            } else if (holder is CustomInputViewHolder) {
                // Stored so animateCustomInput and the submit handler can reach this row's views.
                customInput = holder.binding.customInput
                submitButton = holder.binding.submitButton
                submitButton?.setOnClickListener {
                    // Returns early when ActivityUtils.isFastClick reports a rapid repeat click.
                    if (ActivityUtils.isFastClick(it)) return@setOnClickListener
                    KeyboardUtils.hideKeyboardForViews(customInput!!.context, mutableListOf<View>(customInput!!))
                    val text = customInput?.text
                    // Blank text becomes null and anything else is trimmed: "  spam " is sent as
                    // "spam", and "   " as null.
                    submitCustomReport(if (text != null && !text.isBlank()) text.trim().toString() else null)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view = layoutInflater.inflate(R.layout.g, parent, false)
                ReasonViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.d, parent, false)
                CustomInputViewHolder(view)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 for positions below the reason count and 1 for the final row;
            // onCreateViewHolder inflates the matching layout.
            return if (position < REPORT_REASON_IDS.size) 0 else 1
        }

    }

    class ReasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ReasonItemBinding.bind(view)
    }

    class CustomInputViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = CustomInputBinding.bind(view)
    }

    companion object {
        /**
         * Order matters: reasonTagOf maps positions to tags, and the last entry is the one that
         * opens the custom input.
         */
        private val REPORT_REASON_IDS = intArrayOf(
            R.string.K, R.string.M, R.string.J, R.string.L, R.string.s
        )

        @JvmStatic
        fun show(fragmentManager: FragmentManager, onReportCallback: (Boolean) -> Unit) {
            val fragment = ReportBottomSheet()
            fragment.dismissCallback = onReportCallback
            fragment.show(fragmentManager, "report_dialog")
        }
    }
}
