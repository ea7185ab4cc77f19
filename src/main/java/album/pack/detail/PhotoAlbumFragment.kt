/*
 * Hosts the Compose photo album list inside a Fragment. onCreateView returns a ComposeView that
 * draws PhotoAlbumComposables.photoAlbumList inside AppTheme. It passes the list the fragment's
 * "portal" argument and a modifier that links Compose scrolling to the enclosing View hierarchy.
 */
package album.pack.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.fragment.app.Fragment
import theme.AppTheme
import com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo.PhotoAlbumComposables

class PhotoAlbumFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeContext = requireContext()

        return ComposeView(composeContext).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the view merely detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // Lets scrolling in the list take part in the nested scrolling of View-based
                    // parents.
                    val nestedScrollConnection = rememberNestedScrollInteropConnection()
                    PhotoAlbumComposables.photoAlbumList(
                        modifier = Modifier.nestedScroll(nestedScrollConnection),
                        portal = this@PhotoAlbumFragment.arguments?.getString("portal")
                    )
                }
            }
        }
    }
}
