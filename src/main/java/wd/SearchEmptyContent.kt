/*
 * Composable for an empty search result: a centred column holding an illustration, a 20 dp gap and
 * a grey caption taken from string resources.
 */
package wd

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

import androidx.compose.material.Text

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.ui.Alignment

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bratelio.sticker.R

import androidx.compose.ui.graphics.Color

import androidx.compose.foundation.Image

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer

import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * The caller's modifier goes to the column, so its size and position come from the call site.
 */
@Composable
fun SearchEmptyContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription marks the image as decorative for accessibility services.
        Image(
            painter = painterResource(R.drawable.search_empty),
            contentDescription = null,
            modifier = Modifier.wrapContentSize(),
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Color takes ARGB, so the leading FF makes the grey opaque. The sp size follows the
        // user's font scale, and the font comes from the raleway_regular resource.
        Text(
            text = stringResource(R.string.empty_content),
            color = Color(0xFF999999),
            fontSize = 14.sp,
            fontFamily = FontFamily(Font(R.font.raleway_regular))
        )
    }
}
