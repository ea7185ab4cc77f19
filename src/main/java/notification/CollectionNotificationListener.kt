package notification

import app.collection.data.StickerCollection
import app.collection.data.StickerItem
import app.collection.data.StickerManager
import log.Logger2
import core.AppContext

object CollectionNotificationListener : StickerManager.Listener {
    /**
     * Only additions are recorded. The collection becomes the pending content that
     * showContentFallbackNotification later shows as a bookmark notification.
     */
    override fun onStickersAdded(collection: StickerCollection, stickers: List<StickerItem>) {
        Logger2.log("NotificationHelper", "onCollection: $collection")
        // record
        AppContext.put("last_content_key", collection)
    }

    override fun onCollectionAdded(collection: StickerCollection) {}

    override fun onStickersRemoved(collection: StickerCollection, stickers: List<StickerItem>) {}

    override fun onCollectionRemoved(collection: StickerCollection) {}

    // 注册
    fun start() {
        Logger2.log("NotificationHelper", "start: ")
        // Adds this singleton to the manager's listeners so additions start being recorded.
        StickerManager.getInstance().addListener(this@CollectionNotificationListener)
    }

}
