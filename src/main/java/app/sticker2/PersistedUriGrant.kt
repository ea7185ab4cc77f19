/*
 * Holds a URI string with flags for read and write permission.
 */
package app.sticker2

data class PersistedUriGrant(
    val uriString: String,
    val isReadPermission: Boolean,
    val isWritePermission: Boolean
)
