/*
 * Builds a local sticker pack from a list of online sticker ids. Each id resolves to a file named
 * after it in the app files folder: an existing file is reused, otherwise the file is copied from
 * the image cache or downloaded from the sticker's original URL. Every resolved file is counted as
 * animated or static. A pack is saved through StickerPackLoader only when all files are of one
 * kind and at least 3 stickers remain after padding. Any thrown error is logged and gives a null
 * result.
 */
package app.sticker2

import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import okio.buffer
import okio.sink
import java.io.File
import log.Logger2
import tenor.OnlineStickerApi

object BookmarkHelper {
    /**
     * Could be time consuming!
     */
    @JvmStatic
    fun createBookmarkPack(name: String, portal: String, ids: List<String>): StickerPack? {
        try {
            val targetFolder = AppContext.getContext().filesDir
            val stickers = arrayListOf<Sticker>()
            // first download all stickers
            val client = HttpApiHelper.buildClient().build()
            var animCount = 0
            var staticCount = 0
            for (id in ids) {
                val f = File(targetFolder, "$id.webp")
                // A file already named <id>.webp is reused as is, without fetching the sticker
                // info.
                if (!f.exists()) {
                    // An id is skipped when its info lookup returns null or its info has no
                    // original URL, so one bad id does not fail the whole pack.
                    val ts = OnlineStickerApi.loadStickerInfo(id, portal, 8000)
                        ?: continue

                    val animUrl = ts.original ?: continue

                    // 1. try to load from the image cache
                    val cached = ImageLoadUtils.getCachedFileByUrl(animUrl)
                    if (cached != null) {
                        // copyTo overwrites any file already there; if it throws, the outer catch
                        // ends the whole call with null instead of skipping just this id.
                        cached.copyTo(f, true)
                    } else {
                        // 2. if not cached, download it
                        val img = okhttp3.Request.Builder()
                            .url(animUrl)
                            .get().build()
                        // the id is used as the local file name
                        val call = client.newCall(img)
                        // The body is written to a .tmp name and renamed afterwards, so <id>.webp
                        // only appears once the body has been fully written.
                        val tmp = File(targetFolder, "$id.webp.tmp")
                        call.execute().use { response ->
                            if (response.isSuccessful) {
                                response.body?.let { body ->
                                    val source = body.source()
                                    tmp.sink().buffer().use { bufferedSink ->
                                        bufferedSink.writeAll(source)
                                    }
                                    tmp.renameTo(f)
                                }
                            }
                        }
                        // A failed response, a missing body or a failed rename leaves <id>.webp
                        // absent, so this id is dropped.
                        if (!f.exists()) {
                            continue
                        }
                    }
                }
                if (BitmapUtils.isAnimatedFile(f)) {
                    animCount++
                } else {
                    staticCount++
                }
                stickers.add(Sticker(f.name, listOf()).apply { size = f.length() })
            }
            // Example: two animated files and one static file give animCount 2 and staticCount 1,
            // so a toast is shown and no pack is made.
            if (animCount > 0 && staticCount > 0) {
                ToastUtils.showShortToast(
                    AppContext.getContext(),
                    "Can not mix anim and static stickers"
                )
                return null
            }
            // Padding gets the animation flag; if the list still holds fewer than 3 entries, no
            // pack is created.
            PackHelper.padWithEmptyStickers(stickers, animCount > 0)
            if (stickers.size < 3) {
                return null
            }
            // create bookmark pack
            val pack = PackHelper.createLocalPack(name, AppContext.getContext().resources.getString(
                R.string.team_name), animCount > 0)
            // Only the first 30 stickers go into the pack, so 35 resolved ids yield a 30-sticker
            // pack; the tray image comes from the first sticker's file.
            pack.stickers = stickers.take(30)
            pack.trayImageFile = LocalStickerHelper.convertWebpToPng(stickers.first().imageFileName)
            StickerPackLoader.updateStickerPack(AppContext.getContext(), pack)
            return pack
        } catch (e: Throwable) {
            Logger2.logException("BookmarkHelper", e)
            return null
        }
    }
}
