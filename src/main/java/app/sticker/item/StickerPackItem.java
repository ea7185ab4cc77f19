/*
 * Feed item wrapping a StickerPack with one fixed view type, which isStickerPackType tests
 * against.
 */
package app.sticker.item;

import com.bratelio.sticker.pojo.StickerPack;

import feed.items.FeedItem;

public class StickerPackItem extends FeedItem {

    public StickerPackItem(StickerPack data) {
        super(data);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static boolean isStickerPackType(int viewType) {
        return VIEW_TYPE == viewType;
    }

    private static final int VIEW_TYPE = -1430239866;
}
