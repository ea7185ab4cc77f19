/*
 * Holds see-all payloads under a string key until they are taken. takeGroup returns a payload and
 * removes it, so each one is handed out at most once. Every method is synchronized on the object
 * and ignores null or blank keys.
 */
package app.state2

object PendingSeeAllStore {
    private val pending = mutableMapOf<String, StickerGroupSeeAllPayload>()

    /** Stores the see-all payload for [targetKey]; blank sticker ids are dropped. */
    @JvmStatic
    @Synchronized
    fun putGroup(
        targetKey: String,
        stickerIds: Collection<String>,
        portal: String,
        type: String
    ) {
        if (targetKey.isBlank()) return
        // A second put for the same key replaces the earlier payload.
        pending[targetKey] = StickerGroupSeeAllPayload(
            excludedStickerIds = stickerIds.filter { it.isNotBlank() }.toSet(),
            portal = portal,
            type = type
        )
    }

    @JvmStatic
    @Synchronized
    fun takeGroup(groupTitle: String?): StickerGroupSeeAllPayload? {
        if (groupTitle.isNullOrBlank()) return null
        return pending.remove(groupTitle)
    }

    @JvmStatic
    @Synchronized
    fun removeGroup(groupTitle: String?) {
        if (groupTitle.isNullOrBlank()) return
        pending.remove(groupTitle)
    }
}
