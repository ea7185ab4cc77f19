/*
 * Abstract sticker item built with null data. isTypeThree compares a view type with VIEW_TYPE_3.
 */
package app.sticker.item;

public abstract class StickerTypeThree extends BaseStickerItem {

    protected StickerTypeThree() {
        super(null);
    }

    public static boolean isTypeThree(int viewType) {
        return VIEW_TYPE_3 == viewType;
    }

    public static final int VIEW_TYPE_3 = 1913398026;

}
