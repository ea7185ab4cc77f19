/*
 * Contract for a sticker pack view model. It exposes pack data, display and state flags, and a
 * StickerPack and OnlineStickerPack through getters. Data is requested with loadPack, setSource
 * and refresh. Download progress listeners are managed through set, add and remove. onAttach and
 * onDetach bracket its use, and the dialog methods take the host FragmentActivity as an argument
 * instead of holding one.
 */
package pack.detail;

import app.sticker.cloud.PackProgressListener;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;

import java.util.List;

public interface StickerPackView {

    StickerPack getStickerPack();

    OnlineStickerPack getRalmeLor();

    OnlineStickerPack getRalmeLorCopy();

    String getId();

    String getName();

    String[] getTags();

    int getLikeCount();

    int getShareCount();

    Rating getRating();

    String getPublisher();

    String getSizeText();

    boolean isHidden();

    boolean isReady();

    int getDownloadCount();

    boolean isVisible();

    boolean isLoading();

    boolean isEnabled();

    boolean isChecked();

    boolean isSelected();

    boolean isInstalled();

    boolean isPremium();

    boolean isUpdatable();

    boolean isFavorite();

    String getShortId();
    Uri getIconUri();
    String getAuthorName();
    String getTimeAgo();

    List getStickers();

    /**
     * Loads pack data by a string key. Use refresh to reload the current pack.
     */
    void loadPack(String packKey);

    void setSource(String source);

    void refresh();

    void onDownloadStart();

    /**
     * Both set and add exist for listeners; their difference is left to the implementation.
     */
    void setDownloadListener(PackProgressListener.LifecycleListener listener);

    void addDownloadListener(PackProgressListener.LifecycleListener listener);

    void removeDownloadListener(PackProgressListener.LifecycleListener listener);

    void onAttach();

    void onDetach();

    /**
     * Each dialog method receives its FragmentActivity per call, so the view keeps no reference to
     * an activity between calls.
     */
    void showRatingDialog(FragmentActivity activity);

    void showDownloadDialog(FragmentActivity activity, PackProgressListener.LifecycleListener listener);

    void showAddDialog(FragmentActivity activity);
}
