/*
 * Feed item wrapping an OnlineStickerPack with one fixed view type, which isRalmeLorType checks.
 * It also holds a position that callers set and read back.
 */
package app.sticker.item;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import feed.items.FeedItem;

public class OnlineStickerPackItem extends FeedItem {

    public OnlineStickerPackItem(OnlineStickerPack data) {
        super(data);
    }

    @Override
    public OnlineStickerPack getData() {
        return (OnlineStickerPack) data;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static boolean isRalmeLorType(int viewType) {
        return VIEW_TYPE == viewType;
    }

    private static final int VIEW_TYPE = -1302522984;

    /**
     * Zero until setPosition is called.
     */
    private int position;

    public int getPosition(){
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
