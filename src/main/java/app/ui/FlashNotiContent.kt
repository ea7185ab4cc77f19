/*
 * Builds a full-screen notification prompt in Compose and keeps a stored request counter.
 * FlashNotiContent stacks TitleArea, a 48dp gap and a weighted Box. Inside that Box, a
 * ConstraintLayout places a main image, a fade overlay and two icons, and ButtonArea is laid over
 * the Box's bottom. The two nullable click callbacks pass straight through FlashNotiContent to
 * ButtonArea, where they are invoked. AutoResizeText shrinks its font step by step until its text
 * fits. clearPermissionRequestCount and getPermissionRequestCount share one preference key: the
 * first raises the count and the second reads it back.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.toFontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import app.storage.PreferenceStore

/**
 * Seeds the counter key with 0 only when it is missing, so the following increment always has a
 * stored value to act on. An existing count is kept and raised, never reset to zero.
 */
fun clearPermissionRequestCount() {
    if (!PreferenceStore.getInstance().contains("notification_permission_new_style_request_count")) {
        PreferenceStore.getInstance().putInt("notification_permission_new_style_request_count", 0)
    }
    PreferenceStore.getInstance().increment("notification_permission_new_style_request_count")
}

/**
 * Text that starts at the largest size of [fontSizeRange] and shrinks by its step
 * until it fits the available height or reaches the minimum size. Nothing is drawn
 * until the final size is settled.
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
    style: TextStyle = LocalTextStyle.current,
) {
    // Current font size as a plain number, applied in sp below. It starts at the range's maximum
    // and only ever decreases. remember has no keys, so a new text or range keeps the size reached
    // so far.
    var resizedTextStyle by remember { mutableStateOf(fontSizeRange.max.value) }
    // Stays false while trial sizes are being laid out. Once it is true it blocks any further
    // shrinking, even if a later layout overflows.
    var shouldDrawText by remember { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier.drawWithContent {
            // Skipping drawContent hides the oversized trial layouts, so only the settled size is
            // ever painted; measurement and layout still run at every trial size.
            if (shouldDrawText) {
                drawContent()
            }
        },
        color = color,
        fontSize = resizedTextStyle.sp,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = { result ->
            if (result.didOverflowHeight && !shouldDrawText) {
                // Each overflowing layout lowers the size by one step, and writing the state
                // triggers another layout at the new size. Example with max 20, step 2 and min 13:
                // the sizes go 20, 18, 16, 14, then 12 is at or below 13, so 13 is used.
                val newFontSize = resizedTextStyle - fontSizeRange.step.value
                // At or below the minimum, the size is clamped to the minimum and drawn even if it
                // still overflows, which ends the loop.
                if (newFontSize <= fontSizeRange.min.value) {
                    resizedTextStyle = fontSizeRange.min.value
                    shouldDrawText = true
                } else {
                    resizedTextStyle = newFontSize
                }
            } else {
                // Either there is no height overflow or drawing has already started, so the
                // current size is final. A first layout that fits is drawn at the maximum size
                // straight away.
                shouldDrawText = true
            }
        },
        style = style
    )
}

/**
 * White bottom panel with a full-width pill button that calls onLeftButtonClick, then a 10dp gap
 * and a centred tappable text that calls onRightButtonClick, then 60dp of space below. A null
 * callback makes its tap do nothing through the safe call.
 */
@Composable
private fun ButtonArea(
    modifier: Modifier = Modifier,
    onLeftButtonClick: (() -> Unit)? = null,
    onRightButtonClick: (() -> Unit)? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 56dp corner radius is above half of the 44dp height, which gives a pill shape. Both
        // gradient stops are the same colour, so the fill is solid.
        Box(
            modifier = Modifier
                .padding(start = 30.dp, end = 30.dp)
                .fillMaxWidth()
                .height(44.dp)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(Color(0xFF1AD685), Color(0xFF1AD685)),
                        tileMode = TileMode.Clamp
                    ),
                    shape = RoundedCornerShape(56.dp)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // Because indication is null, the tap shows no ripple. The interaction source
                    // is remembered, so the same instance is reused across recompositions.
                    onLeftButtonClick?.invoke()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(2131886206),
                style = TextStyle(
                    color = Color(0xFFFFFFFF),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(600),
                    fontFamily = Font(2131296282).toFontFamily()
                )
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(2131887311),
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // This is the same feedback-free click as the button above, forwarding to
                    // onRightButtonClick.
                    onRightButtonClick?.invoke()
                },
                style = TextStyle(
                    brush = Brush.linearGradient(
                        colors = listOf(Color(0xFF1AD685), Color(0xFF1AD685)),
                        tileMode = TileMode.Clamp
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Font(2131296281).toFontFamily()
                )
            )
        }

        Spacer(modifier = Modifier.height(60.dp))
    }
}

/**
 * Full-screen prompt and the only shown entry point that takes the click callbacks, which it hands
 * unchanged to ButtonArea.
 */
@Composable
fun FlashNotiContent(
    onLeftButtonClick: (() -> Unit)? = null,
    onRightButtonClick: (() -> Unit)? = null
) {
    // Three colours with alpha 0x0F out of 0xFF give a faint tint that runs from the top-left
    // toward the bottom-right, the default direction of linearGradient.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0x0F7825FF), Color(0x0FBB40AC), Color(0x0FFF5A5A)),
                    tileMode = TileMode.Clamp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TitleArea()

        Spacer(modifier = Modifier.size(48.dp))

        Column(modifier = Modifier.fillMaxWidth()) {
            // weight(1f) gives this Box the height left under the title and the 48dp spacer.
            // Inside it, ButtonArea comes after the ConstraintLayout, so it is drawn on top.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
                    // Children draw in declaration order. The white block goes beneath the image,
                    // the fade overlay covers the image, and the two icons are painted last.
                    val (mainImage, leftIcon, rightIcon, fadeOverlay, whiteBackground) = createRefs()

                    // ParentConstraints links this block's top to the layout's bottom edge, so it
                    // starts at the lower edge of the layout rather than behind the image.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                            .background(Color.White)
                            .constrainAs(whiteBackground, ParentConstraints)
                    )

                    // BottomConstraints links the image's top to the layout's top, and its start
                    // and end to the layout's sides. The image keeps its natural size through
                    // wrapContentSize.
                    Image(
                        painter = painterResource(2131232022),
                        contentDescription = "",
                        modifier = Modifier
                            .wrapContentSize()
                            .constrainAs(mainImage, BottomConstraints),
                        contentScale = ContentScale.Crop
                    )

                    // Fades the lower part of the main image into white
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(208.dp)
                            .background(brush = Brush.verticalGradient(listOf(Color.Transparent, Color.White)))
                            .constrainAs(fadeOverlay, RefAlignConstraints(mainImage))
                    )

                    // RefEndConstraints places this icon 70dp below the image's top. Its end is
                    // anchored to the image's start edge with a -130dp margin.
                    Image(
                        painter = painterResource(2131231132),
                        contentDescription = "image description",
                        modifier = Modifier.constrainAs(leftIcon, RefEndConstraints(mainImage)),
                        contentScale = ContentScale.None
                    )

                    // RefStartConstraints places this icon 150dp below the image's top. Its end is
                    // anchored to the image's end with a -30dp margin.
                    Image(
                        painter = painterResource(2131231133),
                        contentDescription = "image description",
                        modifier = Modifier.constrainAs(rightIcon, RefStartConstraints(mainImage)),
                        contentScale = ContentScale.None
                    )
                }

                // ButtonArea is aligned to the Box's bottom centre and drawn over the
                // ConstraintLayout, so its white panel covers whatever of the image lies beneath
                // it.
                ButtonArea(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    onLeftButtonClick = onLeftButtonClick,
                    onRightButtonClick = onRightButtonClick
                )
            }
        }
    }
}

/**
 * Header with 31dp side padding and 66dp top padding. It holds a 25dp row with a 20dp icon, a 7dp
 * gap and grey 12sp text, then a 28sp title and a centred 16sp subtitle, separated by 12dp and
 * 18dp gaps.
 */
@Composable
private fun TitleArea() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Column(
            modifier = Modifier
                .padding(start = 31.dp, top = 66.dp, end = 31.dp)
                .wrapContentWidth()
                .wrapContentHeight()
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 1.dp)
                    .height(25.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(2131231523),
                    contentDescription = "image description",
                    modifier = Modifier.size(20.dp),
                    contentScale = ContentScale.None
                )
                Spacer(modifier = Modifier.size(7.dp))
                // At the default font scale, the 25sp line height equals the row's 25dp height, so
                // the single caption line fills the row.
                Text(
                    text = stringResource(2131886221),
                    modifier = Modifier.wrapContentSize(),
                    style = TextStyle(
                        color = Color(0xFF999999),
                        fontSize = 12.sp,
                        fontFamily = Font(2131296282).toFontFamily(),
                        textAlign = TextAlign.Center,
                        lineHeight = 25.sp
                    )
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = stringResource(2131886820),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    brush = Brush.linearGradient(
                        colors = listOf(Color(0xFF1AD685), Color(0xFF1AD685)),
                        tileMode = TileMode.Clamp
                    ),
                    fontSize = 28.sp,
                    fontFamily = Font(2131296278).toFontFamily()
                )
            )

            Spacer(modifier = Modifier.height(18.dp))

            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(2131887291),
                    style = TextStyle(
                        color = Color(0xFF666666),
                        fontSize = 16.sp,
                        fontFamily = Font(2131296281).toFontFamily()
                    )
                )
            }
        }
    }
}

/**
 * Reads the counter that clearPermissionRequestCount raises, passing 0 as the fallback for a
 * missing key.
 */
fun getPermissionRequestCount(): Int {
    return PreferenceStore.getInstance().getInt(
        "notification_permission_new_style_request_count",
        0
    )
}
