package app.state2

/**
 * Carries the sticker ids to exclude, together with the portal and type strings.
 */
data class StickerGroupSeeAllPayload(
    val excludedStickerIds: Set<String>,
    val portal: String,
    val type: String
)
