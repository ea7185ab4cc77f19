/*
 * Callback fired when a share target is chosen, carrying target, sticker, link and tracking
 * details.
 */
package app.ui2;

import java.util.List;

public interface ShareListener {

    /**
     * 选中分享的事件
     */
    void onShare(String name, String pkg, boolean canShare,
                 String packetId, String stickerId,
                 String stickerImg, String url,
                 List stickerList, String trackTag);


}
