package app.sticker.detail2;

import android.net.Uri;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.VirtualSticker;

/**
 * What the sticker detail screens ask of their presenter (StickerDetailPtrImpl).
 */
public interface StickerDetailPtr {

    Pair getStickerSize();

    boolean isEditable();

    void share();

    void makeFromSticker();

    boolean isPreview();

    String getShareUrl();

    boolean isAnimated();

    String getStickerName();

    void setExtra(String extra);

    void loadSticker(boolean add);

    void setPackName(String packName);

    void setVirtualSticker(VirtualSticker sticker);

    void loadRelated();

    void download(boolean switchState, DownloadParams params1);

    void setPortal(String portal);

    String getPosterUrl();

    Object getData();

    void setSimpleSticker(SimpleSticker sticker);

    void setMixSticker(MixSticker sticker);

    void setParams(OpenStickerDetailParams detailParams);

    void destroy();

    void onStop();

    void loadAd();

    void releaseAd();

    void onRewardDialogClosed();

    void loadRewardAd();

    void startDownload(boolean switchState);

    void makeFromUri(Uri url);

    void showRelated();

    void hideSticker();

    void report(OnlineSticker sticker, FragmentActivity activity);

    boolean onMoreClick();

    void prepareShareUri();

    /** The sticker shown (online, local, virtual, mix or simple). */
    Object getSticker();

    void setStickerId(String stickerId);

    void setTemplateId(String templateId);

    /** Opened from a push notification. */
    boolean isFromNotification();

    /** The pack the sticker was saved into. */
    String getPackIdentifier();

    /** The page is uncovered again: banner ads load again. */
    void resume();

    /** A dialog covers the page: banner ads stop. */
    void pause();

    void setPaused(boolean paused);

    String getShortId();

    String getShareTitle();

    boolean isOwnSticker();

    boolean isReported();

    /** The sticker id and its template id, reported together. */
    Pair getReportIds();

    /** Sends the sticker image to WhatsApp. */
    void sendToApp(OnlineSticker sticker, FragmentActivity activity);

    /** The share dialog opened. */
    void onShareShown();

    /** Shares the sticker image through the system share sheet. */
    void onShareMore();
}
