/*
 * Publishes a local sticker image in a detached background coroutine. publishInBackground derives
 * an id from the URI, and doUpload prepares an optional share URL, a single tag and stored
 * template data before handing everything to StickerHelper.operateSticker. A non-null result
 * triggers the optional completion callback and a success analytics event; a null result is
 * dropped without notice.
 */
package peltarex

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.storage.PreferenceStore
import app.sticker.cloud.StickerHelper
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2

object StickerUploader {

    @Suppress("LongParameterList")
    fun publishSticker(
        imgUri: String,
        bgPath: String,
        isPublic: Boolean,
        portal: String,
        title: String?,
        desc: String?,
        tmplData: String?,
        tags: List<String>?,
        fromPortal: String
    ) {
        // Delegates with no completion callback, so callers get no signal of the outcome.
        publishInBackground(imgUri, bgPath, isPublic, portal, title, desc, tmplData, tags, fromPortal)
    }

    @Suppress("LongParameterList")
    fun publishInBackground(
        imgUri: String,
        bgPath: String,
        isPublic: Boolean,
        portal: String,
        title: String?,
        desc: String?,
        tmplData: String?,
        tags: List<String>?,
        fromPortal: String,
        onDone: (() -> Unit)? = null
    ) {
        // Every .webp occurrence is removed, so a.webp gives a; a URI without it is used unchanged
        // as the id.
        val imgId = imgUri.replace(".webp", "")
        // Each call creates a new scope that nothing else holds, so the upload outlives the caller
        // and cannot be cancelled from outside.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope.launch {
            val resultUrl = doUpload(imgUri, bgPath, imgId, null, isPublic, fromPortal, title, desc, tmplData, tags)
            resultUrl?.let {
                // onDone runs on an IO thread, not on the main thread.
                onDone?.invoke()
                Analytics.logEventWithParams("Sticker_Upload_Succ", AnalyticsParams.of(fromPortal))
            }
        }
    }

    @Suppress("LongParameterList")
    private suspend fun doUpload(
        imgUri: String,
        bgPath: String,
        imgId: String,
        extra: String?,
        isPublic: Boolean,
        fromPortal: String,
        title: String?,
        desc: String?,
        tmplData: String?,
        tags: List<String>?
    ): OnlineSticker? {
        return withContext(Dispatchers.IO) {
            // A share URL is created only when template data exists, with an empty second
            // argument.
            val shareUrl = tmplData?.let {
                StickerHelper.createShareUrl(bgPath, "", it, imgId)
            }

            // single tag
            if (tags != null && tags.size == 1) {
                // Lists of zero or several tags are not attached here.
                LocalStickerHelper.addTagsToSticker(imgUri, ArrayList(tags))
            }

            tmplData?.let {
                Logger2.d("PublishHelper", "tmpl data: $it")
                // The template data is stored under s_tmpl: followed by the id.
                PreferenceStore.getInstance().putString("s_tmpl:$imgId", it)
            }
            // extra is always null when called from publishInBackground, and the result of this
            // call is returned as the upload result.
            StickerHelper.operateSticker(imgUri, desc, imgId, extra, shareUrl, title, isPublic, "download", fromPortal)
        }
    }
}
