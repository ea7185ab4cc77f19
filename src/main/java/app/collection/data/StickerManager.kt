/*
 * Abstract entry point for sticker collections, covering listing, lookup, creation, fetching,
 * change listeners and dialogs. getInstance returns the CollectionManager object, and setProxy
 * registers the CollectionProxy that showSticker reads the local sticker count from. Subclasses
 * implement the abstract queries and dialogs. hasSticker, hasStickerWithCount, getStickers,
 * getStickersFiltered and showSticker only fill in default arguments before delegating to them.
 */
package app.collection.data

import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager

abstract class StickerManager {

    companion object {
        /**
         * Static for Java callers, and it returns the same object on every call.
         */
        @JvmStatic
        fun getInstance(): StickerManager = CollectionManager

        @JvmStatic
        fun setProxy(collectionProxy: CollectionProxy) {
            CollectionProxy.setImpl(collectionProxy)
        }
    }

    /**
     * Callbacks that report the collection that changed, together with the stickers or collection
     * involved.
     */
    interface Listener {
        fun onStickersAdded(
            collection: StickerCollection,
            addedStickers: List<StickerItem>,
        )

        fun onStickersRemoved(
            collection: StickerCollection,
            removedStickers: List<StickerItem>,
        )

        fun onCollectionAdded(collection: StickerCollection)
        fun onCollectionRemoved(collection: StickerCollection)
    }


    // List interface
    abstract fun getCollections(maxCount: Int): List<StickerCollection>

    abstract fun queryStickers(id: String, name: String?, maxCount: Int): List<StickerCollection>

    abstract fun findCollection(name: String): StickerCollection?

    abstract fun containsSticker(
        stickerId: String,
        maxInList: Int,
        stickers: List<String>?
    ): Boolean

    abstract fun addListener(listener: Listener)

    fun hasSticker(stickerId: String): Boolean {
        // Int.MAX_VALUE is passed as the count, the largest bound an Int allows.
        return hasStickerWithCount(stickerId, Int.MAX_VALUE)
    }
    fun hasStickerWithCount(stickerId: String, count: Int): Boolean {
        // An empty list is supplied for the stickers argument, so only stickerId and count vary
        // between callers.
        return containsSticker(stickerId, count, emptyList())
    }

    // Collection interface
    abstract fun getCollection(id: String): StickerCollection?

    fun getStickers(id: String): List<StickerCollection> {
        // Passes null as the name and Int.MAX_VALUE as maxCount; getStickersFiltered differs only
        // by forwarding a name.
        return queryStickers(id, null, Int.MAX_VALUE)
    }

    fun getStickersFiltered(id: String, name: String?): List<StickerCollection> {
        return queryStickers(id, name, Int.MAX_VALUE)
    }

    abstract fun fetchCollection(
        id: String,
        callback: ((Boolean, StickerCollection?) -> Unit)?)

    abstract fun createCollection(
        id: String?,
        maxStickers: Int,
        newSticker: StickerItem
    ): StickerCollection?

    // UI interface
    fun showSticker(
        manager: FragmentManager,
        successParent: FrameLayout,
        sticker: StickerItem,
        callback: ((Boolean, List<StickerCollection>) -> Unit)?
    ) {
        // The local count from CollectionProxy becomes defaultMaxStickers, so it is 0 when no
        // proxy is set, while maxStickersInCollection is always Int.MAX_VALUE.
        showStickerDialog(
            manager,
            successParent,
            CollectionProxy.getLocalStickerCount(),
            sticker,
            Int.MAX_VALUE,
            callback
        )
    }

    abstract fun showStickerDialog(
        manager: FragmentManager,
        stickerParent: FrameLayout,
        defaultMaxStickers: Int,
        sticker: StickerItem,
        maxStickersInCollection: Int,
        callback: ((Boolean, List<StickerCollection>) -> Unit)?
    )

    abstract fun showCollections(
        supportFragmentManager: FragmentManager,
        callback: ((Boolean, StickerCollection?) -> Unit)?
    )
}
