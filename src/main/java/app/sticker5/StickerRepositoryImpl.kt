package app.sticker5

import app.collection.data.CollectionProxy
import app.collection.data.StickerItem
import tenor.BookmarkApi
import tenor.OnlineStickerApi

/**
 * Forwards each CollectionProxy call to BookmarkApi or OnlineStickerApi; the optional callback is
 * passed through unchanged, so it may be null. removeStickers only answers false, as BookmarkApi
 * has no removal.
 */
class StickerRepositoryImpl : CollectionProxy {

    override fun getStickerCount(): Int {


        return 0;
    }

    override fun removeStickers(
        onlineId: String,
        stickerIds: List<Any>,
        function: ((Any) -> Unit)?
    ) {

        // The bookmark API has no removal; the collection keeps its stickers online.
        function?.invoke(false);
    }


    override fun addStickers(
        onlineId: String,
        stickerIds: List<Any>,
        function: ((Any) -> Unit)?
    ) {
        //备份收藏
        BookmarkApi.addStickersFallback(onlineId,stickerIds,function);
    }

    override fun addSticker(sticker: StickerItem) {

        // The converted sticker carries only the id, so the BOOKMARK operation is recorded by id
        // alone.
        val onlineSticker = sticker.toOnlineSticker();
        //收藏
        OnlineStickerApi.recordOperation(
            onlineSticker,
            OnlineStickerApi.StickerOperation.BOOKMARK)

    }

    override fun renameCollection(
        onlineId: String,
        name: String,
        function: ((Any) -> Unit)?
    ) {

        BookmarkApi.createBookmark(onlineId,name,function);
    }
}
