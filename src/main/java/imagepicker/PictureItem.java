/*
 * List item for one picture. Its view type is the hash of a fixed name, which the adapter matches
 * to choose the picture holder.
 */
package imagepicker;

import feed.items.FeedItem;

public class PictureItem extends FeedItem {

    private static String TYPE = "Picture";

    public PictureItem(Object data) {
        super(data);
    }

    public static boolean isPictureType(int viewType) {
        return viewType == TYPE.hashCode();
    }

    @Override
    public int getViewType() {
        return TYPE.hashCode();
    }
}
