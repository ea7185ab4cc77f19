/*
 * Abstract feed item for stickers; subclasses must supply the author, creation time, key and
 * thumbnail URL.
 */
package app.sticker.item;

import feed.items.FeedItem;

public abstract class BaseStickerItem extends FeedItem {

    public BaseStickerItem(Object data) {
        super(data);
    }

    public static boolean isStickerItemType(int viewType){
        // True when the view type equals any of five sticker type constants: online, type three,
        // WhatsApp, local or custom.
        return OnlineStickerItem.isOnlineStickerType(viewType) ||
                StickerTypeThree.isTypeThree(viewType) ||
                WhatsAppStickerItem.isWhatsAppSticker(viewType) ||
                LocalStickerBase.isLocalStickerType(viewType) ||
                CustomStickerItem.isCustomSticker(viewType);
    }

    public abstract String getAuthor();

    public abstract long getCreateTime();

    public abstract String getKey();

    public abstract String getThumbUrl();

}
