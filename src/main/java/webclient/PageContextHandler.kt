package webclient

import android.content.Context
import android.os.Bundle
import android.util.Base64
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.utils.FileUtils
import navigation.DeepLinkRouter
import navigation.JsBridgeHandler
import org.json.JSONObject
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * "openPage" from a web page: {"page", "page_id", "portal", "data": {"image"}} opens that page of
 * the app through DeepLinkRouter ("publish" takes the made image to the save screen). An image sent
 * as a data: URL (the page's own canvas) is first stored as a local sticker file in filesDir.
 */
class PageContextHandler(context: Context?) : JsBridgeHandler("openPage", context) {
    override fun handleEvent(data: String?) {
        val ctx = context ?: return
        val json = try {
            JSONObject(data ?: return)
        } catch (e: Exception) {
            return
        }
        val page = json.optString("page").ifEmpty { return }
        val bundle = Bundle()
        val image = json.optJSONObject("data")?.optString("image")?.takeIf { it.isNotEmpty() }
        // The page's own picture is written (file + sticker records) off the main thread, then the page opens.
        MainScope().launch {
            image?.let { bundle.putString("image", if (it.startsWith("data:image")) withContext(Dispatchers.IO) { saveDataImage(it) } ?: return@launch else it) }
            DeepLinkRouter.navigate(ctx, page, json.optString("portal").ifEmpty { null }, bundle, json.optString("page_id").ifEmpty { null })
        }
    }

    /** data:image/webp;base64,... becomes "sticker_mixemoji_<uuid>.webp" in filesDir, registered as a local sticker. */
    private fun saveDataImage(dataUrl: String): String? {
        val bytes = try {
            Base64.decode(dataUrl.substringAfter(","), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val name = "sticker_mixemoji_" + UUID.randomUUID() + ".webp"
        if (!FileUtils.writeBytesToFile(name, bytes)) return null
        LocalStickerHelper.saveEmptyInfo(name)
        LocalStickerHelper.insertNewSticker(name)
        LocalStickerHelper.recordSticker(name, "mixemoji", null, null, null)
        return name
    }
}
