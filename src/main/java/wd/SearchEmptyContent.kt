package wd

import D0.Font
import D0.FontFamily

import E.Text

import L0.dp
import L0.sp

import X.Alignment

import androidx.compose.foundation.layout.i
import androidx.compose.foundation.layout.v
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bratelio.sticker.R

import d0.Color

import q.Image

import u.Arrangement
import u.Column
import u.Spacer

import v0.painterResource
import v0.stringResource

@Composable
fun SearchEmptyContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.b(),
        horizontalAlignment = Alignment.e()
    ) {
        // The image has no content description, so screen readers skip it and read the text below
        // instead.
        Image(
            painter = painterResource(R.drawable.search_empty),
            contentDescription = null,
            modifier = Modifier.v(),
        )
        // This spacer adds a fixed 20dp gap between the image and the message.
        Spacer(modifier = Modifier.i(20.dp))
        Text(
            text = stringResource(R.string.empty_content),
            color = Color(0xFF999999),
            fontSize = 14.sp,
            fontFamily = FontFamily(Font(R.font.raleway_regular))
        )
    }
}
