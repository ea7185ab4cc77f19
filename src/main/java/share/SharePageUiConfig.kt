/*
 * Immutable share-page display settings: two titles plus copy and short-id visibility flags.
 */
package share

data class SharePageUiConfig(
    val pageTitle: String,
    val showCopy: Boolean,
    val showShortId: Boolean,
    val loadingTitle: String,
)
