package app.sticker.detail2;

import android.net.Uri;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;

import java.util.List;

import io.reactivex.Single;
import loader.DataLoadListener;

/**
 * The data behind the sticker detail screen, as StickerDetailPtrImpl reads it: the sticker shown
 * (online, local, virtual, mix or simple), its state (HD, collected, in WhatsApp, downloaded),
 * its related stickers and packs, and the pack it is added to.
 */
public interface StickerDetailModel {

    // ---- the sticker ----

    void setParams(OpenStickerDetailParams params);

    /** The id of the sticker to show, loaded when no sticker object was given. */
    void setStickerId(String stickerId);

    void setTemplateId(String templateId);

    String getTemplateId();

    void setPortal(String portal);

    void setExtra(String extra);

    void setPackName(String packName);

    void setVirtualSticker(VirtualSticker sticker);

    void setSimpleSticker(SimpleSticker sticker);

    void setMixSticker(MixSticker sticker);

    Object getSticker();

    Object getData();

    OnlineSticker getOnlineSticker();

    DalveRo getLocalSticker();

    String getStickerId();

    String getStickerName();

    Pair getStickerSize();

    String getShareUrl();

    String getPosterUrl();

    String getLogoUrl();

    /** The sticker's tags. */
    List getSourceType();

    boolean isLocal();

    boolean isHd();

    boolean isHdSelected();

    boolean isAnimated();

    boolean isEditable();

    boolean isPreview();

    boolean isCollected();

    boolean isInWhatsApp();

    boolean isDownloaded();

    boolean isBrandSticker();

    boolean isStickerReady();

    // ---- adding to a pack ----

    boolean isDefaultPack();

    StickerPack getTargetPack();

    /** Saves the sticker into the target pack; false when that failed. */
    boolean download();

    void clearReward();

    /** The sticker file as a content uri to share, made on subscription. */
    Single<Uri> loadShareUri(Fragment fragment);

    // ---- related ----

    void setRelatedListener(DataLoadListener listener);

    void loadRelated();

    boolean isRelatedLoaded();

    boolean hasMoreRelated();

    List getRelatedStickers();

    List getRelatedPacks();

    /** Whether the related packs replace the ones shown. */
    boolean getRelatedPackInfo();

    void destroy();
}
