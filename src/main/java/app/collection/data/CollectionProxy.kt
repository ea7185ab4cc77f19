/*
 * Defines the operations a host supplies for local and online sticker storage, with a companion
 * that forwards each call to the one registered implementation. setImpl must run first; until then
 * every forwarding call does nothing and getLocalStickerCount returns 0.
 */
package app.collection.data

interface CollectionProxy {

    companion object {
        /**
         * The single shared implementation; each setImpl call replaces the previous one.
         */
        private var impl: CollectionProxy? = null

        fun setImpl(impl: CollectionProxy) {
            CollectionProxy.impl = impl
        }

        fun getLocalStickerCount(): Int = impl?.getStickerCount() ?: 0

        fun addStickerLocally(sticker: StickerItem) {
            impl?.addSticker(sticker)
        }

        fun removeStickersOnline(
            onlineId: String,
            stickerIds: List<String>,
            callback: ((Boolean) -> Unit)?
        ) {
            // With no implementation set, the callback is never invoked, so a caller waiting on it
            // gets no answer.
            impl?.removeStickers(onlineId, stickerIds, callback)
        }

        fun addStickersOnline(
            onlineId: String,
            stickerIds: List<String>,
            callback: ((Boolean) -> Unit)?
        ) {
            impl?.addStickers(onlineId, stickerIds, callback)
        }

        fun renameOnlineCollection(
            onlineId: String,
            name: String,
            callback: ((Boolean) -> Unit)?
        ) {
            impl?.renameCollection(onlineId, name, callback)
        }
    }

    fun getStickerCount(): Int

    fun addStickers(
        collectionId: String,
        stickers: List<String>,
        callback: ((Boolean) -> Unit)?
    )

    fun removeStickers(
        collectionId: String,
        stickers: List<String>,
        callback: ((Boolean) -> Unit)?
    )

    fun addSticker(sticker: StickerItem)

    fun renameCollection(
        collectionId: String,
        name: String,
        callback: ((Boolean) -> Unit)?
    )
}
