/*
 * Routes a page string to a screen: sticker and pack pages go to the content opener, http-like
 * pages may go to an outside viewer, publish opens the mix-emoji maker, and every other page is
 * looked up in the PageRoutes table. navigate is the only public entry point, and the private
 * helpers classify the page and run each kind of launch. The caller's bundle is shared along the
 * way: navigate writes portal and page_id into it for sticker and pack pages, and passes it whole
 * as an extra for table routes.
 */
package navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.base.ContentOpener
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.StringUtils
import log.Logger2
import java.net.URI

abstract class DeepLinkRouter {
    companion object {

        /**
         * Every page that passes the http prefix check collapses to the single key "http", so http
         * and https links share one route entry; any other page is returned unchanged and serves
         * as its own route key.
         */
        private fun normalizeScheme(uri: String): String {
            return if (isHttpScheme(uri)) {
                "http"
            } else {
                uri
            }
        }

        private fun isStickerOrPack(uri: String): Boolean {
            return StringUtils.equalsText(uri, "sticker") || StringUtils.equalsText(uri, "pack")
        }

        private fun isHttpScheme(uri: String): Boolean {
            return StringUtils.startsWithText(uri, "http")
        }

        /**
         * The maker gets a list holding the bundle's image path, or an empty list when the bundle
         * has no image entry.
         */
        private fun openMixEmoji(context: Context, bundle: Bundle, from: String) {
            val imgPath = bundle.getString("image")
            val list = mutableListOf<String>()
            if (imgPath != null) {
                list.add(imgPath)
            }
            val process = ToolsMakerProcess.createDefaultProcess()
            process.reportFinish("MixEmoji")
            process.openProcess(
                context,
                list,
                ArrayList(),
                ArrayList(),
                "mixemoji",
                "MixEmoji")
        }

        /**
         * Reads back the portal and page_id that navigate stored; a page other than sticker or
         * pack opens nothing.
         */
        private fun openPortal(context: Context, page: String, bundle: Bundle?) {
            val portal = bundle?.getString("portal")
            val pageId = bundle?.getString("page_id")
            if (StringUtils.equalsText(page, "sticker")) {
                ContentOpener.openStickerDetail(
                    context,
                    pageId,
                    null,
                    null,
                    true,
                    portal,
                    null,
                    -1,
                    -1,
                    null,
                    null,
                )
            } else if (StringUtils.equalsText(page, "pack")) {
                ContentOpener.openPack(context, pageId, portal)
            }
        }

        private fun openExternalUrl(context: Context, url: String): Boolean {
            // A URL that URI.create rejects yields false, so navigate falls through to internal
            // routing instead of crashing.
            val uri = runCatching { URI.create(url) }.getOrNull() ?: return false

            val query = uri.query
            val intent = Intent()
            // Only links whose query carries outer_open get an ACTION_VIEW intent, whose data is
            // the full original URL string.
            if (StringUtils.containsAny(query, "outer_open")) {
                intent.apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(url)
                }
                context.startActivity(intent)
                return true
            }

            return false
        }

        fun navigate(
            context: Context,
            page: String,
            from: String?,
            bundle: Bundle,
            pageId: String?,
        ) {
            if (isStickerOrPack(page)) {
                bundle.putString("portal", from)
                bundle.putString("page_id", pageId)
                openPortal(context, page, bundle)
                return
            }

            val scheme = normalizeScheme(page)
            if (StringUtils.equalsText("http", scheme)) {
                val isOpenExternal = openExternalUrl(context, page)
                //如果不是外部打开，继续内部打开
                if (isOpenExternal) return
            }
            if (StringUtils.equalsText("publish", page)) {
                openMixEmoji(context, bundle, from ?: "")
                return
            }

            // For http pages the key is "http"; a page such as "settings" is looked up as itself,
            // and a missing entry only logs and opens nothing.
            val clazz = PageRoutes.getRoutes()[scheme]
            if (clazz == null) {
                Logger2.w("Route", "page route not found")
                return
            }

            val intent = Intent(context, clazz)
            // For http links the raw page extra holds the full URL, not the "http" key.
            intent.putExtra("page", page)
            intent.putExtra("page_id", pageId)
            intent.putExtra("bundle", bundle)
            intent.putExtra("portal", from)
            context.startActivity(intent)
        }
    }
}
