/*
 * Holds fixed composable lambdas for the album pack detail screen: an empty text, a back-arrow
 * icon, and three lazy-list item bodies. The last three take a LazyItemScope receiver, so they are
 * passed as item content to a lazy list. Each is a property of a singleton object, so it is
 * created once and every caller shares the same instance.
 */
package album.pack.detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

object AlbumPackDetailComposables {

    /**
     * Draws a Text with empty content, filling a slot that needs a composable without showing any
     * characters.
     */
    val albumPackLambda1: @Composable (() -> Unit) = {
        Text(text = "")
    }

    /**
     * The icon has a null content description, so accessibility services do not announce it.
     */
    val albumPackLambda2: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = null
        )
    }

    /**
     * Gap item that is 32dp tall and spans the full list width.
     */
    val albumPackLambda3: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier
            .height(32.dp)
            .fillMaxWidth())
    }

    /**
     * Section heading whose string and font both come from resources looked up by numeric id. It
     * is drawn bold at 14sp in ARGB color 0xFF333333, inset 20dp from the start, with 30dp above
     * and 10dp below.
     */
    val albumPackLambda4: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(id = 2131888041),
            modifier = Modifier
                .padding(
                    start = 20.dp,
                    top = 30.dp,
                    bottom = 10.dp
                ),
            style = TextStyle(
                color = Color(0xFF333333),
                fontSize = 14.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                fontFamily = FontFamily(
                    Font(
                        2131296275
                    )
                )
            )
        )
    }

    /**
     * Trailing gap item that is 120dp tall and full width.
     */
    val albumPackLambda5: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier
            .fillMaxWidth()
            .height(120.dp))
    }
}
