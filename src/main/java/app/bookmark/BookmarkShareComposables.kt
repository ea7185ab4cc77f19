/*
 * Provides the share button's label as a RowScope composable lambda, using the localized share
 * string at 14 sp in ColorHolder's label color.
 */
package app.bookmark

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import color.ColorHolder

object BookmarkShareComposables {
    val shareButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.bookmark_share),
            color = ColorHolder.Companion.labelColor(),
            fontSize = 14.sp
        )
    }
}
