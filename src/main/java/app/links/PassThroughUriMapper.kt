package app.links

import android.net.Uri

// Returns the given uri unchanged.
object PassThroughUriMapper : UriMapper {
    /**
     * The context argument is ignored, and callers get back the same instance they passed.
     */
    override fun map(uri: Uri, context: Any?): Uri = uri
}
