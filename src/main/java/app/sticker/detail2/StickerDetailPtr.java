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

    void setExtra(String se);

    void loadSticker(boolean add);

    void setPackName(String packName);

    void setVirtualSticker(VirtualSticker sticker);

    void loadRelated();

    void download(boolean switchState, DownloadParams params1);

    void setPortal(String a);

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
}
