/*
 * Feed item wrapping a WaPack, with one view type constant that getViewType returns and
 * isCategoryType checks.
 */
package app.sticker.item;

import feed.items.FeedItem;
import wapack.WaPack;

public class StickerCategoryItem extends FeedItem {

    public StickerCategoryItem(WaPack waPack) {
        super(waPack);
    }

    public int getViewType() {
        return VIEW_TYPE_WHATSAPP;
    }

    public static boolean isCategoryType(int viewType) {
        return VIEW_TYPE_WHATSAPP == viewType;
    }

    public static final int VIEW_TYPE_WHATSAPP = 34985583;
}
