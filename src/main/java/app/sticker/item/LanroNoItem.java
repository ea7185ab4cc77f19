package app.sticker.item;

import feed.items.FeedItem;

/**
 * Feed entry inviting to join the app's WhatsApp group; LanroNoFeedHelper puts at most one in the
 * "new" tab. It carries no data.
 */
public class LanroNoItem extends FeedItem implements WideItem, ExtraItem {
    private static final int VIEW_TYPE = "LanroNoItem".hashCode();

    public LanroNoItem() {
        super(null);
    }

    public static boolean isLanroNoItem(int viewType) {
        return viewType == VIEW_TYPE;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
