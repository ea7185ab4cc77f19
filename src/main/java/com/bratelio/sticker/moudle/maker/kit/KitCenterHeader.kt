/*
 * Draws the top of the maker kit screen: a "create" area with one or two large buttons, then a
 * horizontally scrolling strip of tool tiles. KitCenterHeaderCreate picks its layout from a remote
 * config switch. While its lifecycle owner is resumed, it also consumes a create request left in
 * PendingMakeAction. ToolsBar turns the config's header contents into tiles by name, and the click
 * handlers below log an analytics event, pass through the tools ad gate and open a maker screen
 * with the host activity. Tile "new" badges compare a config weight with a number saved in
 * PreferenceStore. The create-pack hint is read from a store key that
 * KitCenterHeader.setNewFlagState writes together with the state.
 */
package com.bratelio.sticker.moudle.maker.kit

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.toFontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.config2.ExperimentFlag
import app.config2.RemoteConfigLoader
import app.extensions.runIfResumed
import app.extensions.runIfStarted
import app.feed.AutoResizeText
import app.feed.FontSizeRange
import app.storage.PreferenceStore
import app.tools.ToolsAdMaker
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bratelio.avatar.ui.editor.AvatarEditorActivity
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.search.SearchActivity
import kotlinx.coroutines.launch
import log.Logger2

/**
 * Builds the create area and owns the pending-request observer. The fragment is needed for its
 * visibility check and its child fragment manager when a pending sticker request is started.
 */
@Composable
fun KitCenterHeaderCreate(
    modifier: Modifier = Modifier,
    fragment: Fragment,
    config: KitCenterContentConfig
) {
    val context = LocalContext.current
    // Null when the context is not a FragmentActivity; every action below takes the activity as
    // nullable and handles that case itself.
    val activity = context as? FragmentActivity
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the create-pack hint across configuration changes, so the store is
    // read only on first composition; a missing store gives false.
    val showNewHint = rememberSaveable {
        mutableStateOf(
            PreferenceStore.getInstance()?.getBoolean("key_make_create_pack_show_new") ?: false
        )
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and the old one is
    // removed in onDispose rather than left firing twice.
    DisposableEffect(lifecycleOwner) {
        // Consumes a pending create-sticker request once the screen is resumed
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    val request = PendingMakeAction.action
                    if (request != null) {
                        // The request is cleared before anything else, so it is acted on at most
                        // once; when the fragment is not visible, it is dropped without starting.
                        PendingMakeAction.action = null
                        Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "CreateSticker"))
                        if (fragment.isVisible) {
                            val process = ToolsMakerProcess.CREATOR.create().withFlags(128)
                            // A request without a portal is started under "Make", the same portal
                            // the tile handlers use.
                            process.startCreate(fragment.childFragmentManager, request.portal ?: "Make")
                        }
                    }
                }
                // Clearing on ON_CREATE drops any request left over from before this lifecycle was
                // created, so only one set afterwards reaches ON_RESUME.
                Lifecycle.Event.ON_CREATE -> PendingMakeAction.action = null
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // With the switch on, a two-button row (sticker and pack) is shown; otherwise a single
        // full-width sticker banner is shown.
        if (RemoteConfigLoader.getInstance().isMainMakeCreatePack) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(105.dp)
                .wrapContentSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The two weights split the row width proportionally: 186 of 312 parts, about 60%,
                // go to the sticker button and 126 parts, about 40%, to the pack button.
                Box(
                    modifier = Modifier
                        .weight(186f)
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(horizontal = 7.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .clickable {
                            // The action object is built and invoked inside a coroutine from the
                            // remembered scope, which Compose cancels when this header leaves the
                            // composition.
                            scope.launch {
                                CreateStickerSuspendAction(activity)()
                            }
                        }
                ) {
                    Image(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(id = R.drawable.create_btn_new_1),
                        contentScale = ContentScale.Crop,
                        contentDescription = null
                    )
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(modifier = Modifier.height(20.dp))
                        Image(
                            modifier = Modifier.size(32.dp),
                            painter = painterResource(id = R.drawable.create_btn_plus_new),
                            contentDescription = "plus"
                        )
                        // Text shrinks between 18sp and 1sp so the label stays on one line inside
                        // the padded area.
                        AutoResizeText(
                            text = stringResource(id = R.string.maker_create_sticker),
                            fontSizeRange = FontSizeRange(1.sp, 18.sp),
                            modifier = Modifier.padding(start = 15.dp, top = 8.dp, end = 15.dp, bottom = 20.dp),
                            color = Color.White,
                            fontFamily = Font(R.font.fredoka_medium).toFontFamily(),
                            maxLines = 1
                        )
                    }
                    // Overlay row drawn above the centered column; its padding places the
                    // decoration at a fixed offset from the top center of the button.
                    Row(
                        modifier = Modifier
                            .wrapContentSize()
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Image(
                            modifier = Modifier.padding(start = 78.dp, top = 13.42.dp),
                            painter = painterResource(id = R.drawable.create_btn_deco),
                            contentDescription = ""
                        )
                    }
                }
                // Outlined pack button; its border uses the same three-stop gradient as its label
                // text.
                Box(
                    modifier = Modifier
                        .weight(126f)
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(horizontal = 8.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .border(
                            1.5.dp,
                            Brush.linearGradient(
                                listOf(
                                    Color(0xFF00D7FF),
                                    Color(0xFF0BD79C),
                                    Color(0xFF18D685)
                                ),
                                start = Offset(0f, 0f)
                            ),
                            RoundedCornerShape(18.dp)
                        )
                        .clickable {

                            scope.launch {
                                // The saveable hint state is handed to the action, so the action
                                // can change what this header shows.
                                CreatePackSuspendAction(activity, showNewHint)()
                            }
                        }
                ) {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(modifier = Modifier.height(20.dp))
                        Image(
                            modifier = Modifier.size(32.dp),
                            painter = painterResource(id = R.drawable.create_btn_addpack_new),
                            contentDescription = "plus"
                        )
                        AutoResizeText(
                            text = stringResource(id = R.string.maker_create_pack),
                            fontSizeRange = FontSizeRange(1.sp, 18.sp),
                            modifier = Modifier.padding(start = 15.dp, top = 8.dp, end = 15.dp, bottom = 20.dp),
                            fontFamily = Font(R.font.comic_neue_light).toFontFamily(),
                            maxLines = 1,
                            style = TextStyle(
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0xFF00D7FF),
                                        Color(0xFF0BD79C),
                                        Color(0xFF18D685)
                                    ),
                                    start = Offset(0f, 0f)
                                )
                            )
                        )
                    }
                    if (!showNewHint.value) {
                        Row(
                            modifier = Modifier
                                .wrapContentSize()
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center
                        ) {
                        }
                    }
                }
            }
        } else {
            // Single banner used when the switch is off; it uses a different background drawable
            // and the direct action instead of the suspend one.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(105.dp)
                    .aspectRatio(3.1238096f)
                    .padding(horizontal = 7.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .clickable {
                        scope.launch {
                            CreateStickerDirectAction(activity)()
                        }
                    }
            ) {
                Image(
                    modifier = Modifier.fillMaxSize(),
                    painter = painterResource(id = R.drawable.create_btn_new),
                    contentScale = ContentScale.Crop,
                    contentDescription = null
                )
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(modifier = Modifier.height(20.dp))
                    Image(
                        modifier = Modifier.size(32.dp),
                        painter = painterResource(id = R.drawable.create_btn_plus_new),
                        contentDescription = "plus"
                    )
                    AutoResizeText(
                        text = stringResource(id = R.string.maker_create_sticker),
                        fontSizeRange = FontSizeRange(1.sp, 18.sp),
                        modifier = Modifier.padding(start = 15.dp, top = 8.dp, end = 15.dp, bottom = 20.dp),
                        color = Color.White,
                        fontFamily = Font(R.font.fredoka_medium).toFontFamily(),
                        maxLines = 1
                    )
                }
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Image(
                        modifier = Modifier.padding(start = 78.dp, top = 13.42.dp),
                        painter = painterResource(id = R.drawable.create_btn_deco),
                        contentDescription = ""
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(28.dp))
    }
}

/**
 * Wraps the tool strip with fixed top and bottom spacing.
 */
@Composable
fun KitCenterHeaderTool(
    modifier: Modifier = Modifier,
    kitCenterContentConfig: KitCenterContentConfig) {
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        ToolsBar(kitCenterContentConfig = kitCenterContentConfig)
        Spacer(modifier = Modifier.height(28.dp))
    }
}

@Composable
fun ToolsBar(
    modifier: Modifier = Modifier,
    kitCenterContentConfig: KitCenterContentConfig) {
    // Header contents are read on each recomposition; their order is the order of the tiles.
    val items = kitCenterContentConfig.getHeaderContents()
    val context = LocalContext.current
    val activity = context as? FragmentActivity
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Each tile width is the row width minus three 13dp gaps, divided by 4.3, so about four
        // tiles fit with a fifth partly visible as a scroll cue. Example: 360dp gives (360 - 39) /
        // 4.3 ≈ 74.7dp.
        val avgSize = (maxWidth - 13.dp * 3) / 4.3f
        Row(modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Spacer(modifier = Modifier.width(2.dp))
            items.forEach {
                // Matching is on the content name; a name with no branch here renders no tile. The
                // shown label can differ from the key, as "Meme" shows "MEME".
                when(it.name) {
                    "Text" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                onTextClick(activity)
                            },
                            name = "Text",
                            iconRes = R.drawable.tool_btn_shadow_textstyle,
                            iconBgRes = R.drawable.tool_icon_bg_textstyle,
                        )
                    }
                    "Meme" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                onMemeClick(activity)
                            },
                            name = "MEME",
                            iconRes = R.drawable.tool_btn_shadow_meme,
                            iconBgRes = R.drawable.tool_icon_bg_meme,
                        )
                    }
                    "Mask" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                onMaskClick(activity)
                            },
                            name = "Mask",
                            iconRes = R.drawable.tool_btn_shadow_mask,
                            iconBgRes = R.drawable.tool_icon_bg_mask,
                        )
                    }
                    "MixSticker" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                onMixStickerClick(activity)
                            },
                            name = "Mix Sticker",
                            iconRes = R.drawable.tool_btn_shadow_mixsticker,
                            iconBgRes = R.drawable.tool_icon_bg_mixsticker,
                        )
                    }
                    "Obtenia" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                onObteniaClick(activity)
                            },
                            name = "Obtenia",
                            iconRes = R.drawable.tool_btn_shadow_obtenia,
                            iconBgRes = R.drawable.tool_icon_bg_obtenia,
                            imageUrl = "file:///android_asset/anim_text/obtenia_v2.webp"
                        )
                    }
                    "Emotion" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                registerEmotionEntrance(activity)
                            },
                            name = if (ExperimentFlag.MAKER_EMOTION_ENTRACE.isDefaultValue) "Emotion" else "MixEmoji",
                            iconRes = R.drawable.tool_btn_shadow_emotion,
                            iconBgRes = R.drawable.tool_icon_bg_emotion,
                        )
                    }
                    "Emoji" -> {
                        CreateCenterHeaderItems(
                            config = kitCenterContentConfig,
                            content = it,
                            modifier = Modifier,
                            size = avgSize,
                            onClick = {
                                onEmojiClick(activity)
                            },
                            name = "Emoji",
                            iconRes = R.drawable.tool_btn_shadow_emoji,
                            iconBgRes = R.drawable.tool_icon_bg_emotion,
                            imageUrl = "file:///android_asset/editor_emoji/icon_tool_v2_emoji.webp"
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(7.dp))
        }
    }
}

/**
 * Each handler logs its click before the ad gate runs, so the event is recorded even when no
 * activity is available to open.
 */
private fun onTextClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "Text"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        // A null activity makes the gated block a no-op after any ad has been handled.
        activity?.let {
            ToolsMakerProcess.CREATOR.create().openText(it, null, "Make")
        }
    }
}

private fun onMixStickerClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "MixSticker"))
    // Here the null check sits outside the ad gate, so with no activity neither the gate nor the
    // search screen runs.
    activity?.let {
        ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
            SearchActivity.Companion.launch(it, "Make")
        }
    }
}

private fun onMemeClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "Meme"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        activity?.let {
            ToolsMakerProcess.CREATOR.create().openMeme(it, "Make")
        }
    }
}

private fun onMaskClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "Mask"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        activity?.let {
            ToolsMakerProcess.CREATOR.create().openMask(it, "Make")
        }
    }
}

/**
 * Hands both possible targets to the experiment flag; which of them runs, if either, is decided by
 * the flag's runIfStarted and runIfResumed.
 */
private fun registerEmotionEntrance(activity: FragmentActivity?) {
    ExperimentFlag.MAKER_EMOTION_ENTRACE.runIfStarted {
        onEmotionClick(activity)
    }
    ExperimentFlag.MAKER_EMOTION_ENTRACE.runIfResumed {
        onMixEmojiClick(activity)
    }
}

private fun onEmotionClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "Emotion"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        activity?.let {
            ToolsMakerProcess.CREATOR.create().openEmotion(it, "Make")
        }
    }
}

private fun onMixEmojiClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "MixEmoji"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        activity?.let {
            ToolsMakerProcess.CREATOR.create().openMixEmoji(it, "Make")
        }
    }
}

private fun onEmojiClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "Emoji"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        activity?.let {
            // The extra Tool_Open event is logged only when an activity is present, just before
            // the emoji editor is launched with the kits from EmojiListFragment.
            Analytics.logEventParams("Tool_Open", AnalyticsParams.of("Emoji"))
            AvatarEditorActivity.LAUNCHER.startEmojiMaker(it, EmojiListFragment.provideKits(), "Header")
        }
    }
}

private fun onObteniaClick(activity: FragmentActivity?) {
    Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "Obtenia"))
    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
        activity?.let {
            ToolsMakerProcess.CREATOR.create().openObtenia(it, "Make")
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun CreateCenterHeaderItems(
    config: KitCenterContentConfig,
    content: KitCenterContent,
    modifier: Modifier,
    size: Dp,
    onClick: () -> Unit,
    name: String,
    iconRes: Int,
    iconBgRes: Int,
    imageUrl: String? = null,
) {
    // The badge shows while the config weight for this tile is above the number saved for it.
    // Example: weight 2 and nothing saved reads as 1, 2 > 1, so the badge shows. After a click
    // saves 2, 2 > 2 is false until the weight is raised.
    val showNewHint = remember {
        mutableStateOf(
            run {
                val count = KitCenterContentConfig.getTabWeight(content.name)
                // The key is built from the content object's string form, not its name. A missing
                // key reads as 1, and an unavailable store reads as 0.
                val hasClicked = PreferenceStore.getInstance()?.getInt("header_new_hint_by_$content", 1) ?: 0
                count > hasClicked
            }
        )
    }
    // Height is a fixed multiple of the width; for the 74.7dp example tile, about 95.4dp.
    Box(
        modifier = modifier
            .width(size)
            .height(1.2777778f * size)
            .border(1.dp, Color(0xFFE2E2E2), RoundedCornerShape(18.dp))
            .clip(RoundedCornerShape(18.dp))
            .clickable {
                // Click handling goes through onCreateItemClick, so the badge is cleared and saved
                // before the tool's own handler does anything.
                onCreateItemClick(showNewHint, onClick = onClick, content = content)
                // 跳转tools
            }
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.size(44.dp, 44.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The shadow background comes from the content's URL when present, with the
                    // local drawable as the loading and failure placeholder; otherwise the
                    // drawable alone is drawn.
                    if(TextUtils.isEmpty(content.imageShadowUrl)) {
                        Image(
                            modifier = Modifier.fillMaxSize().align(Alignment.Center),
                            painter = painterResource(id = iconBgRes),
                            contentScale = ContentScale.Crop,
                            contentDescription = "bg shadow"
                        )
                    } else {
                        GlideImage(
                            modifier = Modifier.fillMaxSize().align(Alignment.Center),
                            model = content.imageShadowUrl,
                            contentScale = ContentScale.Crop,
                            contentDescription = "bg shadow",
                            loading = placeholder(iconBgRes),
                            failure = placeholder(iconBgRes)
                        )
                    }
                    // Icon precedence: the content's own image URL first, then the caller's
                    // imageUrl, then the local icon resource, which is also the placeholder for
                    // either URL.
                    if(TextUtils.isEmpty(content.imageUrl)) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            Image(
                                modifier = Modifier.size(30.dp, 30.dp),
                                painter = painterResource(id = iconRes),
                                contentScale = ContentScale.Crop,
                                contentDescription = "image description"
                            )
                        } else {
                            GlideImage(
                                modifier = Modifier.size(30.dp, 30.dp),
                                model = imageUrl,
                                contentScale = ContentScale.Crop,
                                contentDescription = "image description",
                                loading = placeholder(iconRes),
                                failure = placeholder(iconRes)
                            )
                        }
                    }  else {
                        GlideImage(
                            modifier = Modifier.size(30.dp, 30.dp),
                            model = content.imageUrl,
                            contentScale = ContentScale.Crop,
                            contentDescription = "image description",
                            loading = placeholder(iconRes),
                            failure = placeholder(iconRes)
                        )
                    }

                }
                Text(
                    text = name,
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontFamily = FontFamily(listOf(Font(R.font.comic_neue_light)))
                )
                Spacer(modifier = Modifier.height(7.dp))
            }
        }
        // The badge is placed after the content box, so it is drawn over the top-end corner of the
        // tile.
        CreateCenterHeaderItemsNew(content.name, showNewHint,
            Modifier.align(Alignment.TopEnd).padding(top = 21.dp, end = 8.dp)
        )
    }
}

@Composable
private fun CreateCenterHeaderItemsNew(
    name: String,
    showNewHint: MutableState<Boolean>,
    modifier: Modifier,
) {
    // Logs the name and badge state on each composition of the badge.
    Logger2.d("KitCenterHeader", "createCenterHeaderItemsNew -> $name : ${showNewHint.value}")
    if(showNewHint.value) {
        Image(
            modifier = modifier.size(27.dp, 12.dp),
            painter = painterResource(id = R.drawable.imgkit_text_newflag),
            contentDescription = "New Icon"
        )
    }
}

private fun onCreateItemClick(
    showNewHint: MutableState<Boolean>,
    onClick: () -> Unit,
    content: KitCenterContent
) {
    // The badge state is cleared first so the tile redraws without it, then the tool handler runs,
    // then the current weight is saved under the same key used when the state was first computed.
    showNewHint.value = false
    onClick()
    PreferenceStore.getInstance()
        ?.putInt("header_new_hint_by_$content", KitCenterContentConfig.getTabWeight(content.name))
}

/**
 * Holds the setter that writes the create-pack hint to both the on-screen state and the store.
 */
object KitCenterHeader {

    /** Sets the create-pack hint state shown in the header and keeps it in the store. */
    fun setNewFlagState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
        // Same key that KitCenterHeaderCreate reads on first composition, so the stored value
        // becomes the starting state next time.
        PreferenceStore.getInstance()?.put("key_make_create_pack_show_new", value)
    }
}
