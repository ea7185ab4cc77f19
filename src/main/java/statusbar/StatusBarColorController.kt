/*
 * Colors a window's status bar from a packed Compose color value and toggles light status-bar
 * icons through the window's insets controller. The controller is created only when a window is
 * given, so with no window both the flag change and the color change do nothing.
 */
package statusbar

import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

class StatusBarColorController(private val view: View, private val window: Window?) :
    StatusBarController {
    private val insetsController: WindowInsetsControllerCompat? =
        if (window != null) WindowCompat.getInsetsController(window, view) else null

    override fun applyStatusBarColor(
        color: Long,
        usingDarkTheme: Boolean,
        transformColorForLightContent: (color: Color?) -> Color?
    ) {
        setLightStatusBars(usingDarkTheme)
        window ?: return
        var colorValue = color
        if (usingDarkTheme) {
            if (insetsController == null || !insetsController.isAppearanceLightStatusBars) {
                // In dark theme the transform runs only when no controller exists or light
                // appearance is off, and it must return a color here, since a null result makes
                // the !! throw.
                val c = transformColorForLightContent(Color(colorValue.toULong()))
                colorValue = c!!.value.toLong()
            }
        }
        // The Long is treated as a packed Compose Color, not an ARGB int, and is converted to ARGB
        // only here.
        window.statusBarColor = Color(colorValue.toULong()).toArgb()
    }


    fun setLightStatusBars(usingDarkTheme: Boolean) {
        insetsController?.apply {
            isAppearanceLightStatusBars = usingDarkTheme
        }
    }
}
