/*
 * Immutable data for the bookmark share screen; only preview may be null.
 */
package app.bookmark

data class BookmarkShareUiState(
    val name: String,
    val count: Int,
    val userName: String,
    val shortId: String,
    val link: String,
    val preview: String?
)
