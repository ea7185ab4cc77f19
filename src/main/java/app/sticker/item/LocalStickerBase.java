/*
 * Abstract sticker item built with null data. isLocalStickerType compares a view type with
 * VIEW_TYPE_LOCAL.
 */
package app.sticker.item;

public abstract class LocalStickerBase extends BaseStickerItem {

    protected LocalStickerBase() {
        super(null);
    }

    public static boolean isLocalStickerType(int viewType) {
        return VIEW_TYPE_LOCAL == viewType;
    }

    public static final int VIEW_TYPE_LOCAL = -1919784269;
}
