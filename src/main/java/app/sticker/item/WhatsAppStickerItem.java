/*
 * Sticker item over a DalveRo whose file path serves as the key and, as a file URI, as the
 * thumbnail URL. Author and creation time come straight from the data.
 */
package app.sticker.item;

import android.net.Uri;

import com.bratelio.sticker.pojo.DalveRo;

import java.io.File;

public class WhatsAppStickerItem extends BaseStickerItem {

    public WhatsAppStickerItem(DalveRo dalveRo) {
        super(dalveRo);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static boolean isWhatsAppSticker(int viewType) {
        return VIEW_TYPE == viewType;
    }

    @Override
    public String getAuthor() {
        return ((DalveRo)data).getAuthor();
    }

    @Override
    public long getCreateTime() {
        return ((DalveRo)data).getCreateTime();
    }

    @Override
    public String getKey() {
        return ((DalveRo)data).getPath();
    }

    @Override
    public String getThumbUrl() {
        return Uri.fromFile(new File(((DalveRo)data).getPath())).toString();
    }

    public static final int VIEW_TYPE = -1170307221;
}
