/*
 * Builds a horizontally scrolling bar of 48dp tool icons from the list that
 * config.resolveHeadersV2() returns, spacing them to fill the screen width. MakePackToolsBar
 * computes the gap once in a LaunchedEffect and keeps it in saveable state. It maps each tool's
 * name to an icon and a click handler, and each handler logs a "PackEdit_Tool_Btn" event before it
 * opens that tool through ToolsMakerProcess or SearchActivity. MakePackToolsBarItem draws one icon
 * and picks between a remote image, an asset image and a drawable.
 */
package melvomex

import app.analytics2.Analytics
import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.pack.connect.MakePackTools
import com.bratelio.sticker.moudle.maker.pack.connect.MakePackToolsConfig
import com.bratelio.sticker.moudle.search.SearchActivity

/**
 * Lays out the tools in the order resolveHeadersV2() returns them, and the gap between icons
 * depends on how many there are.
 */
@Composable
fun MakePackToolsBar(modifier: Modifier = Modifier, config: MakePackToolsConfig = MakePackToolsConfig()) {
    // This is null when the composition is not hosted in a FragmentActivity, and then every click
    // only logs its analytics event without opening anything.
    val mContext = LocalContext.current as? FragmentActivity
    val packs: List<MakePackTools> = config.resolveHeadersV2()
    // Float.MAX_VALUE marks that no gap has been computed yet, and the Row reads it as a request
    // for a fixed 25dp spacing.
    var width by rememberSaveable { mutableStateOf(Float.MAX_VALUE) }

    val configuration: Configuration = LocalConfiguration.current
    // With the Unit key this runs when the composable first enters composition. For example, three
    // tools on a 360dp screen give (360 - 144) / 4 = 54dp, and seven tools give (360 - 264) / 6 =
    // 16dp. A screen too narrow for the icons gives a negative gap.
    LaunchedEffect(Unit) {
        // Spread the 48dp icons evenly; beyond five tools keep the spacing of five and scroll
        width = if(packs.size <= 5) {
            (configuration.screenWidthDp - 48 * packs.size).toFloat() / (packs.size + 1)
        } else {
            (configuration.screenWidthDp - 264f) / (5 + 1)
        }
    }
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val scrollState = rememberScrollState()
        // horizontalScroll lets the Row grow wider than the screen, so tools beyond what fits can
        // be scrolled into view rather than squeezed together.
        Row(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.spacedBy(if(width== Float.MAX_VALUE) 25.dp else width.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This zero-width spacer counts as an item for spacedBy, so one gap is placed before
            // the first icon. That gives n + 1 gaps for n icons, which matches the divisor above.
            Spacer(modifier = Modifier.width(0.dp))
            packs.forEach {
                // The when has no else branch, so a tool whose name matches none of these strings
                // takes no space and cannot be tapped.
                when (it.name) {
                    "MixSticker" -> {
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "MixSticker"))
                                mContext?.let { context ->
                                    SearchActivity.launch(context, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_mixsticker
                        )
                    }

                    "NGallery" -> {
                        // Builds a fresh ToolsMakerProcess on every tap and shows its gallery
                        // through the activity's supportFragmentManager, passing the flags 4 and
                        // 512 exactly as written.
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "NGallery"))
                                mContext?.let { context ->
                                    ToolsMakerProcess.create()
                                        .addFlags(4)
                                        .addFlags(512)
                                        .showGallery(context.supportFragmentManager, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_all
                        )
                    }

                    "Mask" -> {
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "Mask"))
                                mContext?.let {
                                    ToolsMakerProcess.create().openMask(it, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_mask
                        )
                    }

                    "Meme" -> {
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "Meme"))
                                mContext?.let {
                                    ToolsMakerProcess.create().openMeme(it, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_meme
                        )
                    }

                    "Text" -> {
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "Text"))
                                mContext?.let {
                                    ToolsMakerProcess.create().openTextMaker(it, null, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_text
                        )
                    }

                    "Emotion" -> {
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "Emotion"))
                                mContext?.let {
                                    ToolsMakerProcess.create().openEmotion(it, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_emoji
                        )
                    }

                    "Obtenia" -> {
                        // This is the only entry that passes an imageUrl argument. That asset is
                        // used only when the tool's own imageUrl is null or empty.
                        MakePackToolsBarItem(it,
                            onClick = {
                                Analytics.logEvent("PackEdit_Tool_Btn", hashMapOf("portal" to "Obtenia"))
                                mContext?.let {
                                    ToolsMakerProcess.create().openObtenia(it, "Make")
                                }
                            }, icon = R.drawable.ic_make_pack_obtenia, imageUrl = "file:///android_asset/anim_text/obtenia_v2.webp"
                        )
                    }

                }
            }
            // Adds the closing gap after the last icon, which mirrors the leading spacer.
            Spacer(modifier = Modifier.width(0.dp))
        }
    }
}

/**
 * Each branch renders the image at 48dp with ContentScale.Crop, so every icon has the same
 * footprint whatever its source.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun MakePackToolsBarItem(pack: MakePackTools, onClick: (() -> Unit)? = null, icon: Int, imageUrl: String? = null) {
    // The Box takes the click, and a null onClick leaves it tappable with no effect.
    Box(modifier = Modifier
        .wrapContentSize()
        .clickable {
            onClick?.invoke()
        }, contentAlignment = Alignment.Center) {
        // The tool's own imageUrl is checked first, so a non-empty value there overrides both the
        // asset URL argument and the drawable.
        if (pack.imageUrl.isNullOrEmpty()) {
            if (imageUrl.isNullOrEmpty()) {
                // This is the fallback when neither URL is set, and it draws the drawable resource
                // directly.
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = "text",
                    modifier = Modifier
                        .size(48.dp, 48.dp),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Loads the caller-supplied URL through Glide with no loading or failure
                // placeholder, so the slot stays empty until the image loads or if loading fails.
                GlideImage(
                    model = imageUrl,
                    contentDescription = "image description",
                    modifier = Modifier
                        .size(48.dp, 48.dp),
                    contentScale = ContentScale.Crop
                )
            }
        } else {
            // Uses the drawable icon as both the loading and the failure placeholder, so a slow or
            // broken remote image still shows the tool's default icon.
            GlideImage(
                model = pack.imageUrl,
                contentDescription = "image description",
                modifier = Modifier
                    .size(48.dp, 48.dp),
                contentScale = ContentScale.Crop,
                loading = placeholder(icon),
                failure = placeholder(icon)
            )
        }
    }
}
