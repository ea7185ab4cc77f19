/*
 * Shows a bottom sheet whose content is drawn with Compose: a handle pill, one tappable row per
 * entry of the config map, and bottom spacing. Callers build it through newInstance, which logs a
 * show event tagged with the portal and stores the map. The map is read when the view is composed,
 * so it has to be set before the fragment's view is created. When the system recreates the
 * fragment, the field starts out null and only the pill and spacer are drawn.
 */
package app.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import app.analytics2.Analytics
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MoreMenuBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Each action maps to its handler; the LinkedHashMap keeps rows in the order the caller
     * inserted them.
     */
    var config: LinkedHashMap<PackAction, () -> Unit>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL; the second argument is a theme resource applied
        // to the sheet.
        setStyle(0, 2131951636)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val composeView = ComposeView(context)
        composeView.setContent {
            // Ties disposal of the composition to the lifecycle of the view tree's owner, so it
            // ends with the fragment's view.
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                pill()
                // Copied into a local so the null check smart-casts, which a mutable property
                // would not allow.
                val map = config
                if (map != null) {
                    // Passes the dialog so each row can close the sheet after running its handler.
                    menuList(this@MoreMenuBottomSheetDialog, map)
                }
                Spacer(Modifier.height(26.dp))
            }
        }
        return composeView
    }

    companion object MoreMenuBottomSheetDialogCompanion {
        fun newInstance(
            config: LinkedHashMap<PackAction, () -> Unit>,
            portal: String
        ): MoreMenuBottomSheetDialog {
            // The event is logged when the instance is built, before the caller shows it.
            Analytics.logEvent("More_Dlg_Show", hashMapOf("portal" to portal))
            val dialog = MoreMenuBottomSheetDialog()
            dialog.config = config
            return dialog
        }
    }
}
