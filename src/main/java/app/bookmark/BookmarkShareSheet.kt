/*
 * Builds a modal bottom sheet for sharing a bookmark. BookmarkShareSheet wraps the screen content,
 * showing a spinner while its BookmarkShareUiState is null and ShareArea once the state arrives.
 * ShareArea draws the preview, title and sticker count, a row of five icon buttons and two copy
 * buttons, each wired to one of the private helpers below. Helpers log a Bookmark_Detail_Share
 * event through trackShareEvent with their own type tag, then hand off to a share helper, the
 * Facebook ShareDialog, a system send intent or the clipboard. The hand-off runs inside
 * runCatching, so any failure is dropped without reaching the UI.
 */
package app.bookmark

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Pair
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.facebook.FacebookSdk
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import com.bratelio.sticker.R
import windowinsets.insetsLocal
import com.facebook.share.widget.ShareDialog
import app.sticker2.ShareHelper
import app.sticker2.WhatsAppHelper
import app.analytics2.Analytics
import image.StickerImage

/**
 * The default sheetState starts hidden and is created inside this call, so only a caller that
 * passes its own state can show or hide the sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BookmarkShareSheet(
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden),
    state: BookmarkShareUiState?,
    content: @Composable () -> Unit
) {
    // content is the screen behind the sheet, and sheetContent is what slides up over it.
    ModalBottomSheetLayout(sheetState = sheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetContent = {
            Box(
                Modifier
                    .defaultMinSize(minHeight = 1.dp)
            ) {
                // A null state draws a fixed 300dp box with a centred spinner, so the sheet has a
                // height to open to before the data is ready.
                if (state == null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                    ) {
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    }
                } else {
                    ShareArea(
                        name = state.name,
                        count = state.count,
                        userName = state.userName,
                        shortId = state.shortId,
                        link = state.link,
                        preview = state.preview
                    )
                }
            }
        }) {
        content()
    }
}

@Composable
private fun ShareArea(
    modifier: Modifier = Modifier,
    name: String = "",
    count: Int = 0,
    userName: String = "",
    shortId: String = "",
    link: String = "",
    preview: String? = null
) {
    // The cast gives null when the composition's context is not an Activity. Each share helper
    // checks for that null itself instead of failing here.
    val activity = LocalContext.current as? Activity
    val clipboardManager = LocalClipboardManager.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(25.dp))
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = Color.White,
            elevation = 0.dp
        ) {
            StickerImage(
                uri = preview,
                modifier = Modifier
                    .size(90.dp)
            )
        }
        Spacer(modifier = Modifier.height(3.75.dp))
        Text(
            text = name,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333)
        )
        Spacer(modifier = Modifier.height(4.dp))
        // For example, userName "Ann" and count 12 give "Ann 12Stickers".
        Text(
            text = "$userName ${count}Stickers",
            fontSize = 12.5.sp,
            color = Color(0xFF333333)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 35.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // WhatsApp is given the link and shortId, not the preview image, unlike the Facebook
            // and Instagram buttons.
            ShareIconButton(iconRes = R.drawable.ic_share_whatsapp) {
                shareWhatsApp(
                    activity,
                    link,
                    shortId
                )
            }
            ShareIconButton(iconRes = R.drawable.ic_share_facebook) {
                shareFacebook(
                    activity,
                    preview,
                    link
                )
            }
            ShareIconButton(iconRes = 2131231775) {
                shareInstagramStory(activity, preview, link)
            }
            ShareIconButton(iconRes = R.drawable.ic_share_instagram) {
                shareInstagram(activity, preview)
            }
            ShareIconButton(iconRes = R.drawable.ic_share_more) {
                shareMore(activity, link)
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Puts the full link on the clipboard, while the outlined button below copies only
        // shortId.
        Button(
            onClick = { copyLink(clipboardManager, link) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 28.5.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF1AD685))
        ) {
            Text(
                "Copy Link",
                color = Color.White
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        OutlinedButton(
            onClick = { copyShortId(clipboardManager, shortId) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 28.5.dp),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, Color(0xFF1AD685)),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.White,
                contentColor = Color(0xFF1AD685)
            )
        ) {
            Text(
                "Code:$shortId",
                color = Color(0xFF1AD685),
                fontSize = 14.sp
            )
        }
        // The bottom inset from insetsLocal is in pixels and is converted to dp. For example, 48px
        // at density 2 gives 24dp, so the spacer below is 54dp.
        val navigationBarHeight = with(LocalDensity.current) {
            insetsLocal.current.insets().bottom().toDp()
        }
        Spacer(modifier = Modifier.height(30.dp + navigationBarHeight))
    }
}

@Composable
private fun RowScope.ShareIconButton(iconRes: Int, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 5.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false),
                onClick = onClick
            )
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            contentScale = ContentScale.FillWidth
        )
    }
}

/**
 * This has the same steps as copyLink, differing only in its event tag. The toast uses the
 * application context from AppContext, not the composable's context.
 */
private fun copyShortId(clipboardManager: ClipboardManager, text: String) {
    runCatching {
        trackShareEvent("shortId")
        clipboardManager.setText(AnnotatedString(text))
        ToastUtils.showShortToastById(AppContext.getContext(), R.string.copied)
    }
}

private fun copyLink(clipboardManager: ClipboardManager, text: String) {
    runCatching {
        trackShareEvent("link")
        clipboardManager.setText(AnnotatedString(text))
        ToastUtils.showShortToastById(AppContext.getContext(), R.string.copied)
    }
}

private fun shareInstagramStory(activity: Activity?, path: String?, text: String) {
    if (activity == null) return
    runCatching {
        trackShareEvent("insstory")
        // runCatching is inline, so this return leaves shareInstagramStory itself. When no cached
        // file exists for the preview URL, nothing is shared and no message is shown, though the
        // event is already logged.
        val file = ImageLoadUtils.getCachedFileByUrl(path) ?: return
        ShareHelper.sendInsStory(activity, file, text)
    }
}

/**
 * Unlike the story variant, only the cached image file is sent, with no link text.
 */
private fun shareInstagram(activity: Activity?, path: String?) {
    if (activity == null) return
    runCatching {
        trackShareEvent("ins")
        val file = ImageLoadUtils.getCachedFileByUrl(path) ?: return
        ShareHelper.sendIns(activity, file)
    }
}

/**
 * There is no activity check up front. With a null activity the event is still logged and the
 * intent built, but nothing is started.
 */
private fun shareMore(activity: Activity?, text: String) {
    runCatching {
        trackShareEvent("more")
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                AppContext.getContext().getString(R.string.share_subject)
            )
            // For example, a link L gives the text "Tap to download sticker collections" followed
            // by a newline and then L.
            putExtra(Intent.EXTRA_TEXT, "Tap to download sticker collections\n$text")
        }
        activity?.startActivity(shareIntent)
    }
}

private fun shareWhatsApp(activity: Activity?, link: String, text: String) {
    // The event is logged before the null check, so a tap with no Activity still counts, unlike
    // the other share helpers.
    trackShareEvent("wa")
    if (activity == null) return
    runCatching {
        // The activity only gates the call; the helper receives the application context, with
        // shortId attached under the key "sticker".
        WhatsAppHelper.shareWhatsAppLinkWithTracking(
            AppContext.getContext(),
            link,
            Pair("sticker", text)
        )
    }
}

private fun shareFacebook(activity: Activity?, path: String?, text: String) {
    if (activity == null) return
    trackShareEvent("fb")
    runCatching {
        // This returns from shareFacebook when the preview is not cached, after the event has
        // already been logged.
        val file = ImageLoadUtils.getCachedFileByUrl(path) ?: return
        // The SDK is initialised lazily on first use, so ShareDialog can run even if startup
        // skipped it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(AppContext.getContext())
        }
        // The whole cached file is decoded into a Bitmap in memory. A decode failure is only
        // caught if it throws, which runCatching absorbs.
        val sharePhoto = SharePhoto.Builder()
            .setBitmap(BitmapFactory.decodeFile(file.absolutePath))
            .setCaption("Tap to download sticker collections \n$text")
            .build()
        val sharePhotoContent = SharePhotoContent.Builder()
            .addPhoto(sharePhoto)
            .build()
        ShareDialog.show(activity, sharePhotoContent)
    }
}

/**
 * Each share path sends this same event name, told apart only by the single "type" parameter, such
 * as "wa", "fb", "ins", "insstory", "more", "link" or "shortId".
 */
private fun trackShareEvent(type: String) {
    Analytics.logEvent(
        "Bookmark_Detail_Share",
        hashMapOf(
            "type" to type
        )
    )
}
