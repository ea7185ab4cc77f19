package statusbar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalView

/** Colours the status bar of the window a Compose page is shown in. */
interface StatusBarController {
    fun applyStatusBarColor(
        color: Long,
        usingDarkTheme: Boolean,
        transformColorForLightContent: (color: Color?) -> Color?
    )

    /**
     * darkIcons asks for dark bar icons (for a light colour). Where the window cannot draw dark
     * icons the colour is darkened by a black scrim instead, so white icons stay readable.
     */
    fun setStatusBarColor(color: Color, darkIcons: Boolean) {
        applyStatusBarColor(color.value.toLong(), darkIcons) { original ->
            original?.let { Color.Black.copy(alpha = 0.3f).compositeOver(it) }
        }
    }
}

@Composable
fun rememberStatusBarController(): StatusBarController {
    val view = LocalView.current
    return remember(view) { StatusBarColorController(view, view.context.findActivity()?.window) }
}

private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
