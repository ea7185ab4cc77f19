/*
 * Abstract online sticker item built with null data. isOnlineStickerGroup compares a view type
 * with VIEW_TYPE_GROUP.
 */
package app.sticker.item;

public abstract class OnlineStickerGroup extends OnlineStickerItem {

    protected OnlineStickerGroup() {
        super(null);
    }

    public static boolean isOnlineStickerGroup(int viewType) {
        return VIEW_TYPE_GROUP == viewType;
    }

    public static final int VIEW_TYPE_GROUP = 307359867;
}
