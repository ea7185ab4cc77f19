/*
 * Loads an image for an android.resource URI whose last path segment is a numeric resource id,
 * from this app or another installed package. fetch finds the owning Resources and takes a MIME
 * type from the resource's file name. XML resources become a Drawable, with vector drawables
 * rasterized to the requested size. Other resources are streamed as raw bytes, with their density,
 * into an ImageLoader source.
 */
package image.fetch

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import decode.DataSource
import decode.ImageLoader
import decode.ResourceKey
import engine.Engine
import imageutil.BitmapConverter
import imageutil.DrawableLoader
import imageutil.ImageUtils
import request.Options
import stream.SourceUtils

/**
 * A [Fetcher] that loads images from `android.resource://` URIs.
 */
class AndroidResourceFetcher(
    private val uri: Uri,
    private val options: Options
) : Fetcher {
    private fun Uri.throwInvalidUri(): Nothing = throw IllegalStateException("Invalid android.resource URI: $this")

    override suspend fun fetch(): FetchResult {
        // The authority names the package that owns the resource.
        val authority = uri.authority?.takeIf { it.isNotBlank() } ?: uri.throwInvalidUri()

        // Check for a resource ID.
        val resId = uri.pathSegments.lastOrNull()?.toIntOrNull() ?: uri.throwInvalidUri()

        // Prefer the request's `Context` if its package name matches `authority`.
        val context = options.context
        val resources = if (authority == context.packageName) {
            context.resources
        } else {
            // Throws PackageManager.NameNotFoundException if no installed package matches
            // authority.
            context.packageManager.getResourcesForApplication(authority)
        }

        // Resolve the resource's file path.
        val typedValue = TypedValue()
        resources.getValue(resId, typedValue, true)

        val str = typedValue.string
        // The slice keeps the leading slash, so res/drawable/icon.xml gives /icon.xml; only the
        // extension matters to the MIME lookup.
        val fileName = str.subSequence(str.lastIndexOf('/'), str.length).toString()
        val mimeType = ImageUtils.getMimeTypeFromUrl(MimeTypeMap.getSingleton(), fileName)

        if (mimeType == "text/xml") {
            // Load the drawable from the resources.
            var drawable: Drawable = if (authority == context.packageName) {
                DrawableLoader.getDrawableCompat(context, resId)
            } else {
                // A drawable from another package is inflated from that package's Resources rather
                // than from the request context's.
                DrawableLoader.getXmlDrawableCompat(context, resources, resId)
            }
            val isVectorDrawable = ImageUtils.isVectorDrawable(drawable)
            // Rasterize vector drawables.
            if (isVectorDrawable) {
                val bitmap = BitmapConverter.convertToBitmap(
                    drawable, options.width, options.height, options.scale, options.config
                )
                // isVectorDrawable is still passed on with the rasterized result.
                drawable = BitmapDrawable(context.resources, bitmap)
            }
            return DrawableResult(drawable, isVectorDrawable, DataSource.DISK)
        } else {
            val typedValue = TypedValue()
            // openRawResource fills this fresh TypedValue, and its density goes into the
            // ResourceKey along with authority and resId.
            val source = SourceUtils.buffer(SourceUtils.source(resources.openRawResource(resId, typedValue)))
            val density = typedValue.density
            val imageSource = ImageLoader.load(
                source,
                context,
                ResourceKey(authority, resId, density)
            )

            return ResultImage(
                imageSource,
                mimeType,
                DataSource.DISK
            )
        }
    }

    companion object

    class Factory : Fetcher.Factory {
        private fun Uri.isAndroidResource(): Boolean = scheme == ContentResolver.SCHEME_ANDROID_RESOURCE

        override fun create(data: Any, options: Options, imageLoader: Engine): Fetcher? {
            // data must be a Uri, since any other type fails the cast; URIs with other schemes
            // give null.
            val uri = data as Uri
            return if (uri.isAndroidResource()) {
                AndroidResourceFetcher(uri, options)
            } else {
                null
            }
        }
    }
}
