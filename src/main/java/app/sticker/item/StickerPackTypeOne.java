/*
 * Abstract sticker item built with null data. isTypeOne compares a view type with VIEW_TYPE_1.
 */
package app.sticker.item;

public abstract class StickerPackTypeOne extends BaseStickerItem {

    protected StickerPackTypeOne() {
        super(null);
    }

    public static boolean isTypeOne(int viewType) {
        return VIEW_TYPE_1 == viewType;
    }

    public static final int VIEW_TYPE_1 = 1908881950;
}
