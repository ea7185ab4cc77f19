package statusbar

import android.view.View
import android.view.Window
import androidx.core.view.g1
import androidx.core.view.r0_2
import d0.s0_2
import d0.u0_2

class StatusBarColorController(private val view: View, private val window: Window?) :
    StatusBarController {
    private val insetsController: g1? =
        if (window != null) r0_2.a(window, view) else null

    /**
     * Runs the light-bar setting first; with a null window the controller is null too, so this
     * changes nothing and the method returns.
     */
    override fun applyStatusBarColor(
        color: Long,
        usingDarkTheme: Boolean,
        transformColorForLightContent: (color: s0_2?) -> s0_2?
    ) {
        setLightStatusBars(usingDarkTheme)
        window ?: return
        var colorValue = color
        if (usingDarkTheme) {
            // Only with the dark theme and a missing controller, or b() returning false, is the
            // color passed through the transform.
            if (insetsController == null || !insetsController.b()) {
                val c = transformColorForLightContent(s0_2.g(colorValue))
                // Throws if the transform returns null.
                colorValue = c!!.y()
            }
        }
        window.statusBarColor = u0_2.k(colorValue)
    }


    fun setLightStatusBars(usingDarkTheme: Boolean) {
        insetsController?.apply {
            d(usingDarkTheme)
        }
    }
}
