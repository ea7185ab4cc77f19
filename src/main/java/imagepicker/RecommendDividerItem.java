/*
 * List item for the divider row. Its view type is the hash of a fixed name, which the adapter
 * matches to make it full width.
 */
package imagepicker;

import feed.items.FeedItem;

public class RecommendDividerItem extends FeedItem {
    private static String TYPE = "RecommendDivider";

    public RecommendDividerItem(Object data) {
        super(data);
    }

    public static boolean isDividerType(int viewType) {
        return TYPE.hashCode() == viewType;
    }

    @Override
    public int getViewType() {
        return TYPE.hashCode();
    }
}
