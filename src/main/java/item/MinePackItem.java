package item;

import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MinePack;

import feed.items.FeedItem;

/**
 * Feed entry for one of the user's packs in the Mine space, always reported under one fixed view
 * type.
 */
public class MinePackItem extends FeedItem {

    public MinePackItem(MinePack data) {
        super(data);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Lets the adapter map a view type back to this item kind.
     */
    public static boolean isPackItemType(int viewType) {
        return VIEW_TYPE == viewType;
    }

    private static final int VIEW_TYPE = "MinePackItem".hashCode();
}
