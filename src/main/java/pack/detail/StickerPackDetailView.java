package pack.detail;

import android.net.Uri;

import com.bratelio.sticker.moudle.detail.StickerPreviewAdapter;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;

import java.util.List;

import ads.model.AdWrapper;

import de.BaseView;

/**
 * View contract for the pack detail screen, on top of BaseView.
 */
public interface StickerPackDetailView extends BaseView {

    void onRefresh();

    void onRetry();

    void setViewMode(int mode);

    /**
     * Fourteen positional parameters with adjacent Strings and ints, so swapped arguments still
     * compile. isFavorite is an int, not a boolean.
     */
    void bindPackData(
            final String id, final String name, final Uri iconUri,
            final String publisher, final List tags,
            final String description, final String previewUrl, final String shareUrl,
            final String detailUrl,final int stickerCount, final int downloadCount,
            final int isFavorite, final String[] previews, final Rating rating
    );

    void showPackInfo(final StickerPack pack, final boolean favoriteVisible);

    StickerPreviewAdapter getDetailPresenter();

    void showStickerPreview(final AdWrapper adWrapper);

    /**
     * Seven booleans and one int in a fixed order; a swapped flag still compiles.
     */
    void applyDisplayFlags(
            final boolean visible, final boolean installable, final boolean favoritable,
            final boolean updatable, final boolean updateInfoVisible,
            final boolean graphicAdVisible, final int bottomStatus,
            final boolean showEditButton
    );

    void onStickerAdded(final AdWrapper adWrapper);

    void onStickerRemoved(final AdWrapper adWrapper);

    void onFavorite();

    void setFavoriteState(final boolean isFavorite);

    void onInstall();

    void onShare();

    void onClose();

    void onUninstall();

    void onProgressUpdate(final long downloaded, final long totalBytes);

    void showLoading();

    void hideLoading();

    void updateProgress(final long current, final long total);

    /**
     * The error code is a long.
     */
    void showError(final long code, final String message);

    void showEmptyState();
}
