package app.base;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom-sheet dialogs; the sheet itself is the dialog window's
 * R.id.design_bottom_sheet view.
 */
public class BaseDialogFragment extends BottomSheetDialogFragment {
}
