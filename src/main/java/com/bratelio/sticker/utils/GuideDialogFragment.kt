/*
 * Shows a guide dialog for a sticker or a pack. showGuide stores the guide kind and pack id in the
 * arguments, shows the dialog and posts a guide_show event. The join view opens GroupJoinDialog
 * and logs Guide_Open, and the close view logs Guide_Close. Every way out goes through dismiss,
 * which records a preference flag chosen by the guide kind.
 */
package com.bratelio.sticker.utils

import app.analytics2.Analytics
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseDialogFragment
import app.binding.ProfileBinding2
import app.event.EventBus
import app.event.MsgEvent
import ui.groupjoin.GroupJoinDialog
import app.storage.PreferenceStore

class GuideDialogFragment : BaseDialogFragment() {

    /**
     * Read from the arguments on each access; missing arguments mean the sticker guide.
     */
    private val isPackGuide get() = arguments?.getBoolean("is_pack_guide") ?: false
    private val packId get() = arguments?.getString("pack_id")
    private var binding: ProfileBinding2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ProfileBinding2.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        binding?.label4?.setOnClickListener(this::onJoinClicked)
        binding?.avatar?.setOnClickListener(this::onCloseClicked)
    }

    private fun onJoinClicked(view:View?) {
        val groupJoinDialog = GroupJoinDialog()
        // showNow adds the join dialog synchronously before this dialog is removed.
        groupJoinDialog.showNow(requireActivity().supportFragmentManager, "lanrono_join_dialog")
        Analytics.logEvent("Guide_Open")
        dismiss()
    }

    private fun onCloseClicked(view:View?) {
        Analytics.logEvent("Guide_Close")
        dismiss()
    }

    /**
     * Allowing state loss lets the dialog close after state is saved. The flag set is
     * wa_pack_guide or wa_sticker_guide, depending on the guide kind.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
        PreferenceStore.getInstance().put(if (isPackGuide) "wa_pack_guide" else "wa_sticker_guide", true)
    }

    /** Back and a touch outside cancel the dialog; they close through dismiss as well. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismiss()
    }

    companion object {
        fun showGuide(fragmentManager: FragmentManager, packId: String, isPackGuide: Boolean) {
            // Kept in the arguments, so a fragment the system recreates still knows its guide.
            GuideDialogFragment().apply {
                arguments = bundleOf("is_pack_guide" to isPackGuide, "pack_id" to packId)
            }.show(fragmentManager, "GuideDlg")
            EventBus.getInstance().post(MsgEvent(1000, "guide_show"))
        }
    }
}
