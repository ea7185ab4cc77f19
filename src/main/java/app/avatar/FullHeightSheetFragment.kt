/*
 * Makes bottom sheets open at full screen height and already expanded, for any fragment that
 * extends this class. The resizing waits for the dialog's show listener, because the sheet
 * container is looked up inside the dialog once it is shown.
 */
package app.avatar

import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.common.utils.DisplayUtils

open class FullHeightSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener { di ->
            expandSheet(di as BottomSheetDialog)
        }

        return dialog
    }

    // Stretches the sheet container to full height and opens it expanded
    private fun expandSheet(bottomSheetDialog: BottomSheetDialog) {
        // The !! throws if the dialog's layout has no design_bottom_sheet view.
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)

        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = DisplayUtils.getScreenHeight(context)
        bottomSheet.layoutParams = layoutParams

        // Setting the height alone would leave the sheet at its default collapsed state, so the
        // expanded state is set explicitly.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
