/*
 * Backs a sticker pack detail screen with one pack that may exist as a local StickerPack, an
 * OnlineStickerPack, or both, and answers its view queries from whichever is set. Most getters
 * prefer the local pack and fall back to the online one; status flags come from UgcPackHelper and
 * the current UserCenter user. Two adapter objects are registered with the shared manager from
 * ManagerHolder. They filter events to this pack and fan them out to the upload and download
 * callback sets, and they replace the pack fields when an upload or download finishes.
 * onDownloadStart registers those adapters and onAttach unregisters them and clears both sets, so
 * events reach callbacks only between those calls.
 */
package pack.detail;

import tenor.RalmeLorApi;
import app.sticker.cloud.ManagerHolder;
import app.sticker.cloud.PackProgressListener;
import app.sticker.cloud.UgcPackHelper;
import java.util.HashSet;
import core.AppContext;
import core.PackStatus;
import files.FileBytes;
import app.lifecycle.StickerConstants;
import log.Logger;
import app.mine.loader.LocalPackRepository;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PackHelper;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.fragment.app.FragmentActivity;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.OnlineUserInfo;
import com.bratelio.sticker.pojo.PojoUtils;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DateUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PackDetailModel implements StickerPackView {
    private static final String TAG = "PackDetailMdl";

    /**
     * Local copy of the pack; loadPack, refresh and a finished download replace it, and it is null
     * when no local copy is known.
     */
    private StickerPack stickerPack;
    /**
     * Online record of the pack; set by loadPack, by a finished upload, and lazily by
     * getRalmeLorCopy.
     */
    private OnlineStickerPack ralmeLor;
    /**
     * Synchronized sets, because callbacks are added and removed by callers while manager events
     * iterate them; every iteration goes through copySet.
     */
    private final Set<PackProgressListener.LifecycleListener> uploadCallbacks = Collections.synchronizedSet(new HashSet<>());
    private final Set<PackProgressListener.LifecycleListener> downloadCallbacks = Collections.synchronizedSet(new HashSet<>());
    /**
     * Written by showDownloadDialog around its wait and read through isVisible, which may run on
     * another thread, hence volatile.
     */
    private volatile boolean uploading;
    /**
     * Read by prefix in isEnabled and by equality in isPremium, and passed to the manager in
     * showRatingDialog and to loadPackInfo in getRalmeLorCopy.
     */
    private String source;
    /**
     * Written only by handleWhitelistResult and read by isFavorite; false until a whitelist query
     * has matched this pack.
     */
    private boolean whitelisted;

    /**
     * The generic Object callbacks cast to StickerPack and route to the typed methods, which
     * notify uploadCallbacks: a ready event becomes onStart, a permission denial becomes onFailed
     * code 1, an error callback code 3, and a failure code 4 with the throwable's message.
     */
    private PackProgressListener.StickerPackListenerAdapter uploadListener = new PackProgressListener.StickerPackListenerAdapter() {

        @Override
        public void onProgress(Object pack, long bytesWritten, long totalSize) {
            // The cast requires the manager to hand this listener StickerPack instances; any other
            // type throws ClassCastException.
            onUploadProgress((StickerPack) pack, bytesWritten, totalSize);
        }

        public void onUploadError(StickerPack pack) {
            Logger.d(TAG, "onUploadFailed: ");
            // Iterating a snapshot lets callbacks be added or removed concurrently, as
            // showDownloadDialog does after its wait, without a ConcurrentModificationException.
            for (PackProgressListener.LifecycleListener listener : copySet(uploadCallbacks)) {
                listener.onFailed(3, "upload failed");
            }
        }

        @Override
        public void onUploadFailed(StickerPack pack, Throwable t) {
            Logger.d(TAG, "onFailed: ");
            for (PackProgressListener.LifecycleListener listener : copySet(uploadCallbacks)) {
                listener.onFailed(4, t.getMessage());
            }
        }

        @Override
        public void onUploadProgress(StickerPack pack, long bytesWritten, long totalSize) {
            Logger.d(TAG, "onProcess: ");
            for (PackProgressListener.LifecycleListener listener : copySet(uploadCallbacks)) {
                listener.onProgressUpdate(bytesWritten, totalSize);
            }
        }

        @Override
        public boolean isAllowed(Object pack) {
            // Only events whose pack PojoUtils.isEquals the current stickerPack pass this filter,
            // so after stickerPack is replaced, events for the old pack are not accepted.
            return isSamePack((StickerPack) pack);
        }

        @Override
        public void onPackReady(Object pack) {
            // The ready event reaches upload callbacks as onStart, by way of
            // onUploadPermissionDenied.
            onUploadPermissionDenied((StickerPack) pack);
        }

        @Override
        public void onUploadComplete(StickerPack pack, OnlineStickerPack o) {
            // Calling toString on o throws for a null result before ralmeLor is replaced or any
            // callback runs.
            Logger.d(TAG, "onUploadSucc: " + o.toString());
            // Replacing ralmeLor makes the online getters reflect the uploaded pack from here
            // on.
            ralmeLor = o;
            for (PackProgressListener.LifecycleListener listener : copySet(uploadCallbacks)) {
                listener.onSuccess();
            }
        }

        @Override
        public void onFailure(Object pack, Throwable t) {
            onUploadFailed((StickerPack) pack, t);
        }

        @Override
        public void onPermissionDenied(Object pack) {
            // The permission-denied event reaches upload callbacks as onFailed with code 1, by way
            // of onUploadStart.
            onUploadStart((StickerPack) pack);
        }


        @Override
        public void onUploadStart(StickerPack pack) {
            Logger.d(TAG, "onRequestPermissionFailed: ");
            for (PackProgressListener.LifecycleListener listener : copySet(uploadCallbacks)) {
                listener.onFailed(1, "permission deny");
            }
        }

        @Override
        public void onUploadPermissionDenied(StickerPack pack) {
            Logger.d(TAG, "onStart: ");
            for (PackProgressListener.LifecycleListener listener : copySet(uploadCallbacks)) {
                listener.onStart();
            }
        }

        public boolean isSamePack(StickerPack pack) {
            return PojoUtils.isEquals(stickerPack, pack);
        }
    };

    /**
     * Download events pass the filter only when their online pack matches ralmeLor. Every failure
     * path reports onFailed with code 0 and a null message, so callbacks cannot tell a permission
     * denial from an error, and the throwable is dropped.
     */
    private PackProgressListener.RalmeLorListener downloadListener = new PackProgressListener.RalmeLorListener() {

        @Override
        public boolean isAllowed(Object ralmeLor) {
            return isSameRalmeLor((OnlineStickerPack) ralmeLor);
        }

        @Override
        public void onPackReady(Object ralmeLor) {
            // A ready event reaches download callbacks as onStart.
            handleStart((OnlineStickerPack) ralmeLor);
        }

        @Override
        public void onPackStart(OnlineStickerPack ralmeLor) {
            Logger.d(TAG, "onDownloadFailed: ");
            for (PackProgressListener.LifecycleListener callback : copySet(downloadCallbacks)) {
                callback.onFailed(0, null);
            }
        }

        @Override
        public void onPermissionDenied(Object ralmeLor) {
            handlePermissionFailed((OnlineStickerPack) ralmeLor);
        }

        @Override
        public void onPackDownloaded(OnlineStickerPack ralmeLor, StickerPack lPack) {
            Logger.d(TAG, "onSuccess: ");
            // Assigned before the callbacks run, so getId, getName, getStickers, getSizeText and
            // getIconUri already read the downloaded local pack when a callback queries this
            // model.
            stickerPack = lPack;
            for (PackProgressListener.LifecycleListener next : copySet(downloadCallbacks)) {
                next.onSuccess();
            }
        }

        @Override
        public void onFailure(Object ralmeLor, Throwable t) {
            handleFailed((OnlineStickerPack) ralmeLor, t);
        }

        @Override
        public void onProgress(Object ralmeLor, long soFarBytes, long totalBytes) {
            handleProgress((OnlineStickerPack) ralmeLor, soFarBytes, totalBytes);
        }

        public boolean isSameRalmeLor(OnlineStickerPack impl) {
            return PojoUtils.isEquals(ralmeLor, impl);
        }

        public void handleStart(OnlineStickerPack impl) {
            Logger.d(TAG, "onStart: ");
            for (PackProgressListener.LifecycleListener callback : copySet(downloadCallbacks)) {
                callback.onStart();
            }
        }

        public void handlePermissionFailed(OnlineStickerPack impl) {
            Logger.d(TAG, "onRequestPermissionFailed: ");
            for (PackProgressListener.LifecycleListener callback : copySet(downloadCallbacks)) {
                callback.onFailed(0, null);
            }
        }

        public void handleFailed(OnlineStickerPack impl, Throwable t) {
            Logger.d(TAG, "onFailed: ");
            for (PackProgressListener.LifecycleListener callback : copySet(downloadCallbacks)) {
                callback.onFailed(0, null);
            }
        }

        public void handleProgress(OnlineStickerPack impl, long soFarBytes, long totalBytes) {
            Logger.d(TAG, "onProcess: ");
            for (PackProgressListener.LifecycleListener callback : copySet(downloadCallbacks)) {
                callback.onProgressUpdate(soFarBytes, totalBytes);
            }
        }
    };


    @Override
    public void setSource(String source) {
        Logger.d(TAG, "setSource: " + source);
        this.source = source;
    }

    @Override
    public boolean isEnabled() {
        // True only for sources beginning with "push", for example "push_daily".
        return StringUtils.startsWithText(source, "push");
    }

    @Override
    public String getId() {
        // Local identifier first, then online, then an empty string; refresh treats the empty
        // result as nothing loaded.
        if (stickerPack != null) {
            return stickerPack.getIdentifier();
        }
        if (ralmeLor != null) {
            return ralmeLor.getIdentifier();
        } else {
            return "";
        }
    }

    @Override
    public String getShortId() {
        if (ralmeLor != null) {
            return ralmeLor.getShortId();
        } else {
            return "";
        }
    }

    /**
     * Returns true when the online pack is visible to others, as in the existing comment.
     * Otherwise, with a local pack whose status has neither first nor third set, the result is
     * second combined with the current user being the publisher. Every other case returns true,
     * including no pack at all. Example: no online pack and a status of (false, true, false) gives
     * true only if the user id equals getPublisher of the local pack.
     */
    @Override
    public boolean isHidden() {
        // True when the online pack is not in state 300 and the current user is not its author.
        // An absent author info counts as an author other than the current user.
        if (ralmeLor != null && ralmeLor.getState() != OnlineStickerPack.STATE_DENY && (!StringUtils.equalsText(UserCenter.getInstance().getUserOrFake().getId(), ralmeLor.getAuthorInfo() == null ? null : ralmeLor.getAuthorInfo().getId()))) {
            return true;
        }
        if (stickerPack != null) {
            PackStatus status = UgcPackHelper.getPackStatus(stickerPack.getIdentifier());
            if (!status.first && !status.third) {
                return status.second
                        && TextUtils.equals(UserCenter.getInstance().getUserOrFake().getId(), stickerPack.getPublisher());
            }
        }
        return true;
    }

    @Override
    public void setDownloadListener(PackProgressListener.LifecycleListener callback) {
        // Adds to the download set; adding the same callback twice keeps one entry, so it is
        // notified once per event.
        downloadCallbacks.add(callback);
    }

    @Override
    public void removeDownloadListener(PackProgressListener.LifecycleListener callback) {
        uploadCallbacks.add(callback);
    }

    @Override
    public boolean isChecked() {
        // The first test matches isHidden. With a local pack, && binds tighter than ||, so the
        // result is first, or second together with the current user being the publisher.
        if (ralmeLor != null && ralmeLor.getState() != OnlineStickerPack.STATE_DENY && !StringUtils.equalsText(UserCenter.getInstance().getUserOrFake().getId(), ralmeLor.getAuthorInfo() == null ? null : ralmeLor.getAuthorInfo().getId())) {
            return true;
        }
        if (stickerPack != null) {
            PackStatus status = UgcPackHelper.getPackStatus(stickerPack.getIdentifier());
            return status.first || status.second && TextUtils.equals(UserCenter.getInstance().getUserOrFake().getId(), stickerPack.getPublisher());
        }
        return true;
    }

    @Override
    public boolean isReady() {
        // With nothing loaded, getId is empty and the lookup is made with an empty id.
        return UgcPackHelper.isPackInTypeList(getId(), 2);
    }

    @Override
    public boolean isVisible() {
        // True only while showDownloadDialog is waiting for its upload.
        return uploading;
    }

    /**
     * Runs an upload and blocks the caller until it ends. A temporary callback forwards the first
     * onFailed or onSuccess to listener and releases the count-one latch. If neither arrives
     * within 20000 ms, the method returns without notifying listener. A null local pack returns at
     * once and the upload is not started.
     */
    @Override
    public void showDownloadDialog(FragmentActivity context, final PackProgressListener.LifecycleListener listener) {
        if (stickerPack == null) {
            return;
        }
        final com.bratelio.sticker.utils.ThreadUtils.Latch latch = com.bratelio.sticker.utils.ThreadUtils.newLatch(1);
        // Set before the task starts so that isVisible is true for the whole wait.
        uploading = true;
        final PackProgressListener.BaseListener callback = new PackProgressListener.BaseListener() {

            @Override
            public void onFailed(int errorCode, String msg) {
                Logger.d(TAG, "upload private pack FAILED");
                listener.onFailed(errorCode, msg);
                latch.countDown();
            }

            @Override
            public void onSuccess() {
                Logger.d(TAG, "upload private pack SUCCESS");
                listener.onSuccess();
                latch.countDown();
            }
        };
        // Registered before the upload starts so that an early result is not missed.
        uploadCallbacks.add(callback);
        ThreadUtils.runTask(new ThreadUtils.CallbackTask() {
            @Override
            public void callback(Exception e) {
                // Uploads the current local pack with the flags true and false; showAddDialog uses
                // false and false.
                ManagerHolder.getInstance().getManager().uploadPack(context, getStickerPack(), true, false, "PackDetail");
            }
        });
        // block until the upload reports back or 20 seconds pass
        latch.awaitTimeout(20000L);
        // Runs after either a release or a timeout, so the flag and the temporary callback never
        // outlive the call; results arriving later no longer reach listener.
        uploading = false;
        uploadCallbacks.remove(callback);
    }

    @Override
    public void showAddDialog(FragmentActivity context) {
        if (stickerPack == null) {
            return;
        }
        // Upload callbacks get onStart before any upload or network call begins.
        uploadListener.onUploadPermissionDenied(stickerPack);
        // For a private upload pack, searchability is switched on in the background. A null
        // response falls back to the pack dialog if the activity is still around. A result goes
        // through onUploadComplete, so ralmeLor and the callbacks update the same way as a
        // normal upload.
        if (UgcPackHelper.isPrivateUploadPack(stickerPack.getIdentifier())) {
            ThreadUtils.runTask(new ThreadUtils.TaskBase() {
                OnlineStickerPack ralmeLorImpl;

                @Override
                public void execute() {
                    ralmeLorImpl = RalmeLorApi.changePackAllowSearch(getStickerPack().getIdentifier(), true);
                }

                @Override
                public void callback(Exception e) {
                    // A null result means the search change did not return a pack, so a normal
                    // upload is started instead, unless the activity is gone.
                    if (ralmeLorImpl == null) {
                        if (!ActivityUtils.isActivityGone(context)) {
                            ManagerHolder.getInstance().getManager().uploadPack(context, getStickerPack(), false, false, "PackDetail");
                        }
                    } else {
                        uploadListener.onUploadComplete(getStickerPack(), ralmeLorImpl);
                    }
                }
            });
        } else {
            // Packs that are not private uploads go straight to the manager with both flags false.
            ManagerHolder.getInstance().getManager().uploadPack(context, stickerPack, false, false, "PackDetail");
        }
    }

    @Override
    public String getPublisher() {
        // Online author id when known; otherwise the current or fake user's id, which also covers
        // a local-only pack.
        if (ralmeLor != null && ralmeLor.getAuthorInfo() != null) {
            return ralmeLor.getAuthorInfo().getId();
        } else {
            return UserCenter.getInstance().getUserOrFake().getId();
        }
    }

    @Override
    public String getName() {
        if (stickerPack != null) {
            return stickerPack.getName();
        }
        if (ralmeLor != null) {
            return ralmeLor.getName();
        } else {
            return "";
        }
    }

    /**
     * Builds display URIs. For a local pack, a bundled animated-GIF drawable comes first when the
     * default category is style or animated and LocalPackRepository lists the pack id; then one
     * asset URI is added per sticker file. An online-only pack gives the parsed original URLs.
     * Example: three local stickers, one whose URI contains "brand_preset", return two URIs, plus
     * the drawable if it applies.
     */
    @Override
    public List getStickers() {
        List<Uri> stickers = new ArrayList<>();
        if (stickerPack != null) {
            if (StickerConstants.defaultCategory.isStyle() || StickerConstants.defaultCategory.isAnimated()) {
                if (LocalPackRepository.getIds().contains(stickerPack.getIdentifier())) {
                    // The drawable id becomes the path of a "res" scheme URI.
                    stickers.add(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_share_pack_animated_gif)).build());
                }
            }
            for (com.bratelio.sticker.pojo.Sticker sticker : stickerPack.getStickers()) {
                stickers.add(StickerPackLoader.stickerAssetUri(stickerPack.getIdentifier(), sticker.getImageFileName()));
            }
        } else if (ralmeLor != null) {
            for (OnlineStickerPack.Sticker sticker : ralmeLor.getStickers()) {
                stickers.add(UriUtils.parseUri(sticker.getOriginal()));
            }
        }
        // Matches are gathered first and removed in one step, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<Uri> presets = new ArrayList<>();
        for (Uri uri : stickers) {
            if (StringUtils.containsAny(uri.toString(), "brand_preset")) {
                presets.add(uri);
            }
        }
        stickers.removeAll(presets);
        return stickers;
    }

    @Override
    public String getSizeText() {
        if (stickerPack != null) {
            // Turns a byte total into short human-readable text; the exact wording depends on
            // locale.
            return Formatter.formatShortFileSize(AppContext.getContext(), stickerPack.getTotalSize());
        }
        if (ralmeLor != null) {
            return Formatter.formatShortFileSize(AppContext.getContext(), ralmeLor.getTotalSize());
        } else {
            return "";
        }
    }

    @Override
    public boolean isPremium() {
        // True only when the source equals "editor".
        return StringUtils.equalsText(source, "editor");
    }

    @Override
    public boolean isLoading() {
        return UgcPackHelper.getPackStatus(getId()).second;
    }

    /**
     * Stores source in the online pack's extras and asks the manager to download it; progress
     * reaches downloadCallbacks only while downloadListener is registered. Without an online pack
     * it does nothing.
     */
    @Override
    public void showRatingDialog(FragmentActivity context) {
        if (ralmeLor == null) {
            return;
        }
        ralmeLor.getExtras().putExtra("source", source);
        ManagerHolder.getInstance().getManager().downloadPack(context, ralmeLor);
    }

    @Override
    public Rating getRating() {
        if (ralmeLor != null) {
            return ralmeLor.getRating();
        }
        return null;
    }

    @Override
    public Uri getIconUri() {
        if (stickerPack != null) {
            return StickerPackLoader.stickerAssetUri(stickerPack.getIdentifier(), stickerPack.getTrayImageFile());
        } else if (ralmeLor != null) {
            return UriUtils.parseUri(ralmeLor.getTrayImageFile());
        }
        return null;
    }

    @Override
    public boolean isSelected() {
        // Requires the first status flag, then compares getPublisher, which can fall back to
        // getUserOrFake, with getUserId.
        if (!UgcPackHelper.getPackStatus(getId()).first) {
            return false;
        }
        return StringUtils.equalsText(getPublisher(), UserCenter.getInstance().getUserId());
    }

    @Override
    public void refresh() {
        // An empty id means neither pack is loaded.
        if (StringUtils.isEmpty(getId())) {
            return;
        }
        // If no local copy is found, stickerPack becomes null and getId falls back to ralmeLor.
        stickerPack = StickerPackLoader.getStickerPack(AppContext.getContext(), getId());
        if (stickerPack == null) {
            return;
        }
        // getOnlineUserInfo must return an object here; the result is dereferenced without a
        // check.
        OnlineUserInfo userInfo = UgcPackHelper.getOnlineUserInfo(stickerPack.getIdentifier());
        // Publisher is set to the user's display name, which getAuthorName returns for local packs.
        stickerPack.setPublisher(userInfo.getName());
        stickerPack.setAvatar(userInfo.getAvatar());
    }

    @Override
    public void loadPack(String packKey) {
        // The key is resolved through AppContext.deserialize; anything other than the two pack
        // types leaves both fields unchanged.
        Object object = AppContext.deserialize(packKey);
        if (object instanceof OnlineStickerPack) {
            ralmeLor = (OnlineStickerPack) object;
            // Also looks up a local copy by the same id, which may be null.
            stickerPack = StickerPackLoader.getStickerPack(AppContext.getContext(), ralmeLor.getIdentifier());
        } else if (object instanceof StickerPack) {
            stickerPack = (StickerPack) object;
            //drop stickers whose file name contains "empty"
            if (StickerConstants.defaultCategory.isAnimated() || StickerConstants.defaultCategory.isStyle()) {
                // Removal goes through the iterator so that the list can shrink during traversal;
                // the pack's sticker list must be mutable.
                for (Iterator<Sticker> iterator = stickerPack.getStickers().iterator(); iterator.hasNext(); ) {
                    Sticker sticker = iterator.next();
                    if (StringUtils.containsAny(sticker.getImageFileName(), "empty")) {
                        iterator.remove();
                    }
                }
            }
            //import stickers
            String from = java.util.Objects.toString(stickerPack.getExtras().getStringExtra("from"), "local");
            if (StringUtils.isEqualObjects(from, "wa")) {
                importWhatsAppStickers(stickerPack);
            }
        }
        // Both branches end with the publisher replaced by the online user's display name.
        if (stickerPack != null) {
            OnlineUserInfo userInfo = UgcPackHelper.getOnlineUserInfo(stickerPack.getIdentifier());
            stickerPack.setPublisher(userInfo.getName());
        }
        // Runs for every key, including one that deserializes to neither type.
        ManagerHolder.getInstance().getManager().notifyAllProgress();
    }

    @Override
    public String[] getTags() {
        if (ralmeLor == null || CollectionUtils.isEmptyCollection(ralmeLor.getTags())) {
            // An empty array rather than null, so callers can iterate without checking.
            return new String[0];
        }
        return ralmeLor.getTags().toArray(new String[0]);
    }

    @Override
    public boolean isFavorite() {
        return whitelisted;
    }

    @Override
    public boolean isUpdatable() {
        // A local pack counts only with a "ugc_" id prefix; an online-only pack always counts;
        // with neither, the result is false.
        if (stickerPack != null) {
            return StringUtils.startsWithText(stickerPack.getIdentifier(), "ugc_");
        } else {
            return ralmeLor != null;
        }
    }

    @Override
    public String getTimeAgo() {
        if (ralmeLor == null) {
            return "";
        } else {
            return DateUtils.formatTimeAgo(ralmeLor.getTimestamp());
        }
    }

    @Override
    public int getShareCount() {
        if (ralmeLor == null) {
            return 0;
        }
        // The long count is narrowed to int, so values above Integer.MAX_VALUE wrap; 3000000000
        // becomes negative.
        return (int) ralmeLor.getsCount();
    }

    @Override
    public int getDownloadCount() {
        if (ralmeLor == null) {
            return 0;
        }
        return (int) ralmeLor.getdCount();
    }

    /**
     * A local pack wins and returns the publisher that loadPack or refresh set; next comes the
     * online author's name, then the current user's name.
     */
    @Override
    public String getAuthorName() {
        if (stickerPack != null) {
            return stickerPack.getPublisher();
        } else {
            if (ralmeLor != null && (ralmeLor.getAuthorInfo() != null)) {
                return ralmeLor.getAuthorInfo().getName();
            } else {
                return UserCenter.getInstance().getUserOrFake().getName();
            }
        }
    }

    @Override
    public int getLikeCount() {
        if (ralmeLor == null) {
            return 0;
        }
        return (int) ralmeLor.getlCount();
    }

    @Override
    public void onAttach() {
        // Clears both sets and unregisters both adapters, so no manager event reaches this model
        // until onDownloadStart runs again.
        uploadCallbacks.clear();
        downloadCallbacks.clear();
        ManagerHolder.getInstance().getManager().removeListener(uploadListener);
        ManagerHolder.getInstance().getManager().removeListener(downloadListener);
    }

    @Override
    public void onDownloadStart() {
        ManagerHolder.getInstance().getManager().addListener(uploadListener);
        ManagerHolder.getInstance().getManager().addListener(downloadListener);
        // Called right after registering, so the adapters just added are among the listeners the
        // manager notifies.
        ManagerHolder.getInstance().getManager().notifyAllProgress();
    }

    /**
     * Makes a blocking API call on the calling thread. Only a non-null response marks the online
     * pack STATE_DENY locally, which turns off the first branch of isHidden and isChecked.
     */
    @Override
    public void onDetach() {
        if (ralmeLor == null) {
            return;
        }
        OnlineStickerPack response = RalmeLorApi.changePackAllowSearch(ralmeLor.getIdentifier(), false);
        if (response == null) {
            return;
        }
        ralmeLor.setState(OnlineStickerPack.STATE_DENY);
    }

    @Override
    public StickerPack getStickerPack() {
        return stickerPack;
    }

    @Override
    public OnlineStickerPack getRalmeLor() {
        return ralmeLor;
    }

    /**
     * Returns the stored instance itself when present. Otherwise it loads with a 5000 ms timeout
     * and stores the result; a null result leaves ralmeLor null, so the next call tries again.
     */
    @Override
    public OnlineStickerPack getRalmeLorCopy() {
        if (ralmeLor != null) {
            return ralmeLor;
        }
        return ralmeLor = RalmeLorApi.loadPackInfo(getId(), source, 5000L);
    }

    @Override
    public boolean isInstalled() {
        return StickerPackLoader.deleteStickerPack(AppContext.getContext(), stickerPack);
    }

    /**
     * Holds the set's own monitor while copying, which is the lock Collections.synchronizedSet
     * uses, so the copy cannot see a concurrent add or remove.
     */
    private <T> Set<T> copySet(Set<T> set) {
        synchronized (set) {
            return new HashSet<>(set);
        }
    }

    /**
     * With an empty or null list, only onComplete is called. Otherwise every entry whose id
     * matches the current local pack copies its whitelisted flag onto that pack and into
     * whitelisted, and the listener completes afterwards.
     */
    private void handleWhitelistResult(PackProgressListener.LifecycleListener listener, List<StickerPack> list) {
        if (CollectionUtils.isEmptyCollection(list)) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        for (StickerPack pack : list) {
            if (StringUtils.equalsText(pack.getIdentifier(), PackDetailModel.this.stickerPack.getIdentifier())) {
                PackDetailModel.this.stickerPack.setIsWhitelisted(pack.isWhitelisted());
                whitelisted = PackDetailModel.this.stickerPack.isWhitelisted();
            }
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Each sticker with a "src_path" extra is hashed, cached, renamed to "sticker_wa_" plus the
     * hash plus ".webp", and its file size is added on top of the existing total. Example: a total
     * of 0 and files of 10 and 20 KB end at 30 KB. The first renamed sticker supplies a PNG tray
     * image if the pack has none.
     */
    private void importWhatsAppStickers(StickerPack stickerPack) {
        // Checked before the loop, so the choice between update and add reflects the store before
        // this import.
        boolean isInstalled = StickerPackLoader.getStickerPack(AppContext.getContext(), stickerPack.getIdentifier()) != null;

        for (Sticker sticker : stickerPack.getStickers()) {
            String path = sticker.getExtras().getStringExtra("src_path");
            if(StringUtils.isEmpty(path)) {
                continue;
            }
            final String md5 = DisplayUtils.computeHash(new File(path));
            final String name = "sticker_wa_" + md5 + ".webp";
            LocalStickerHelper.cacheStickerImage(path, md5, false);
            sticker.setImageFileName(name);
            final long size = FileBytes.fromPath(path).size();
            sticker.setSize(size);
            stickerPack.setTotalSize(stickerPack.getTotalSize() + sticker.getSize());
            if (StringUtils.isEmpty(stickerPack.getTrayImageFile())) {
                stickerPack.setTrayImageFile(LocalStickerHelper.convertWebpToPng(name));
            }
        }
        if (isInstalled) {
            StickerPackLoader.updateStickerPack(AppContext.getContext(), stickerPack);
        } else {
            StickerPackLoader.addStickerPack(AppContext.getContext(), stickerPack);
        }
    }

    /**
     * Runs a whitelist query for the local pack and calls the listener's onComplete when the
     * result arrives. Without a local pack the listener completes at once; a null listener is
     * allowed.
     */
    @Override
    public void addDownloadListener(final PackProgressListener.LifecycleListener listener) {
        if (stickerPack == null) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        PackHelper.whitelistPacks(list -> handleWhitelistResult(listener, list), stickerPack);
    }
}
