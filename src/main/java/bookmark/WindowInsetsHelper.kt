/*
 * applyEdgeToEdge returns null for a null view and Unit otherwise, after installing an insets
 * listener. On each pass, the listener replaces the incoming insets with system-bar insets that
 * hold only the navigation bar's bottom height. It then dispatches them to the view and returns
 * them.
 */
package bookmark

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun applyEdgeToEdge(view: View?): Unit? {
    if (view == null) return null

    ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
        onApplyInsets(view, v, windowInsets)
    }
    return Unit
}

private fun onApplyInsets(view: View, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    view.fitsSystemWindows = true
    val navigationBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
    // 只保留底部内边距，再应用到 v
    val defaultInsets = WindowInsetsCompat.Builder()
        .setInsets(
            WindowInsetsCompat.Type.systemBars(),
            Insets.of(0, 0, 0, navigationBarHeight)
        )
        .build()

    ViewCompat.onApplyWindowInsets(v, defaultInsets)
    return defaultInsets
}
