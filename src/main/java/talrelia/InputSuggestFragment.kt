/*
 * Shows keyword suggestions in a Compose list and reports the tapped keyword to listeners as a
 * fragment result.
 */
package talrelia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import app.analytics2.Analytics
import theme.AppTheme
import suggestlist.SuggestList

class InputSuggestFragment : Fragment() {
    /**
     * Scoped to the host activity, so the instance outlives this fragment's view and is shared
     * with other fragments of that activity that request it.
     */
    private val viewModel by activityViewModels<InputSuggestViewModel>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    // A listener registered for INPUT_SUGGEST_CLICK reads the keyword from the
                    // bundle under INPUT_SUGGEST_CLICK_VALUE, and the click is logged before the
                    // result is set.
                    SuggestList(
                        viewModel = viewModel,
                        onSuggestionClick = { keyword ->
                            Analytics.logEvent("Search_Associate_Item_Click")
                            val bundle = Bundle()
                            bundle.putString(INPUT_SUGGEST_CLICK_VALUE, keyword)
                            setFragmentResult(INPUT_SUGGEST_CLICK, bundle)
                        }
                    )
                }
            }
        }
    }

    companion object {
        const val INPUT_SUGGEST_CLICK = "inputSuggestClick"
        const val INPUT_SUGGEST_CLICK_VALUE = "inputSuggestClickValue"
    }
}
