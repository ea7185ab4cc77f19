/*
 * Supplies one RowScope composable lambda, so it must be placed inside a Row. It draws 14sp text
 * whose string and color are both resolved from resources by numeric id.
 */
package album.pack.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope

object PhotoPreviewComposables {

    val photoPreviewLambda1: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = 2131886442),
            color = colorResource(id = 2131099817),
            fontSize = 14.sp
        )
    }
}
