/*
 * Hosts the collection screen in a fragment by building a ComposeView in code instead of inflating
 * a layout. The content is wrapped in the app theme and an insets container that handles the top
 * inset. The parent fragment manager is then passed to MineFavorites.
 */
package app.mine.favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import theme.AppTheme
import androidx.compose.ui.graphics.Color
import statusbar.rememberStatusBarController
import windowinsets.WindowInsetsContainer

/**
 * My Collection
 */
class MineCollectionFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    WindowInsetsContainer(
                        applyTop = true
                    ) {
                        val statusBarController = rememberStatusBarController()
                        // SideEffect runs after every successful composition of this block, so the
                        // white status bar is set again on each recomposition rather than once.
                        SideEffect {
                            statusBarController.setStatusBarColor(Color.White, true)
                        }
                        MineFavorites(parentFragmentManager)
                    }
                }
            }
        }
    }
}
