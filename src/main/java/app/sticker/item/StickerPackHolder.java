/*
 * Feed item whose data is the view type itself, so one OnlineStickerPack can back several rows of
 * different kinds. Each row is built with one of the TYPE_ constants and optionally given a
 * StickerPack.
 */
package app.sticker.item;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import feed.items.FeedItem;

public class StickerPackHolder extends FeedItem {

    public StickerPackHolder(OnlineStickerPack data, Integer viewType) {
        // viewType must not be null, because getViewType unboxes it from data.
        super(viewType);
        this.ralmeLor = data;
        // state starts at 1 for every holder and has no setter here.
        state = 1;
    }

    @Override
    public int getViewType() {
        return  (Integer)data;
    }

    /**
     * Six consecutive values, each one above the last. TYPE_PACK below has the same value as
     * TYPE_AUTHOR, so those two rows share one view type.
     */
    public static final int TYPE_USER_RATING = -1672456991;
    public static final int TYPE_ACTION_BUTTONS = -1672456990;
    public static final int TYPE_ACTION = -1672456989;
    public static final int TYPE_AUTHOR_INFO = -1672456988;
    public static final int TYPE_RATING_SUMMARY = -1672456987;
    public static final int TYPE_AUTHOR = -1672456986;
    /** The pack-detail row (bound by AuthorViewHolder). */
    public static final int TYPE_PACK = TYPE_AUTHOR;

    private StickerPack stickerPack;

    public StickerPack getStickerPack(){
        return this.stickerPack;
    }

    public void setStickerPack(StickerPack pack){
        stickerPack = pack;
    }

    // 在线贴纸
    private OnlineStickerPack ralmeLor;
    public OnlineStickerPack getRalmeLor(){
        return ralmeLor;
    }

    public int getState() {
        return state;
    }

    private int state;

}
