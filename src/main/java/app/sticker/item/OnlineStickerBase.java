/*
 * Abstract online sticker item built with null data. isOnlineStickerBase compares a view type with
 * VIEW_TYPE_BASE.
 */
package app.sticker.item;

public abstract class OnlineStickerBase extends OnlineStickerItem {

    protected OnlineStickerBase() {
        super(null);
    }

    public static boolean isOnlineStickerBase(int viewType) {
        return VIEW_TYPE_BASE == viewType;
    }

    public static final int VIEW_TYPE_BASE = -217629303;

}
