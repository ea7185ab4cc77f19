package app.sticker.item;

/**
 * Only its view-type constant and check are used (BaseStickerItem.isStickerItemType); it passes
 * null data.
 */
public abstract class CustomStickerItem extends BaseStickerItem {

    protected CustomStickerItem() {
        super(null);
    }

    public static boolean isCustomSticker(int viewType) {
        return VIEW_TYPE_CUSTOM == viewType;
    }

    public static final int VIEW_TYPE_CUSTOM = 1958742331;
}
