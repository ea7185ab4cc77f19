package services;

import java.util.List;

import app.collection.data.CollectionProxy;
import app.collection.data.StickerItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tenor.BookmarkApi;

/**
 * The app side of the collection library (StickerManager.setProxy in MainApplication): online
 * collections are the app's bookmarks (BookmarkApi); stickers recorded locally are kept as
 * REPORT ids of BookmarkApi.
 */
public class StickerDelegate implements CollectionProxy {

    @Override
    public int getStickerCount() {
        return BookmarkApi.INSTANCE.getCollectionIds(BookmarkApi.CollectionSource.REPORT).size();
    }

    @Override
    public void addStickers(String collectionId, List<String> stickers, Function1<? super Boolean, Unit> callback) {
        BookmarkApi.INSTANCE.addStickers(collectionId, stickers, callback);
    }

    @Override
    public void removeStickers(String collectionId, List<String> stickers, Function1<? super Boolean, Unit> callback) {
        // The bookmark API has no removal; the collection keeps its stickers online.
        if (callback != null) {
            callback.invoke(false);
        }
    }

    @Override
    public void addSticker(StickerItem sticker) {
        BookmarkApi.INSTANCE.recordCollection(sticker.getId(), BookmarkApi.CollectionSource.REPORT);
    }

    @Override
    public void renameCollection(String collectionId, String name, Function1<? super Boolean, Unit> callback) {
        BookmarkApi.INSTANCE.createBookmark(collectionId, name, callback);
    }
}
