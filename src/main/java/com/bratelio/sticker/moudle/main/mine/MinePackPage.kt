/*
 * Builds a Compose screen that lists the user's sticker packs of one kind (created or downloaded),
 * with one online pack shown above them once it loads. MinePackPage reads the pack list and
 * refresh flag from a PackPageViewModel keyed by the pack kind. It loads the online pack once on
 * the IO dispatcher, logs an open event, and asks the view model to reload each time the lifecycle
 * owner resumes. The page is a Scaffold with Toolbar on top and a SwipeRefresh whose pull calls
 * refresh. An empty list shows PackBlankItem and no online pack; otherwise a LazyColumn shows
 * MineRalmeLorItem followed by one MinePackItem per pack, each with a row of up to four previews
 * sized from the available width.
 */
package com.bratelio.sticker.moudle.main.mine

import app.analytics2.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dratetia.personal.R
import com.bratelio.sticker.moudle.main.style.pack.StylePackCreatorActivity
import com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import image.StickerImage
import image.StickerUrlImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import membership.MembershipManager
import pack.PackUtils
import pack.StickerFiles
import resource.ResourceUris
import sticker.StickerTypeSets
import kotlin.math.min

/**
 * Draws a transparent top bar with no elevation, and only when showToolbar is true; when it is
 * false, nothing is emitted and the Scaffold gets an empty top slot.
 */
@Composable
private fun Toolbar(
    showToolbar: Boolean,
    isCreate: Boolean,
    type: PackType
) {
    // The cast yields null when the composition is not hosted directly by an Activity, and the
    // back tap then does nothing.
    val activity = LocalContext.current as? Activity
    // Picks the created-packs title when isCreate is true and the downloaded-packs title
    // otherwise.
    val titleText by rememberUpdatedState(
        if (isCreate) stringResource(R.string.mine_pack_created_item_title)
        else stringResource(R.string.mine_pack_download_item_title)
    )
    if (showToolbar) {
        TopAppBar(
            backgroundColor = Color.Transparent,
            elevation = 0.dp
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The clickable comes before the padding in the chain, so the tap area and the
                // unbounded ripple cover the 10dp padding around the icon and title as well.
                Row(
                    Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = rememberRipple(bounded = false)
                        ) {
                            activity?.finish()
                        }
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.thin_back),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Box(
                        Modifier
                            .width(7.dp)
                    )
                    Text(text = titleText, color = Color(0xFF_33_33_33), fontSize = 18.sp)
                }

            }

        }
    }
}

/**
 * Empty-state view centred across the full width: a grey illustration, a hint chosen by isCreate,
 * and a create button only for the created kind.
 */
@Composable
private fun PackBlankItem(modifier: Modifier = Modifier,
                          isCreate: Boolean = false,
                          onClick: (() -> Unit)? = null
) {
    Box(modifier.fillMaxWidth()) {
        Column(
            Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The tint recolours the illustration light grey whatever colours the drawable has.
            Image(painter = painterResource(R.drawable.ic_comment_blank), contentDescription = null, modifier = Modifier.width(146.dp), colorFilter = ColorFilter.tint(
                Color(
                    0xFF_EA_EA_EA
                )
            ))
            Box(Modifier.height(13.dp))
            Text(
                text = if (isCreate) stringResource(R.string.mine_create_pack_blank_hint) else stringResource(
                    R.string.mine_download_pack_blank_hint
                ), color = Color(0xFF_99_99_99), fontSize = 18.sp, textAlign = TextAlign.Center)
            Box(Modifier.height(10.dp))
            if (isCreate) {
                // The button forwards to onClick only when one was passed, so with a null onClick
                // a tap has no effect.
                Button(
                    onClick = {
                        onClick?.invoke()
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp), elevation = ButtonDefaults.elevation(defaultElevation = 0.dp), shape = RoundedCornerShape(50f), colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF_01_BD_63))
                ) {
                }
            }
        }

    }
}

/**
 * Row for one local pack: a circular avatar, the name, a line with publisher and sticker count,
 * then a preview strip of the first stickers or an add image when the pack is empty.
 */
@Composable
private fun MinePackItem(
    modifier: Modifier = Modifier,
    stickerPack: StickerPack
) {
    Box(
        modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 15.dp, vertical = 10.dp)
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or blank avatar falls back to a URI for the bundled default avatar
                // drawable, so StickerUrlImage always gets a string.
                val avatar = if (stickerPack.avatar.isNullOrBlank()) ResourceUris.drawableUri(R.drawable.default_avatar).toString()
                else stickerPack.avatar
                StickerUrlImage(
                    uri = avatar,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                )
                Box(modifier = Modifier.width(13.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = stickerPack.name ?: "", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis)
                    // A null publisher becomes an empty string, so the line still starts with the
                    // separating space, for example " 12 Stickers".
                    Text(text = (stickerPack.obtainPublisher() ?: "") + " " + PackUtils.stickerCount(stickerPack) + " Stickers", color = Color(0xFF_66_66_66), fontSize = 10.sp, overflow = TextOverflow.Ellipsis)
                }
            }
            Box(modifier = Modifier.height(5.dp))
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Three 16dp gaps take 48dp and the four previews share the rest, so a 360dp wide
                // box gives (360 - 48) / 4 = 78dp per preview.
                val w = (this.maxWidth - 48.dp) / 4
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // A pack with no stickers shows a single add image at preview size instead of
                    // an empty strip.
                    if (PackUtils.stickerCount(stickerPack) == 0) {
                        Image(
                            painter = painterResource(R.drawable.mine_pack_item_add),
                            contentDescription = null,
                            modifier = Modifier
                                .size(w),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // Takes at most the first four stickers; a pack with two stickers renders
                        // two previews.
                        for (i in 0 until min(stickerPack.stickers.size, 4)) {
                            val sticker = stickerPack.stickers[i]
                            // A sticker whose file is listed for the other pack kind gets no image
                            val imageUri = if (stickerPack.isAnimatedStickerPack && StickerTypeSets.staticStickers.contains(sticker.imageFileName)) {
                                null
                            } else if (!stickerPack.isAnimatedStickerPack && StickerTypeSets.animatedStickers.contains(sticker.imageFileName)) {
                                null
                            } else {
                                // Otherwise the preview URI is built from the pack identifier and
                                // the sticker's file name, while excluded stickers pass a null URI
                                // to StickerImage.
                                StickerFiles.stickerUri(stickerPack.identifier, sticker.imageFileName)
                            }
                            StickerImage(
                                uri = imageUri,
                                modifier = Modifier.size(w)
                            )
                            // Gaps follow only indexes 0 to 2, so with four previews the last one
                            // has no trailing gap and four previews plus three gaps fill the width
                            // exactly; with fewer stickers the last one is still followed by a
                            // gap.
                            if (i == 0 || i == 1 || i == 2) {
                                Box(modifier = Modifier.width(16.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Same row layout as MinePackItem but for an online pack: avatar and author name come from
 * authorInfo, and previews load remote thumbnails instead of local files.
 */
@Composable
private fun MineRalmeLorItem(
    modifier: Modifier = Modifier,
    stickerPack: OnlineStickerPack
) {
    Box(
        modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 15.dp, vertical = 10.dp)
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Falls back to the bundled default avatar URI when the author's avatar is null or
                // blank.
                val avatar = if (stickerPack.authorInfo.avartar.isNullOrBlank()) ResourceUris.drawableUri(R.drawable.default_avatar).toString()
                else stickerPack.authorInfo.avartar
                StickerUrlImage(
                    uri = avatar,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                )
                Box(modifier = Modifier.width(13.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = stickerPack.name ?: "", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis)
                    // A null author name becomes an empty string, and the count becomes empty when
                    // the sticker list is null.
                    Text(
                        text = (stickerPack.authorInfo.name ?: "") + " " + (stickerPack.stickers?.size ?: "") + " Stickers",
                        color = Color(0xFF_66_66_66), fontSize = 10.sp, overflow = TextOverflow.Ellipsis)
                }
            }
            Box(modifier = Modifier.height(5.dp))
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Uses the same width split as MinePackItem, so both kinds of rows line up in the
                // list.
                val w = (this.maxWidth - 48.dp) / 4
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // Shows up to four previews, each from the medium thumbnail URL; unlike
                    // MinePackItem there is no add image, so an empty sticker list leaves the
                    // strip blank.
                    for (i in 0 until min(stickerPack.stickers.size, 4)) {
                        val sticker = stickerPack.stickers[i]
                        StickerUrlImage(
                            uri = sticker.getThumbWithSize(
                                OnlineStickerPack.ThumbSize.MEDIUM.size
                            ),
                            modifier = Modifier.size(w)
                        )
                        if (i == 0 || i == 1 || i == 2) {
                            Box(modifier = Modifier.width(16.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The view model is requested with owner.key as its key, so each pack kind gets its own instance
 * built by PackPageViewModelFactory for that kind, and repeated compositions for the same kind
 * share it.
 */
@OptIn(ExperimentalPagerApi::class)
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun MinePackPage(
    pageIndex: Int,
    pagerState: PagerState,
    owner: PackType = PackType.DOWNLOAD,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    viewModel: PackPageViewModel = viewModel(
        key = owner.key,
        factory = PackPageViewModelFactory(owner)
    ),
    showToolbar: Boolean = true
) {
    val activity = LocalContext.current as? Activity

    // collectAsState recomposes the page whenever the view model emits a new list or refresh flag.
    val packs by viewModel.packs.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // Holds the online pack across recompositions; it stays null until the load finishes, and
    // while null no header item is added.
    var ralmeLor by remember {
        mutableStateOf<OnlineStickerPack?>(null)
    }
    val loadState = viewModel.loadState.collectAsState()
    //加载远端
    LaunchedEffect(key1 = Unit) {
        ralmeLor = withContext(Dispatchers.IO) {
            PackPageViewModel.root()
        }
    }

    // Logs the page-open event once per entry into the composition, tagged with the pack kind's
    // key.
    LaunchedEffect(key1 = Unit) {
        Analytics.log(
            "Mine",
            mapOf(
                "type" to owner.key
            ),
            "Pack",
            "Page",
            "Open"
        )
    }

    // Keying on lifecycleOwner registers a fresh observer when the owner changes, and onDispose
    // removes it so the observer does not outlive the page.
    DisposableEffect(key1 = lifecycleOwner) {
        // Adding an observer to an already resumed lifecycle delivers ON_RESUME right away, so
        // reload also runs when the page first appears, and again on every later resume.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.reload()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Non-members go to PackEditPageActivity with the source "Mine", while members open
    // StylePackCreatorActivity; both branches do nothing when there is no Activity.
    fun onClickCreate() {
        if (!MembershipManager.instance.isMember()) {
            activity?.let { PackEditPageActivity.start(it, "Mine") }
        } else {
            activity?.let { it.startActivity(Intent(it, StylePackCreatorActivity::class.java)) }
        }

    }
    val isCreate = owner == PackType.CREATE
    Scaffold(
        topBar = {
            Toolbar(showToolbar, isCreate, owner)
        }
    ) {
        // The refresh indicator follows the view model's isRefreshing flag, and a pull only calls
        // refresh, leaving the view model to clear the flag.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing),
            onRefresh = { viewModel.refresh() }
        ) {
            // When the local list is empty, the blank view replaces the whole list, including the
            // online pack header; only the created kind's blank view shows the create button,
            // which leads to onClickCreate.
            if (packs.isEmpty()) {
                //Blank
                PackBlankItem(
                    isCreate = isCreate,
                    onClick = ::onClickCreate
                )
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // The online pack, once loaded, is added as the first item, ahead of the local
                    // packs.
                    ralmeLor?.let { online ->
                        item {
                            MineRalmeLorItem(stickerPack = online)
                        }
                    }
                    // No key is passed, so items are tracked by position, and a reload that
                    // reorders packs reuses item state by index.
                    items(packs) { stickerPack ->
                        MinePackItem(stickerPack = stickerPack)
                    }
                }
            }
        }
    }
}
