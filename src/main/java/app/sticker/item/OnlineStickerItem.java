/*
 * Feed item over an OnlineSticker that exposes its author name, creation time, id as key and a
 * thumbnail URL. It also holds two mutable ints, count and hdFlag, which callers set and read.
 */
package app.sticker.item;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;

public class OnlineStickerItem extends BaseStickerItem {

    public OnlineStickerItem(OnlineSticker data) {
        super(data);
    }

    public static boolean isOnlineStickerType(int viewType) {
        return VIEW_TYPE == viewType;
    }

    /**
     * Subclasses return this same fixed view type unless they override this method.
     */
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public OnlineSticker getData() {
        return (OnlineSticker) data;
    }

    @Override
    public String getAuthor() {
        return ((OnlineSticker)data).getAuthorName();
    }

    @Override
    public long getCreateTime() {
        return ((OnlineSticker)data).getCreateTime();
    }

    @Override
    public String getKey() {
        return ((OnlineSticker)data).getId();
    }

    @Override
    public String getThumbUrl() {
        // Uses the LARGE thumbnail when it is non-empty, otherwise the sticker's full URL. For
        // example, a null or "" LARGE thumbnail falls back to getUrl().
        if (TextUtils.isEmpty(((OnlineSticker)data).getThumbWithSize(OnlineSticker.ThumbSize.LARGE))) {
            return ((OnlineSticker)data).getUrl();
        }
        return ((OnlineSticker)data).getThumbWithSize(OnlineSticker.ThumbSize.LARGE);
    }

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private static final int VIEW_TYPE = -728963436;
    private int hdFlag;

    public int getHdFlag() {
        return hdFlag;
    }

    public void setHdFlag(int hdPackFlag) {
        this.hdFlag = hdPackFlag;
    }

    /**
     * Read from the sticker data, where only the value 1 counts as HD. It does not depend on
     * hdFlag.
     */
    public boolean isHD() {
        return ((OnlineSticker)data).getIsHD() == 1;
    }

}
