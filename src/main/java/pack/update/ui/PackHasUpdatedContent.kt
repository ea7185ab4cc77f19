package pack.update.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The body of PackHasUpdatedDialog: the one-line "pack updated" message on a dark card; a tap
 * closes the dialog through [onDismiss].
 */
@Composable
fun PackHasUpdatedContent(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .background(Color(0xE6000000), RoundedCornerShape(12.dp))
            .clickable { onDismiss() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        content = PackDialogSingletons.contentLambda
    )
}
