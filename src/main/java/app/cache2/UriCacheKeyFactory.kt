/*
 * Builds cache keys from URIs, appending the resource configuration to android.resource URIs so
 * each configuration caches separately.
 */
package app.cache2

import android.net.Uri
import request.RequestOptions
import util.Utils

class UriCacheKeyFactory : CacheKeyFactory<Uri> {
    override fun buildKey(uri: Uri, host: RequestOptions): String {
        if (uri.scheme == "android.resource") {
            return "${uri}-${Utils.configurationKey(host.context.resources.configuration)}"
        }
        return uri.toString()
    }
}
