/*
 * The contract StickerDetailPtrImpl uses to push state into a detail screen. Only getAdPortal and
 * getDownloadDialog return anything. Every other method is a one-way notification that carries
 * values the presenter has already worked out, such as counts, flags, ids and lists, for the
 * screen to render.
 */
package app.sticker.detail2;

import android.net.Uri;

import java.util.List;

import ads.model.AdWrapper;
import app.sticker2.SimulateDialog;
import com.bratelio.sticker.pojo.OnlineSticker;

/**
 * The sticker detail screen as StickerDetailPtrImpl drives it (StickerDetailFragment and
 * StickerDetailFragment2). Calls may come from background threads.
 */
public interface StickerDetailView {

    /** The placement the screen's native ad is rendered under. */
    String getAdPortal();

    /**
     * This is the same dialog type whose SimulateState constants notifyDialogState receives.
     */
    SimulateDialog getDownloadDialog();

    void notifySticker(Uri uri, String author, long createTime, boolean isLocal, boolean isHd, boolean isCollected,
            boolean isWhiteListed, List tags, String stickerId, String shortId);

    void notifyOperationArea(boolean visible, OnlineSticker sticker, long thumbUpCount, long favorCount, long createTime);

    void notifyProgress(long delay, String message);

    void hideProgress();

    void notifyShowReward();

    void notifyRelated(List list, boolean append, boolean replace);

    void notifyLocalRelated(List uris, boolean replace);

    void notifyRelatedFailed(String message);

    void showNativeAd(AdWrapper ad);

    void showInterstitialAd(AdWrapper ad);

    /**
     * Takes a state constant defined by SimulateDialog, matching the dialog getDownloadDialog
     * hands out.
     */
    void notifyDialogState(SimulateDialog.SimulateState state);

    void showDownloadPrepare();

    void showDownloadConnect();

    void notifyDownloadFailed(boolean showToast);

    void notifyShortId(String shortId);

    void notifyStickerId(String stickerId);

    void updateAICropImage(Uri uri);

    void notifyShowActionText();

    void notifyTapState(boolean noWater, boolean ignoreAd);

    void notifyHideLoading(boolean hide);

    void notifyTemplateStatus(boolean status);

    void notifyDownloadIcon(boolean installed);
}
