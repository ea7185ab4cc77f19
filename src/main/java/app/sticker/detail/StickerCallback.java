package app.sticker.detail;

import com.bratelio.sticker.pojo.OnlineSticker;

/**
 * The activity hosting a sticker detail page: it opens the report page for an online sticker, or
 * for other content (a Tenor sticker by its id and link).
 */
public interface StickerCallback {
    void reportSticker(OnlineSticker sticker);

    void reportContent(String contentId, String contentType);

}
