/*
 * Shows a Material3 Text whose font size is a remembered state that the layout callback lowers one
 * step each time the laid-out text overflows. Each change to that size recomposes the Text, which
 * lays out again and calls the callback again, so the loop runs until the text fits or reaches the
 * range minimum. A second flag hides every layout pass before that point, so the sizes tried along
 * the way are never drawn.
 */
package app.feed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Shrinks the font size step by step while the text overflows, down to the range's minimum,
 * and only draws the text once the size has settled.
 */
@Composable
fun AutoResizeText(
    text: String,
    fontSizeRange: FontSizeRange,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current
) {
    // Holds the size as a Float in sp and keeps it across recompositions. It starts at the range
    // maximum, so the first layout pass tries the largest size.
    var fontSize by remember { mutableStateOf(fontSizeRange.max.value) }
    // Once this is true, later layouts no longer shrink the text, even if it overflows.
    var shouldDraw by remember { mutableStateOf(false) }
    // Recreated only when fontSizeRange changes. It reads and writes the delegated states, so it
    // always sees their current values rather than values captured at creation.
    val onTextLayout = remember(fontSizeRange) {
        { result: TextLayoutResult ->
            if (result.hasVisualOverflow && !shouldDraw) {
                val newFontSize = fontSize - fontSizeRange.step.value
                // With max 20, step 3 and min 12, the size goes 20, 17, 14, then 11, which is
                // below 12. It is clamped to 12 and drawn even if it still overflows.
                if (newFontSize <= fontSizeRange.min.value) {
                    fontSize = fontSizeRange.min.value
                    shouldDraw = true
                } else {
                    fontSize = newFontSize
                }
            } else {
                // Either the text fits or the size has already settled, so drawing is enabled.
                shouldDraw = true
            }
        }
    }
    Text(
        text = text,
        maxLines = maxLines,
        softWrap = softWrap,
        style = style,
        fontSize = fontSize.sp,
        overflow = overflow,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        color = color,
        onTextLayout = onTextLayout,
        modifier = modifier.drawWithContent {
            // Layout and measurement still happen while this is false, so the Text takes up its
            // space but stays blank.
            if (shouldDraw) {
                drawContent()
            }
        }
    )
}
