package app.sticker.detail;

import com.bratelio.sticker.pojo.OnlineSticker;

/**
 * Notified with a selected sticker, and with named events that carry string data.
 */
public interface StickerCallback {
    void onStickerSelected(OnlineSticker sticker);

    void onStickerEvent(String eventName, String eventData);

}
