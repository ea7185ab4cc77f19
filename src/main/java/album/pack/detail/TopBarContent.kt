/*
 * Draws a white Material 3 top app bar whose title and close icon come from lambdas held on
 * AlbumPackDetailComposables. renderTopBar is the only public entry, and it places the private
 * close button as the navigation icon.
 */
package album.pack.detail

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.FragmentActivity

internal class TopBarContent(private val activity: FragmentActivity?) {
    @Composable
    private fun renderCloseButton() {
        // A tap finishes the hosting activity, and with a null activity the tap does nothing.
        IconButton(
            onClick = { activity?.finish() },
            content = AlbumPackDetailComposables.albumPackLambda2
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun renderTopBar() {
        TopAppBar(
            title = AlbumPackDetailComposables.albumPackLambda1,
            navigationIcon = { renderCloseButton() },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )
    }
}
