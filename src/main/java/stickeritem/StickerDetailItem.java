/*
 * Wraps an OnlineSticker, which the base class holds as data, and answers the BaseStickerItem
 * queries for author, creation time, key and thumbnail by reading that sticker. The view type is a
 * fixed constant, and ViewType.matches tests an adapter's view-type int against it.
 */
package stickeritem;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;

import app.sticker.item.BaseStickerItem;

/**
 * Sticker row that shows an OnlineSticker with its author (bound by StickerDetailViewHolder).
 */
public class StickerDetailItem extends BaseStickerItem {

    public StickerDetailItem(OnlineSticker sticker) {
        super(sticker);
    }

    public OnlineSticker getSticker() {
        // The cast holds because the only constructor stores an OnlineSticker.
        return (OnlineSticker) data;
    }

    @Override
    public int getViewType() {
        return ViewType.VALUE;
    }

    @Override
    public String getAuthor() {
        return getSticker().getAuthorName();
    }

    @Override
    public long getCreateTime() {
        return getSticker().getCreateTime();
    }

    @Override
    public String getKey() {
        // The sticker's id is the item's key.
        return getSticker().getId();
    }

    /** The large thumbnail, or the sticker URL when there is none. */
    @Override
    public String getThumbUrl() {
        String thumb = getSticker().getThumbWithSize(OnlineSticker.ThumbSize.LARGE);
        // TextUtils.isEmpty treats null and a zero-length thumb the same, so both fall back to the
        // URL.
        return TextUtils.isEmpty(thumb) ? getSticker().getUrl() : thumb;
    }

    public static final class ViewType {
        /** "StickerDetailItem".hashCode() */
        static final int VALUE = -777456639;

        private ViewType() {
        }

        /**
         * Lets an adapter route a view-type int to this item without depending on the constant.
         */
        public static boolean matches(int viewType) {
            return viewType == VALUE;
        }
    }
}
