/*
 * Feed item wrapping an OnlineBookmark. Every instance reports the same fixed view type, and
 * isBookmarkType tests a given view type against it.
 */
package app.sticker.item;

import com.bratelio.sticker.pojo.OnlineBookmark;

import feed.items.FeedItem;

public class OnlineBookmarkItem extends FeedItem {

    public OnlineBookmarkItem(OnlineBookmark tag) {
        super(tag);
    }

    @Override
    public OnlineBookmark getData() {
        return (OnlineBookmark) data;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static boolean isBookmarkType(int viewType) {
        return VIEW_TYPE == viewType;
    }

    private static final int VIEW_TYPE = -2084696260;
}
