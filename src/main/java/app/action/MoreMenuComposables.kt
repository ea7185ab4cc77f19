/*
 * Provides the Compose pieces of the more-menu sheet. menuList walks the action map in order and
 * wraps each menuItem row in a click callback from invokeAndDismiss, which runs the entry's
 * handler and then closes the dialog if one was passed. menuItem maps each PackAction to a fixed
 * icon and label resource and lays them out in a 48dp row. pill draws the centered handle bar at
 * the top of the sheet.
 */
package app.action

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Runs the action first and then closes the dialog. Allowing state loss keeps the dismiss from
 * throwing if it happens after the fragment's state is saved. With a null dialog, only the action
 * runs.
 */
private fun invokeAndDismiss(entry: Map.Entry<PackAction, () -> Unit>, dialog: MoreMenuBottomSheetDialog?): () -> Unit {
    return {
        entry.value.invoke()
        dialog?.dismissAllowingStateLoss()
    }
}

/**
 * The caller's modifier comes first in the chain, so its click handling covers the whole
 * full-width, 48dp row, including the horizontal padding.
 */
@Composable
fun menuItem(modifier: Modifier, item: PackAction) {
    val rowModifier = modifier
        .fillMaxWidth()
        .height(48.dp)
        .padding(horizontal = 16.dp)
    // As an expression, this when must cover every PackAction case, so a new case needs an icon
    // here and a label below before it compiles.
    val iconResId = when (item) {
        PackAction.REPORT -> 2131231509
        PackAction.BLOCK -> 2131231508
        PackAction.SHARE -> 2131231510
        PackAction.DELETE -> 2131230852
        PackAction.TURN_PRIVATE -> 2131230856
        PackAction.TURN_PUBLIC -> 2131230857
    }
    val textResId = when (item) {
        PackAction.REPORT -> 2131887208
        PackAction.BLOCK -> 2131887204
        PackAction.SHARE -> 2131887610
        PackAction.DELETE -> 2131887205
        PackAction.TURN_PRIVATE -> 2131887209
        PackAction.TURN_PUBLIC -> 2131887210
    }
    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconResId),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(16.dp))
        val text = stringResource(textResId)
        val textStyle = TextStyle(
            color = Color(4281478967),
            fontSize = 14.sp,
            fontWeight = FontWeight(600),
            fontFamily = FontFamily(Font(2131296282)),
            letterSpacing = 0.13.em
        )
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = textStyle
        )
    }
}

/**
 * dialog defaults to null so the list can be composed outside a dialog; rows then only run their
 * handlers.
 */
@Composable
fun menuList(dialog: MoreMenuBottomSheetDialog? = null, config: LinkedHashMap<PackAction, () -> Unit>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Iterating the LinkedHashMap yields Map.Entry values in insertion order, so rows appear
        // in the caller's order.
        config.forEach { packActionPair ->
            val itemModifier = Modifier.clickable(
                onClick = remember(packActionPair, dialog) { invokeAndDismiss(packActionPair, dialog) }
            )
            menuItem(itemModifier, packActionPair.key)
        }
    }
}

/**
 * Padding sits outside the size, so the bar stays 60 by 5dp with 20dp above and 16dp below, and
 * the row centers it across the full width.
 */
@Composable
fun pill() {
    Row(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.padding(top = 20.dp, bottom = 16.dp)
                .width(60.dp)
                .height(5.dp)
                .background(Color(4294111991), RoundedCornerShape(3.dp))
        )
    }
}
