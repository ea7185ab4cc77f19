package pack.detail;

import android.net.Uri;

import com.bratelio.sticker.moudle.detail.StickerPreviewAdapter;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;

import java.util.List;

import ads.model.AdWrapper;

/**
 * View contract for the pack detail screen (StylePackDetailsActivity), driven by
 * PackDetailPresenter. Calls may come from any thread.
 */
public interface StickerPackDetailView {

    StickerPreviewAdapter getAdapter();

    void downloadProgress(final long progress, final long total);

    void uploadProgress(final long progress, final long total);

    /**
     * Fourteen positional parameters with adjacent Strings and ints, so swapped arguments still
     * compile.
     */
    void bindPackData(
            final String name, final String authorName, final Uri tray,
            final String sizeText, final List data,
            final String timeAgo, final String authorId, final String packId,
            final String shortId, final int likeCount, final int downloadCount,
            final int shareCount, final String[] tags, final Rating rating
    );

    void delDone(final boolean success);

    void downloadFailed();

    void downloadSucc();

    void hideLoading();

    void uploadStart();

    void downloadStart();

    void uploadSucc();

    void showReward();

    void onPackUpdated();

    void showLoading(final long totalSize, final String message);

    void showBannerAd(final AdWrapper ad);

    void showPopupAd(final AdWrapper ad);

    void showDeleteConfirm(final StickerPack pack, final boolean needDelete);

    void uploadFailed(final int code);

    void onAdReady(AdWrapper ad);

    /**
     * Six booleans, one int and one boolean in a fixed order; a swapped flag still compiles.
     */
    void updateBtns(final boolean isAdded, final boolean isOnline, final boolean isDownloaded,
                    final boolean isUploaded, final boolean isLiked, final boolean isUGC,
                    final int downloads, final boolean isFromEditor);

    void onShare();

    void onClose();
}
