package com.bratelio.sticker.moudle.report

import app.analytics2.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import core.AppContext
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.ToastUtils
import app.storage.PreferenceStore
import databinding.ReportBinding
import databinding.SectionBinding
import databinding.SectionWithSubtitleBinding
import app.dialog2.ProgressDialog2
import app.sticker2.LocalStickerHelper
import app.sticker2.UserFollowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tenor.BookmarkApi
import tenor.RalmeLorApi
import tenor.OnlineStickerApi
import reporting.ReportResultDialog
import reporting.ReportSection
import app.search.TenorReportStore
import app.sticker.cloud.UgcPackHelper

class ReportFragment : Fragment() {

    /**
     * newInstance writes the data under "report_data", the same key onCreate reads back, so both
     * must change together.
     */
    companion object ReportFragmentFactory {

        /**
         * Create an instance of ReportFragment with the specified report data.
         *
         * @param reportData The report data passed to the fragment as an argument.
         * @return A new instance of ReportFragment.
         */
        fun newInstance(reportData: ReportData): ReportFragment {
            val fragment = ReportFragment()
            val args = Bundle()
            args.putParcelable("report_data", reportData)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only in onCreate; if the fragment has no arguments it stays unset and the first read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mReportData: ReportData
    /**
     * Nulled in onDestroyView so the fragment holds no views; every binding?.apply block does
     * nothing after that.
     */
    private var binding: ReportBinding? = null
    /**
     * Null until a row is tapped; submitReport returns early while it is null.
     */
    private var selectedSection: ReportSection? = null
    /**
     * Filled in the same order as sections, so position i here is the row for sections[i].
     */
    private val sectionViews = mutableListOf<ViewGroup>()
    /**
     * Built once per fragment instance on first read (from addSectionViews), after onCreate has
     * set mReportData.
     */
    private val sections by lazy { buildSections() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist but carry no "report_data" entry.
            mReportData = it.getParcelable("report_data")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ReportBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        binding?.apply {
            closeButton.setOnClickListener(::onCloseClicked)
            submitButton.setOnClickListener(::onSubmitClicked)
            addSectionViews()
            setSubmitEnabled(false)
        }
    }

    private fun onCloseClicked(view: View) {
        requireActivity().finish()
    }

    private fun onSubmitClicked(view: View) {
        submitReport()
    }

    private fun addSectionViews() {
        binding?.apply {
            sections.forEach {
                val sectionView = createSectionView(it)
                sectionContainer.addView(sectionView)
                sectionViews.add(sectionView)
            }
            // Listeners are attached by position: tapping the third row passes index 2, which
            // selectSection maps to sections[2].
            sectionViews.forEachIndexed { index, sectionView ->
                sectionView.setOnClickListener {
                    onSectionClicked(index, it)
                }
            }
        }
    }

    private fun createSectionView(section: ReportSection): ViewGroup {
        // Rows with a subtitle use a separate layout; a subtitleRes of 0 leaves the subtitle text
        // unset, as with "Intellectual".
        return if (section.hasSubtitle) {
            SectionWithSubtitleBinding.inflate(layoutInflater).apply {
                title.setText(section.labelRes)
                if (section.subtitleRes != 0) {
                    subtitle.setText(section.subtitleRes)
                }
                subtitle.visibility = View.GONE
            }.root
        } else {
            SectionBinding.inflate(layoutInflater).apply {
                title.setText(section.labelRes)
            }.root
        }
    }

    private fun onSectionClicked(index: Int, view: View) {
        selectSection(index, sections[index])
    }

    private fun setSubmitEnabled(enable: Boolean) {
        binding?.apply {
            // Only the background drawable changes; the button stays clickable, so it is
            // submitReport's null check that blocks a submit with no reason chosen.
            submitBackground.setBackgroundResource(if (enable) com.calrolin.libs.stickerpackuser.R.drawable.f else com.calrolin.libs.stickerpackuser.R.drawable.g)
        }
    }
    private fun selectSection(index: Int, section: ReportSection) {
        selectedSection = section
        sectionViews.forEachIndexed { i, sectionView ->
            sectionView.getChildAt(0).let { checkBox ->
                (checkBox as? ViewGroup)?.getChildAt(0)?.let {
                    (it as? CheckBox)
                }?.apply {
                    // Radio-like behaviour: only the tapped row stays checked and all the others
                    // are cleared.
                    isChecked = i == index
                }
            }
            sectionView.findViewById<TextView>(com.calrolin.libs.stickerpackuser.R.id.h)?.apply {
                visibility = if (section.key == "Copyright") View.VISIBLE else View.GONE
            }
        }
        setSubmitEnabled(true)
    }

    private fun submitReport() {
        // A submit tap before any row is picked does nothing.
        val section = selectedSection ?: return

        Analytics.logEvent(
            "Report_Page_Submit",
            hashMapOf("resourceId" to mReportData.getReportId(), "type" to mReportData.getTypeLabel())
        )
        val isCopyright = section.key == "Copyright"
        // Runs in the view's lifecycle scope, so it is cancelled if the view is destroyed
        // mid-request.
        viewLifecycleOwner.lifecycleScope.launch {
            when (mReportData.getReportType()) {
                1 -> {
                    val savedReportStickerIds =
                        PreferenceStore.getInstance().getStringArray("report_sticker_ids")
                    // Skips sending when the id is already in the saved "report_sticker_ids" list;
                    // the local report step below is skipped too.
                    if (savedReportStickerIds.contains(mReportData.getReportId()).not()) {
                        // Only the id is set on the OnlineSticker; the chosen reason key goes in
                        // the tag list.
                        OnlineStickerApi.recordOperationWithTags(
                            OnlineSticker().apply {
                                id = mReportData.getReportId()
                            },
                            if (isCopyright) OnlineStickerApi.StickerOperation.REPORT_COPYRIGHT else OnlineStickerApi.StickerOperation.REPORT,
                            arrayListOf(section.key),
                            null,
                        )

                        LocalStickerHelper.reportStickers(mReportData.getReportId())
                    }
                }

                2 -> {
                    val savedReportPackIds =
                        PreferenceStore.getInstance().getStringArray("report_pack_ids")
                    // Same skip rule as type 1, checked against "report_pack_ids".
                    if (savedReportPackIds.contains(mReportData.getReportId()).not()) {
                        RalmeLorApi.operatePackWithTags(
                            mReportData.getReportId(),
                            if (isCopyright) RalmeLorApi.PackOperation.REPORT_COPYRIGHT else RalmeLorApi.PackOperation.REPORT,
                            arrayListOf(
                                section.key
                            ),
                            null,
                            0,
                        )

                        UgcPackHelper.togglePackType(mReportData.getReportId(), 3)
                    }
                }

                // Types 4 and 5 send only the id, so the chosen reason key is not passed on.
                4 -> {
                    BookmarkApi.recordCollection(
                        mReportData.getReportId(),
                        BookmarkApi.CollectionSource.REPORT
                    )
                }

                5 -> {
                    UserFollowHelper.reportUser(mReportData.getReportId())
                }

                6 -> {
                    // The replace removes every occurrence of "sticker_tenor_", not only a leading
                    // one: "sticker_tenor_abc" becomes "abc", and an id without it is stored as
                    // is.
                    TenorReportStore.addReportId(mReportData.getReportId().replace("sticker_tenor_", ""))
                }

            }
            // Any report type not matched above sends nothing, yet still sets this result and
            // finishes below.
            activity?.setResult(222)

            if (!isCopyright) {
                // Uses the application context so the toast can outlive the activity finished at
                // the end.
                ToastUtils.showShortToastById(AppContext.get(), com.calrolin.libs.stickerpackuser.R.string.I)
            } else {
                // The progress dialog and result dialog need a live activity; if it is gone, the
                // link is not resolved and the coroutine goes straight to finish.
                if (ActivityUtils.isActivityGone(activity).not()) {
                    withContext(Dispatchers.Main) {
                        ProgressDialog2.showWithListener(
                            requireActivity(),
                            "",
                            false,
                            5000,
                            {}
                        )
                    }
                    // The share link is resolved on the IO dispatcher, and the coroutine waits for
                    // it before the result dialog is built.
                    val link = withContext(Dispatchers.IO) {
                        mReportData.resolveShareLink()
                    }
                    launch(Dispatchers.Main) {
                        ProgressDialog2.dismissCurrent(requireActivity())
                    }
                    ReportResultDialog.show(requireActivity(), link)
                }
            }
            activity?.finish()
        }
    }

    private fun buildSections(): Array<ReportSection> {
        return when (mReportData.getReportType()) {
            // "Intellectual" has hasSubtitle set with subtitleRes 0, so its row uses the subtitle
            // layout but no subtitle text is set.
            5 -> {
                arrayOf(
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.N, 0, key = "Porn"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.Q, 0, key = "Speech"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.R, 0, key = "Spamming"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.S, 0, key = "Meeting"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.T, 0, key = "Lewd"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.U, 0, key = "Sexual"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.V, 0, key = "Suicide"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.W, 0, key = "Violation"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.X, 0, key = "Violating"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.O, 0, key = "Criticizing"),
                    ReportSection(
                        com.calrolin.libs.stickerpackuser.R.string.P,
                        0,
                        key = "Intellectual",
                        hasSubtitle = true
                    ),
                )
            }

            6 -> {
                arrayOf(
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.x, 0, key = "Porn"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.A, 0, key = "Speech"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.B, 0, key = "Terrorist"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.C, 0, key = "Danger"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.D, 0, key = "Sensitive"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.E, 0, key = "Harass"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.F, 0, key = "Arms"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.G, 0, key = "Marijuana"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.H, 0, key = "ATOD"),
                )
            }

            else -> {
                arrayOf(
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.x, 0, key = "Porn"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.A, 0, key = "Speech"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.B, 0, key = "Terrorist"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.C, 0, key = "Danger"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.D, 0, key = "Sensitive"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.E, 0, key = "Harass"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.F, 0, key = "Arms"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.G, 0, key = "Marijuana"),
                    ReportSection(com.calrolin.libs.stickerpackuser.R.string.H, 0, key = "ATOD"),
                    ReportSection(
                        com.calrolin.libs.stickerpackuser.R.string.y,
                        com.calrolin.libs.stickerpackuser.R.string.z,
                        key = "Copyright",
                        hasSubtitle = true
                    )
                )
            }
        }
    }

}
