/*
 * Shows a photo preview sheet with a square pager of gallery photos, a banner ad, an add button
 * and a thumbnail row, all indexed by the same dataList positions. The pager's current page drives
 * everything else. Tapping a thumbnail animates the pager, and a collector on the current page
 * scrolls the thumbnail row to match. The highlight border follows the same page on recomposition.
 * The add button encodes the current photo as a WebP file named by its MD5 hash, builds a pack
 * from that file, and then either starts adding the pack or reports it as already added.
 */
package album.pack.detail

import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import app.ad.viewmodel.AdViewModel
import core.AppContext
import app.dialog2.ProgressDialog2
import app.mine.ad.ComposeAdBanner
import app.sticker.StickerPackLoader
import app.sticker.cloud.PackProgressListener
import app.sticker2.PackBoxHelper
import app.sticker2.PackInstallChecker
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.ToastUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pager pages and thumbnails share dataList indices, so page n and thumbnail n show the same
 * photo. The caller owns both scroll states, so they outlive this composable's recompositions.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
@Composable
fun PhotoPreviewContent(
    dataList: List<GalleryPhotoData>,
    pagerState: PagerState,
    bannerAdViewModel: AdViewModel,
    rowListState: LazyListState,
    onBack: (() -> Unit)? = null,

    ) {
    val scope = rememberCoroutineScope()
    // 获取屏幕高度
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp
    // This is null when the host is not a FragmentActivity. It is passed on as is to the add
    // action.
    val context = LocalContext.current as? FragmentActivity
    // 监听页面的变化，控制 LazyRow 的滚动
    LaunchedEffect(pagerState) {
        // distinctUntilChanged stops repeated emissions of the same page. For example, a thumbnail
        // tap that animates to page 4 triggers exactly one row scroll to item 4. The effect
        // restarts only if a different PagerState is passed in.
        snapshotFlow { pagerState.currentPage }  // 监听当前页面
            .distinctUntilChanged()
            .collect { currentPage ->
                rowListState.animateScrollToItem(currentPage)  // 控制LazyRow滚动到当前页面
            }
    }
    // The sheet takes 90% of the available height and keeps its content above the navigation bar.
    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = 1.dp)
            .fillMaxHeight(0.9f)
            .navigationBarsPadding(),
    ) {
        // Column to hold Toolbar and the scrollable content

        Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter)
        ) {
            // 显示工具栏
            Toolbar(onBack = { onBack?.invoke() })

            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
            ) {
                // aspectRatio(1f) makes the pager as tall as it is wide. getOrNull below means a
                // pager page past the end of dataList loads a null model instead of throwing.
                Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f)) {
                    HorizontalPager(
                        state = pagerState
                    ) { index ->

                        GlideImage(
                            model = dataList.getOrNull(index)?.uri,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )

                    }
                }
                // The banner sits between the photo and the add button, inside the vertical
                // scroll, so it scrolls with the content.
                ComposeAdBanner(
                    pid = "spb1",
                    adViewModel = bannerAdViewModel,
                    skipLifecycle = false,
                    )

                // The click reads pagerState.currentPage at tap time. Mid-swipe, the photo that
                // gets added is whichever page the pager reports as current at that moment.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 15.dp, vertical = 10.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colorResource(2131099834))
                        .clickable {
                            // 当前页面或项被点击时的响应
                            addStickerToWhatsApp(dataList, pagerState, scope, context)
                        }
                ) {
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon6_1_1),
                            contentDescription = null,
                            modifier = Modifier.padding(end = 8.dp).width(18.dp).height(18.dp),
                            contentScale = ContentScale.Crop
                        )

                        androidx.compose.material3.Text(
                            text = "Add to WhatsApp",
                            style = TextStyle(
                                color = Color(0xFFFFFFFF),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(700),
                                textAlign = TextAlign.Center
                            )
                        )
                    }

                }

                // 可见的缩略图列表
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    state = rowListState,
                    contentPadding = PaddingValues(start = 8.dp, end = 8.dp),
                ) {
                    // Each cell is 100.dp with 4.dp padding, so the card inside is 92.dp square.
                    itemsIndexed(dataList) { index, item ->
                        Box(
                            modifier = Modifier
                                .size(100.dp)
                                .padding(4.dp)
                                .clickable {
                                    // 点击事件，滚动到对应的页
                                    scope.launch {
                                        // Only the pager is moved here. The resulting page change
                                        // then reaches the LaunchedEffect collector above, which
                                        // scrolls this row.
                                        pagerState.animateScrollToPage(index)
                                    }
                                }
                        ) {


                            // Reading currentPage during composition makes every visible item
                            // recompose when the page changes, which moves the highlight border.
                            StickerRowItem(
                                modifier = Modifier.fillMaxSize(),
                                uri = item.uri,
                                currentPage = pagerState.currentPage,
                                index = index
                            )

                        }
                    }
                }
            }

        }


    }
}

/**
 * Runs on the composition's coroutine scope. It shows a progress dialog, does the image work on
 * the IO dispatcher, and returns to the caller's dispatcher for the pack steps and toasts.
 */
private fun addStickerToWhatsApp(
    dataList: List<GalleryPhotoData>,
    pagerState: PagerState,
    scope: CoroutineScope,
    context: FragmentActivity?
) {
    // Nothing happens, not even the dialog, when the current page has no data. For example, page 3
    // of a 3-item list returns here.
    val item = dataList.getOrNull(pagerState.currentPage) ?: return

    scope.launch {
        ProgressDialog2.showProgress(context)
        // Any failure while loading, encoding or writing is swallowed by runCatching, which leaves
        // fileName null. The try block below then takes that null value.
        val fileName = withContext(Dispatchers.IO) {
            runCatching {
                // get() blocks until Glide finishes, which is why this runs on Dispatchers.IO.
                // centerCrop with submit(512, 512) yields a 512 by 512 bitmap.
                val bitmap = Glide.with(AppContext.get())
                    .asBitmap()
                    .load(item.uri)
                    .centerCrop()
                    .submit(512, 512)
                    .get()
                ByteArrayOutputStream().use { output ->
                    BitmapUtils.compressWebp(bitmap, output, 100f)
                    val bytes = output.toByteArray()
                    // Identical encoded bytes give the same hash, so adding the same photo twice
                    // writes to the same file, sticker_gallery_ plus 32 hex characters plus .webp
                    // in filesDir.
                    val md5 = md5Hex(bytes)
                    val tempFileName = "sticker_gallery_$md5"
                    val file = File(AppContext.get().filesDir, "$tempFileName.webp")
                    file.writeBytes(bytes)
                    file.name
                }
            }.getOrNull()
        }

        // Any Throwable from here on is caught and shows the failure toast. That includes the !!
        // on a null pack and errors from the install check or from starting the edit.
        try {
            ProgressDialog2.dismissDelayed(context, 5000)
            val stickerPack = PackBoxHelper.buildBoxPacks(fileName)!!

            // 已添加过的贴纸包只提示成功
            if (!PackInstallChecker.isPackAdded(
                    AppContext.get(),
                    stickerPack.identifier
                )
            ) {

                // This step is reached only when the install check says the pack identifier is not
                // yet added.
                StickerPackLoader.startEditPack(
                    context,
                    stickerPack,
                    object : PackProgressListener.LifecycleListener {
                        // Only onSuccess and onFailed report to the user. The other callbacks do
                        // nothing.
                        override fun onSuccess() {
                            ToastUtils.showShortToastById(
                                context!!,
                                R.string.Sticker_added_completed
                            )
                        }

                        override fun onStart() {

                        }

                        override fun onFailed(
                            errorCode: Int,
                            errorMessage: String
                        ) {
                            // The application context is used here, so this toast does not depend
                            // on the activity reference.
                            ToastUtils.showShortToastById(AppContext.get(), R.string.Sticker_add_failed)
                        }

                        override fun onComplete() {

                        }

                        override fun onCancel() {
                        }

                        override fun onProgressUpdate(
                            max: Long,
                            progress: Long
                        ) {

                        }
                    }
                )
            } else {
                // For a pack that is already added, the success toast is shown without calling
                // startEditPack again.
                ToastUtils.showShortToastById(context!!, R.string.Sticker_added_completed)
            }
        } catch (e: Throwable) {
            // This covers synchronous failures only. Failures reported later go through the
            // listener's onFailed.
            ToastUtils.showShortToastById(AppContext.get(), R.string.Sticker_add_failed)
        }
    }
}

/**
 * Draws one thumbnail and outlines it with four lines when its index equals the pager's current
 * page.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun StickerRowItem(
    modifier: Modifier = Modifier,
    uri: Uri,
    currentPage: Int,
    index: Int
) {
    // 边框线宽
    val strokeWidth = with(LocalDensity.current) { 6.dp.toPx() }

    // The card fills the padded cell handed in by the row.
    Card(
        modifier = modifier.fillMaxSize(),
        shape = RectangleShape,
    ) {
        // The border is drawn in drawWithContent rather than with a border modifier, so it paints
        // over the cropped image instead of taking layout space.
        GlideImage(
            model = uri,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .drawWithContent {

                    // The image is drawn first so the lines land on top of it.
                    drawContent() // 先绘制内容

                    // Each line is centered on an edge, so only about half of the stroke width
                    // falls inside the image bounds. For example, 6.dp at density 2.0 is 12px,
                    // with about 6px inside.
                    if (currentPage == index) {
                        // 设置选中项的框逻辑
                        val borderColor = Color(0xFF1AD685)

                        // 上边框
                        drawLine(
                            color = borderColor,
                            start = Offset(0f, 0f),
                            end = Offset(size.width, 0f),
                            strokeWidth = strokeWidth,
                        )

                        // 右边框
                        drawLine(
                            color = borderColor,
                            start = Offset(size.width, 0f),
                            end = Offset(size.width, size.width),
                            strokeWidth = strokeWidth,
                        )

                        // 左边框
                        drawLine(
                            color = borderColor,
                            start = Offset(0f, 0f),
                            end = Offset(0f, size.height),
                            strokeWidth = strokeWidth,
                        )

                        // 下边框
                        drawLine(
                            color = borderColor,
                            start = Offset(0f, size.height),
                            end = Offset(size.height, size.height),
                            strokeWidth = strokeWidth,
                        )
                    }
                },
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * A 40.dp grey strip with a centered title and a button anchored to the end.
 */
@Composable
private fun Toolbar(
    onBack: (() -> Unit)? = null,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF2F2F2))
            .height(40.dp)
        ,
    ) {
        Text(
            text = stringResource(R.string.Sticker_Place),
            modifier = Modifier.align(Alignment.Center),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // The click forwards to onBack only when a callback is given. From PhotoPreviewContent a
        // non-null lambda is always passed.
        Button(
            onClick = {
                onBack?.invoke()
            },
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {

        }
    }
}

/**
 * Formats each byte as two lowercase hex digits. A Byte is formatted unsigned, so 10 becomes 0a
 * and -1 becomes ff.
 */
@Throws(IOException::class)
private fun bytesToHex(bytes: ByteArray): String {
    return bytes.joinToString(separator = "") { String.format("%02x", it) }
}

/**
 * An MD5 digest is 16 bytes, so the result is always 32 hex characters. That hash is used as the
 * stable sticker file name.
 */
@Throws(IOException::class, NoSuchAlgorithmException::class)
private fun md5Hex(bytes: ByteArray): String {
    return bytesToHex(MessageDigest.getInstance("MD5").digest(bytes))
}
