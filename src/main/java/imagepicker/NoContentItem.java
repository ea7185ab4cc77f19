/*
 * Feed item shown when a folder or library has no pictures, identified by the hash of the tag
 * "NoContent".
 */
package imagepicker;

import feed.items.FeedItem;

public class NoContentItem extends FeedItem {

    private static String NO_CONTENT_TAG = "NoContent";

    /**
     * Matches view types against the same hash that getViewType returns.
     */
    public static boolean isNoContentType(int viewType) {
        return viewType == NO_CONTENT_TAG.hashCode();
    }

    public NoContentItem(Object data) {
        super(data);
    }

    @Override
    public int getViewType() {
        return NO_CONTENT_TAG.hashCode();
    }
}
