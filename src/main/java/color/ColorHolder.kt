package color

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The theme colours the Compose pages read: the bar colour and the colour of labels. */
class ColorHolder {
    companion object {
        @Composable
        fun primaryColor(): Color = MaterialTheme.colors.primary

        @Composable
        fun labelColor(): Color = MaterialTheme.colors.onSurface
    }
}
