package image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * A sticker picture in a Compose page, loaded from its url, file path or Uri and fitted into the
 * given bounds. A null or blank source draws nothing.
 */
@Composable
fun StickerImage(uri: Any?, modifier: Modifier = Modifier) {
    if (uri == null || (uri is String && uri.isBlank())) return
    AsyncImage(
        model = uri,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}
