/*
 * Holds two composable lambdas for a bookmark edit sheet, stored as properties so callers can pass
 * them as slot content. editSheetContent renders only an empty box at least 1 dp tall.
 * editButtonLabel renders the localized edit label at 14 sp in the list's share text color.
 */
package app.bookmark

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object BookmarkEditSheetComposables {
    val editSheetContent: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.defaultMinSize(minHeight = 1.dp), contentAlignment = Alignment.TopStart) {
        }
    }

    val editButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.bookmark_edit),
            color = colorResource(id = R.color.bookmark_list_share_distext_color),
            fontSize = 14.sp
        )
    }
}
