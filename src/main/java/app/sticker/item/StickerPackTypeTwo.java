/*
 * Abstract sticker item built with null data. isTypeTwo compares a view type with VIEW_TYPE_2.
 */
package app.sticker.item;

public abstract class StickerPackTypeTwo extends BaseStickerItem {

    protected StickerPackTypeTwo() {
        super(null);
    }

    public static boolean isTypeTwo(int viewType) {
        return VIEW_TYPE_2 == viewType;
    }

    public static final int VIEW_TYPE_2 = 1940163465;
}
