/*
 * Draws the hint's Compose UI: a full-width background image 58 dp high with a row on top holding
 * the message and a close image. Each helper relies on its receiver scope, BoxScope for stacking
 * and RowScope for weight. The close button finishes the activity passed in, so the activity's
 * onDestroy cleanup runs as it does for any other dismissal.
 */
package com.bratelio.sticker.moudle.stickers.wa

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelio.sticker.R

/**
 * SAF提示内容组件
 */
@Composable
fun SAFHintContent(activity: SAFHintActivity) {
    // Box draws its children in order, so the background sits under the text row.
    // wrapContentHeight lets the taller child set the height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        HintBackground()
        HintContent(activity)
    }
}

/**
 * 提示背景
 */
@Composable
private fun BoxScope.HintBackground() {
    // FillBounds stretches the image to exactly the full width and 58 dp without keeping its
    // aspect ratio.
    Image(
        painter = painterResource(id = R.drawable.text_add_saf_icon),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
        ,
        contentScale = ContentScale.FillBounds,
    )
}

/**
 * 提示内容
 */
@Composable
private fun BoxScope.HintContent(activity: SAFHintActivity) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        HintText()
        // Inside Row the receiver is RowScope, so the labeled this@HintContent supplies the
        // BoxScope receiver that HintCloseButton needs.
        this@HintContent.HintCloseButton { activity.finish() }
    }
}

/**
 * 提示文本
 */
@Composable
private fun RowScope.HintText() {
    // weight(1f) gives the text all the width the close button leaves, which pushes the button to
    // the right end.
    Text(
        text = "Click to allow connection in media",
        modifier = Modifier
            .weight(1f)
            .wrapContentHeight()
            .padding(start = 5.dp, top = 10.dp),
        color = Color.Black,
        fontSize = 16.sp
    )
}

/**
 * 关闭按钮
 */
@Composable
private fun BoxScope.HintCloseButton(
    onCloseClick: () -> Unit
) {
    // Padding comes before clickable, so the padded area lies outside the tap target and only the
    // drawn image responds to taps.
    Image(
        painter = painterResource(id = R.drawable.text_help_detele_btnka),
        contentDescription = null,
        modifier = Modifier
            .padding(start = 5.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
            .clickable(onClick = onCloseClick)
    )
}
