/*
 * Draws a rounded, bordered row of equal-width tabs with a translucent pill behind them that
 * slides according to two state flows. The pill's position comes from selectedIndex plus
 * indicatorFraction, so a caller can feed a pager's scroll progress into the fraction to move the
 * pill between cells. Text colour comes separately, from selectedTab. A tap launches a coroutine
 * that writes the tapped position to selectedIndex and then calls onTabSelected. Each title must
 * be one of four fixed strings; the branch it matches picks the string resource, and the Animated
 * branch also adds an icon.
 */
package app.feed

import com.bratelio.sticker.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Each state flow parameter defaults to a new MutableStateFlow built on every call, so a tap's
 * emitted value is seen on the next recomposition only if the caller passes flows it holds itself.
 * selectedIndex is both read and written here; selectedTab and indicatorFraction are only read.
 */
@Composable
fun SegmentTabRow(
    selectedIndex: MutableStateFlow<Int> = MutableStateFlow(0),
    selectedTab: MutableStateFlow<Int> = MutableStateFlow<Int>(0),
    indicatorFraction: MutableStateFlow<Float> = MutableStateFlow<Float>(0f),
    tabs: List<String> = listOf(
        "Template",
        "Gallery"
    ),
    onTabSelected: (index: Int) -> Unit = {},
) {
    // Wrapped in remember so the same Color instances are reused across recompositions; the
    // selected green is also used at low alpha for the pill.
    val unselectedTextColor = remember { Color(0xFF605D66) }
    val selectedTextColor = remember { Color(0xFF1AD685) }

    // Collected as Compose state, so any emit, from a tap here or from the caller, recomposes the
    // row and moves the pill.
    val currentIndex by selectedIndex.collectAsState()
    // Read as a fraction of one tab width added on top of currentIndex; it is not clamped, so
    // values outside 0 to 1 push the pill past the neighbouring cell.
    val currentFraction by indicatorFraction.collectAsState()

    // Scope tied to this composable's lifetime; click handlers need it because emit is a suspend
    // function and cannot be called from the plain onClick lambda.
    val coroutineScope = rememberCoroutineScope()

    // Drives only the text colour: a tap does not write this flow, so the highlighted label
    // changes only when the caller updates selectedTab.
    val currentTab by selectedTab.collectAsState()

    // BoxWithConstraints exposes maxWidth, which the pill needs to size and place itself in the
    // same units as the weighted cells below.
    BoxWithConstraints(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = Color(0xFFE2E2E2),
                shape = RoundedCornerShape(16.dp)
            )
            .fillMaxWidth()
            .height(48.dp)
    ) {
        // Each cell gets an equal share because every branch below uses weight(1f); for example,
        // 320dp wide with two tabs gives 160dp per tab.
        val tabWidth = maxWidth / tabs.count()

        // Continuing the example, index 0 with fraction 0.5 gives 0 + 80dp, so the pill sits
        // halfway between the two cells; index 1 with fraction 0 gives 160dp.
        val indicatorOffset = tabWidth * currentIndex + (tabWidth * currentFraction)

        // Sliding pill indicator
        Box(
            modifier = Modifier
                .size(
                    width = tabWidth,
                    height = 36.dp
                )
                .align(Alignment.CenterStart)
                .offset(x = indicatorOffset),
        ) {
            // The inner pill is 16dp narrower than its cell and centred, leaving 8dp on each side
            // to match the cells' horizontal padding: 144dp in the 160dp example.
            Box(
                modifier = Modifier
                    .width(tabWidth - 16.dp)
                    .height(36.dp)
                    .align(Alignment.Center)
                    .background(
                        color = Color(0x261AD685),
                        shape = RoundedCornerShape(12.dp)
                    )
            )
        }

        // Tabs
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start
        ) {
            // indexOf returns the first match, so with duplicate titles every copy reports the
            // first copy's position; a title matching none of the four branches draws nothing,
            // while tabWidth still counts it.
            tabs.forEach { title ->
                val index = tabs.indexOf(title)

                // Matching is on the literal title, while the label shown comes from a string
                // resource, so the displayed text can be localised without changing these keys.
                when (title) {
                    "Template" -> {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
                                // Click without ripple
                                .composed {
                                    // composed gives each cell its own composition scope, so the
                                    // remembered interaction source survives recompositions of
                                    // that cell.
                                    clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null
                                    ) {
                                        // The emit runs first and then the callback, inside the
                                        // same coroutine, so a callback that reads
                                        // selectedIndex.value already sees the tapped position.
                                        coroutineScope.launch {
                                            selectedIndex.emit(index)
                                            onTabSelected.invoke(index)
                                        }
                                    }
                                }
                        ) {
                            // Font size may shrink to as little as 1sp to fit the cell and is
                            // capped at 14sp; the colour comes from comparing selectedTab with
                            // this cell's index.
                            AutoResizeText(
                                stringResource(R.string.template),
                                FontSizeRange(1.sp, 14.sp),
                                Modifier.align(Alignment.Center),
                                if (currentTab == index) selectedTextColor else unselectedTextColor,
                                style = TextStyle(
                                    fontFamily = FontFamily(Font(R.font.inter_variable_font_opsz_wght)),
                                    textAlign = TextAlign.Center,
                                )
                            )
                        }
                    }

                    "Gallery" -> {
                        // Same layout and click handling as the Template cell; only the label
                        // resource differs.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
                                // Click without ripple
                                .composed {
                                    clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null
                                    ) {
                                        coroutineScope.launch {
                                            selectedIndex.emit(index)
                                            onTabSelected.invoke(index)
                                        }
                                    }
                                }
                        ) {
                            AutoResizeText(
                                stringResource(R.string.gallery),
                                FontSizeRange(1.sp, 14.sp),
                                Modifier.align(Alignment.Center),
                                if (currentTab == index) selectedTextColor else unselectedTextColor,
                                style = TextStyle(
                                    fontFamily = FontFamily(Font(R.font.inter_variable_font_opsz_wght)),
                                    textAlign = TextAlign.Center,
                                )
                            )
                        }
                    }

                    "Animated" -> {
                        // A Row rather than a Box, so the 16dp icon and the label sit side by side
                        // and are centred together within the weighted cell.
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
                                // Click without ripple
                                .composed {
                                    clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null
                                    ) {
                                        // As in the other cells, index is captured per title when
                                        // this lambda is created, so each cell emits its own
                                        // position.
                                        coroutineScope.launch {
                                            selectedIndex.emit(index)
                                            onTabSelected.invoke(index)
                                        }
                                    }
                                }
                        ) {
                            // contentDescription is null, so accessibility services announce only
                            // the label beside the icon.
                            Image(
                                painter = painterResource(id = R.drawable.ic_animated),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.CenterVertically)
                            )

                            // The 4dp start padding separates the label from the icon; the label
                            // still shrinks between 1sp and 14sp to fit the space that remains.
                            AutoResizeText(
                                stringResource(R.string.animated),
                                FontSizeRange(1.sp, 14.sp),
                                Modifier
                                    .padding(start = 4.dp)
                                    .align(Alignment.CenterVertically),
                                if (currentTab == index) selectedTextColor else unselectedTextColor,
                                style = TextStyle(
                                    fontFamily = FontFamily(Font(R.font.inter_variable_font_opsz_wght)),
                                    textAlign = TextAlign.Center,
                                )
                            )
                        }
                    }

                    "Emoji" -> {
                        // Same layout and click handling as the Template cell, using the emoji
                        // label resource.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
                                // Click without ripple
                                .composed {
                                    clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null
                                    ) {
                                        coroutineScope.launch {
                                            selectedIndex.emit(index)
                                            onTabSelected.invoke(index)
                                        }
                                    }
                                }
                        ) {
                            AutoResizeText(
                                stringResource(R.string.emoji),
                                FontSizeRange(1.sp, 14.sp),
                                Modifier.align(Alignment.Center),
                                if (currentTab == index) selectedTextColor else unselectedTextColor,
                                style = TextStyle(
                                    fontFamily = FontFamily(Font(R.font.inter_variable_font_opsz_wght)),
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
