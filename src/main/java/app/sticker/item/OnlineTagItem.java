/*
 * Feed item wrapping an OnlineTag; every instance returns the same fixed view type.
 */
package app.sticker.item;

import com.bratelio.sticker.pojo.OnlineTag;

import feed.items.FeedItem;

public class OnlineTagItem extends FeedItem {

    public OnlineTagItem(OnlineTag tag) {
        super(tag);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    private static final int VIEW_TYPE = -128418998;
}
