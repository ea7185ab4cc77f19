package app.sticker.item;

import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineSticker;

import feed.items.FeedItem;

/**
 * Feed entry for one of the user's stickers in the Mine space, always reported under one fixed
 * view type.
 */
public class MineStickerItem extends FeedItem {

    public MineStickerItem(MineSticker data) {
        super(data);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Lets the adapter map a view type back to this item kind.
     */
    public static boolean isMineStickerType(int viewType) {
        return VIEW_TYPE == viewType;
    }

    private static final int VIEW_TYPE = "MineStickerItem".hashCode();
}
