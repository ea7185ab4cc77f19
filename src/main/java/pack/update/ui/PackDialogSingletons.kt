/*
 * Holds one shared composable body for a column-based dialog. The body is a full-width row that
 * centers a single white 14sp line of text from the report_creat_pack_msg string resource, with
 * 9dp of vertical padding.
 */
package pack.update.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object PackDialogSingletons {

    /**
     * Kept as a val on an object so every caller shares one lambda instance. It has a ColumnScope
     * receiver, so it can only be invoked inside a column body.
     */
    val contentLambda: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The wrap-content modifiers size the text to its own content, and the row's Center
            // arrangement then places it in the middle of the full width.
            Text(
                modifier = Modifier
                    .padding(vertical = 9.dp)
                    .wrapContentWidth()
                    .wrapContentHeight(),
                text = stringResource(R.string.report_creat_pack_msg),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }

}
