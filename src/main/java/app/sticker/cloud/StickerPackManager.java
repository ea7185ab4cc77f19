/*
 * Keeps the sticker packs currently uploading and downloading, keyed by pack identifier, and
 * relays the loader's callbacks to every registered listener of the matching kind. uploadPack and
 * downloadPack each give StickerPackLoader a one-off listener. That listener adds the pack to its
 * in-flight map on onPackReady, forwards each callback to the registered listeners, logs analytics
 * events, and removes the entry on the callbacks that end the transfer. A repeated call for an
 * identifier still in its map starts nothing and instead replays progress through
 * notifyAllProgress.
 */
package app.sticker.cloud;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.analytics2.Analytics;
import app.sticker.PackUnactivedTracker;
import app.sticker.StickerPackLoader;
import app.sticker5.ServiceLocator;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.StringUtils;
import events.EventParams;
import events.EventParamsBuilder;
import log.Logger2;
import remoteconfig.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StickerPackManager {

    /**
     * In-flight uploads, identifier to StickerPack. An entry is added only when the loader reports
     * onPackReady, so the duplicate check in uploadPack cannot see a pack whose loader has not
     * reached that point.
     */
    private Map uploadingPacks;
    /**
     * Registered StickerPackListener instances. Because this is a set, a listener registered twice
     * still gets one copy of each event.
     */
    private Set uploadListeners;
    /**
     * In-flight downloads, identifier to OnlineStickerPack, with the same lifetime as
     * uploadingPacks: from onPackReady to a terminal callback.
     */
    private Map downloadingPacks;
    /**
     * Registered RalmeLorListener instances, filled by addListener.
     */
    private Set downloadListeners;

    /**
     * Package-private; ManagerHolder.init creates the instance that ManagerHolder.getInstance
     * hands out.
     */
    StickerPackManager() {
        // Synchronized views make single calls such as put, remove and containsKey atomic.
        // Iterating them is not covered by that lock, so notifyAllProgress iterates over copies.
        this.uploadingPacks = Collections.synchronizedMap(new ArrayMap());
        this.uploadListeners = Collections.synchronizedSet(new ArraySet());
        this.downloadingPacks = Collections.synchronizedMap(new ArrayMap());
        this.downloadListeners = Collections.synchronizedSet(new ArraySet());
    }

    /**
     * Logs one Noti_Download_Pack or Base_Download_Pack event: Noti when source starts with
     * "push", Base otherwise. time_used is the time since startTime, formatted by
     * EventParamsBuilder.formatDuration and prefixed with "-" when success is false, so failures
     * read as negative durations.
     */
    private void sendDownloadEvent(final String packId, final boolean success, final String source, final String type, final long startTime, final String flag) {
        final String empty = "";
        final StringBuilder builder = new StringBuilder();
        String prefix;
        if (success) {
            prefix = empty;
        } else {
            prefix = "-";
        }
        final String timeUsed = builder.append(prefix).append(EventParamsBuilder.formatDuration(System.currentTimeMillis() - startTime)).toString();
        final String eventPrefix = StringUtils.startsWithText(source, "push") ? "Noti" : "Base";
        // contentLang, firstIn and firstDay are read from the AppConfig service on each call and
        // sent as text through String.valueOf.
        final EventParamsBuilder.ParamMap params = EventParamsBuilder.create().add("pack_id", packId).add("result", success ? "success" : "failed").add("source", source).add("time_used", timeUsed).add("type", type).add("contentLang", String.valueOf(ServiceLocator.getService(AppConfig.class).getContentLang())).add("firstIn", String.valueOf(ServiceLocator.getService(AppConfig.class).getFirstIn())).add("firstDay", String.valueOf(ServiceLocator.getService(AppConfig.class).getFirstDay()));
        // A non-empty flag adds both flag and a msg with underscores turned into spaces; for
        // example, "permission_failed" gives msg "permission failed". The success path passes ""
        // and so sends neither.
        if (!TextUtils.isEmpty(flag)) {
            params.add("flag", flag).add("msg", flag.replace("_", " "));
        }
        Analytics.logEvent(eventPrefix + "_Download_Pack", params.build());
    }

    /**
     * Starts downloading an online pack through StickerPackLoader.loadRalmeLor unless its
     * identifier is already in downloadingPacks. The type, start time, identifier and source are
     * captured once here and shared by every event this download logs.
     */
    public void downloadPack(final FragmentActivity host, final OnlineStickerPack onlineStickerPack) {
        // Duplicate request: no second load is started. Instead, listeners get a 0/0 progress
        // replay for every pack in flight, uploads included.
        if (this.downloadingPacks.containsKey(onlineStickerPack.getIdentifier())) {
            this.notifyAllProgress();
            return;
        }
        // A getAllowSearch() value of exactly 1 marks a public pack; any other value, 0 included,
        // is logged as Private.
        final String packType = (onlineStickerPack.getAllowSearch() == 1L) ? "Public" : "Private";
        final long currentTimeMillis = System.currentTimeMillis();
        final String identifier = onlineStickerPack.getIdentifier();
        // Read from the pack's extras; sendDownloadEvent uses it to choose the Noti or Base event
        // name.
        final String source = onlineStickerPack.getExtras().getStringExtra("source");
        StickerPackLoader.loadRalmeLor(host, onlineStickerPack, new PackProgressListener.RalmeLorListener() {
            // Always true, so every registered download listener receives every event of this
            // download, whichever pack that listener is watching.
            public boolean allowPack(final OnlineStickerPack onlineStickerPack) {
                return true;
            }

            public void handleFailure(final OnlineStickerPack onlineStickerPack, final Throwable throwable) {
                // Iterates a copy of the listener set, so a listener may remove itself inside
                // onFailure without disturbing the loop.
                final Iterator iterator = new ArrayList(StickerPackManager.this.downloadListeners).iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.RalmeLorListener ralmeLorListener = (PackProgressListener.RalmeLorListener) iterator.next();
                    if (allowPack(onlineStickerPack)) {
                        ralmeLorListener.onFailure(onlineStickerPack, throwable);
                    }
                }
                // Listeners are notified and the failure is logged before the entry is removed, so
                // during their onFailure callbacks this pack still counts as downloading.
                StickerPackManager.this.sendDownloadEvent(identifier, false, source, packType, currentTimeMillis, "failed");
                StickerPackManager.this.downloadingPacks.remove(onlineStickerPack.getIdentifier());
            }

            // Progress is logged at debug level and passed on to each listener unchanged.
            public void handleProgress(final OnlineStickerPack onlineStickerPack, final long progress, final long total) {
                Logger2.debug("CloudManager", "onProcess: " + onlineStickerPack.getIdentifier() + "; progress=" + progress + "; total=" + total);
                final Iterator iterator = StickerPackManager.this.downloadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.RalmeLorListener ralmeLorListener = (PackProgressListener.RalmeLorListener) iterator.next();
                    if (allowPack(onlineStickerPack)) {
                        ralmeLorListener.onProgress(onlineStickerPack, progress, total);
                    }
                }
            }

            // Ends the download the same way as a failure: listeners are told, a failed event with
            // flag permission_failed is logged, and then the entry is dropped.
            public void handlePermissionDenied(final OnlineStickerPack onlineStickerPack) {
                final Iterator iterator = StickerPackManager.this.downloadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.RalmeLorListener ralmeLorListener = (PackProgressListener.RalmeLorListener) iterator.next();
                    if (allowPack(onlineStickerPack)) {
                        ralmeLorListener.onPermissionDenied(onlineStickerPack);
                    }
                }
                StickerPackManager.this.sendDownloadEvent(identifier, false, source, packType, currentTimeMillis, "permission_failed");
                StickerPackManager.this.downloadingPacks.remove(onlineStickerPack.getIdentifier());
            }

            public void handleReady(final OnlineStickerPack onlineStickerPack) {
                // The entry is stored before listeners are told, so a listener that calls
                // notifyAllProgress from onPackReady already sees this pack.
                StickerPackManager.this.downloadingPacks.put(onlineStickerPack.getIdentifier(), onlineStickerPack);
                final Iterator iterator = StickerPackManager.this.downloadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.RalmeLorListener ralmeLorListener = (PackProgressListener.RalmeLorListener) iterator.next();
                    if (allowPack(onlineStickerPack)) {
                        ralmeLorListener.onPackReady(onlineStickerPack);
                    }
                }
            }

            // The Object-typed callbacks cast to OnlineStickerPack and delegate to the typed
            // handlers above; an argument of any other type throws ClassCastException.
            @Override
            public boolean isAllowed(final Object pack) {
                return allowPack((OnlineStickerPack) pack);
            }

            @Override
            public void onFailure(final Object pack, final Throwable throwable) {
                handleFailure((OnlineStickerPack) pack, throwable);
            }

            // Success path: listeners get the finished StickerPack, a success event with no flag
            // is logged, the identifier goes to PackUnactivedTracker, and the entry is removed
            // last.
            @Override
            public void onPackDownloaded(final OnlineStickerPack onlineStickerPack, final StickerPack stickerPack) {
                final Iterator iterator = StickerPackManager.this.downloadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.RalmeLorListener ralmeLorListener = (PackProgressListener.RalmeLorListener) iterator.next();
                    if (allowPack(onlineStickerPack)) {
                        ralmeLorListener.onPackDownloaded(onlineStickerPack, stickerPack);
                    }
                }
                StickerPackManager.this.sendDownloadEvent(identifier, true, source, packType, currentTimeMillis, "");
                PackUnactivedTracker.trackUnactived(onlineStickerPack.getIdentifier());
                StickerPackManager.this.downloadingPacks.remove(onlineStickerPack.getIdentifier());
            }

            @Override
            public void onPackReady(final Object pack) {
                handleReady((OnlineStickerPack) pack);
            }

            // Always reports the pack this download was started for, not the argument.
            @Override
            public void onPackStart(final OnlineStickerPack pack) {
                // This callback ends the download: after notifying listeners of onPackStart, it
                // logs a failed event with flag download_failed and drops the in-flight entry.
                final Iterator iterator = StickerPackManager.this.downloadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.RalmeLorListener ralmeLorListener = (PackProgressListener.RalmeLorListener) iterator.next();
                    if (allowPack(onlineStickerPack)) {
                        ralmeLorListener.onPackStart(onlineStickerPack);
                    }
                }
                StickerPackManager.this.sendDownloadEvent(identifier, false, source, packType, currentTimeMillis, "download_failed");
                StickerPackManager.this.downloadingPacks.remove(onlineStickerPack.getIdentifier());
            }

            @Override
            public void onPermissionDenied(final Object pack) {
                handlePermissionDenied((OnlineStickerPack) pack);
            }

            @Override
            public void onProgress(final Object pack, final long progress, final long total) {
                handleProgress((OnlineStickerPack) pack, progress, total);
            }
        });
    }

    /**
     * False for a null pack or an empty identifier. Otherwise it is true only while the identifier
     * sits in uploadingPacks, that is, between onPackReady and a terminal upload callback.
     */
    public boolean isPackUploading(final StickerPack stickerPack) {
        return stickerPack != null && !StringUtils.isEmpty(stickerPack.getIdentifier()) && this.uploadingPacks.containsKey(stickerPack.getIdentifier());
    }

    /**
     * Sorts listeners by interface. StickerPackListener is checked first, so a listener
     * implementing both interfaces is registered for uploads only; a listener implementing neither
     * is silently ignored.
     */
    public void addListener(final PackProgressListener packProgressListener) {
        if (packProgressListener instanceof PackProgressListener.StickerPackListener) {
            this.uploadListeners.add(packProgressListener);
            return;
        }
        if (packProgressListener instanceof PackProgressListener.RalmeLorListener) {
            this.downloadListeners.add(packProgressListener);
        }
    }

    /**
     * Replays state rather than real progress: each in-flight pack is sent onProgress(pack, 0, 0)
     * for every listener whose isAllowed accepts it. For example, two uploading packs and three
     * upload listeners give six calls. Listeners therefore receive a total of 0 from here.
     */
    public void notifyAllProgress() {
        // Iterates copies of the maps and sets, so listeners may register, unregister or finish
        // packs during the callbacks without affecting this pass.
        final Iterator<StickerPack> iterator = new ArrayList<StickerPack>(this.uploadingPacks.values()).iterator();
        while (iterator.hasNext()) {
            final StickerPack stickerPack = iterator.next();
            final Iterator<PackProgressListener.StickerPackListener> listenerIterator = new ArrayList<PackProgressListener.StickerPackListener>(this.uploadListeners).iterator();
            while (listenerIterator.hasNext()) {
                final PackProgressListener.StickerPackListener stickerPackListener = listenerIterator.next();
                if (stickerPackListener.isAllowed(stickerPack)) {
                    stickerPackListener.onProgress(stickerPack, 0L, 0L);
                }
            }
        }
        // The same replay for downloads, sent to download listeners only.
        final Iterator<OnlineStickerPack> ralmeLorIterator = new ArrayList<OnlineStickerPack>(this.downloadingPacks.values()).iterator();
        while (ralmeLorIterator.hasNext()) {
            final OnlineStickerPack onlineStickerPack = ralmeLorIterator.next();
            final Iterator<PackProgressListener.RalmeLorListener> onlineListenerIterator = new ArrayList<PackProgressListener.RalmeLorListener>(this.downloadListeners).iterator();
            while (onlineListenerIterator.hasNext()) {
                final PackProgressListener.RalmeLorListener ralmeLorListener = onlineListenerIterator.next();
                if (ralmeLorListener.isAllowed(onlineStickerPack)) {
                    ralmeLorListener.onProgress(onlineStickerPack, 0L, 0L);
                }
            }
        }
    }

    /**
     * Mirrors addListener with the same interface order; removing a listener that was never
     * registered has no effect.
     */
    public void removeListener(final PackProgressListener packProgressListener) {
        if (packProgressListener instanceof PackProgressListener.StickerPackListener) {
            this.uploadListeners.remove(packProgressListener);
            return;
        }
        if (packProgressListener instanceof PackProgressListener.RalmeLorListener) {
            this.downloadListeners.remove(packProgressListener);
        }
    }

    /**
     * Starts uploading a local pack through StickerPackLoader.loadLocalPack unless its identifier
     * is already in uploadingPacks. isPrivate picks the Private or Public event names, loaderFlag
     * is only passed through to the loader, and label is sent only with Pack_Upload_Succ.
     */
    public void uploadPack(final FragmentActivity host, final StickerPack stickerPack, final boolean isPrivate, final boolean loaderFlag, final String label) {
        // Same duplicate handling as downloadPack: a 0/0 progress replay and no second upload.
        if (this.uploadingPacks.containsKey(stickerPack.getIdentifier())) {
            this.notifyAllProgress();
            return;
        }
        final String packType = isPrivate ? "Private" : "Public";
        // Start time used for the time parameter of the success event.
        final long currentTimeMillis = System.currentTimeMillis();
        StickerPackLoader.loadLocalPack(host, stickerPack, isPrivate, loaderFlag, new PackProgressListener.StickerPackListener() {
            // Always true, as in downloadPack, so each upload listener hears about every upload.
            public boolean allowPack(final StickerPack stickerPack) {
                return true;
            }

            public void handleFailure(final StickerPack stickerPack, final Throwable throwable) {
                // Unlike the download side, the entry is removed before listeners run, so
                // isPackUploading already returns false inside their callbacks.
                StickerPackManager.this.uploadingPacks.remove(stickerPack.getIdentifier());
                final Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.StickerPackListener stickerPackListener = (PackProgressListener.StickerPackListener) iterator.next();
                    if (allowPack(stickerPack)) {
                        stickerPackListener.onFailure(stickerPack, throwable);
                    }
                }
                // Only private uploads log this failure event; a failed public upload sends no
                // analytics event. msg is the throwable's message, which may be null.
                if (!TextUtils.equals("Public", packType)) {
                    Analytics.logEvent("Base_Pack_Upload_" + packType + "_Failed", EventParamsBuilder.create().add("flag", "failed").add("msg", throwable.getMessage()).build());
                }
            }

            // Progress is logged at debug level and passed on to each listener unchanged.
            public void handleProgress(final StickerPack stickerPack, final long progress, final long total) {
                Logger2.debug("CloudManager", "onProcess " + stickerPack.getIdentifier());
                final Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.StickerPackListener stickerPackListener = (PackProgressListener.StickerPackListener) iterator.next();
                    if (allowPack(stickerPack)) {
                        stickerPackListener.onProgress(stickerPack, progress, total);
                    }
                }
            }

            // Handled as a failure: the entry is removed, listeners are told, and private packs
            // log a failure event with flag permission_failed.
            public void handlePermissionDenied(final StickerPack stickerPack) {
                StickerPackManager.this.uploadingPacks.remove(stickerPack.getIdentifier());
                final Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.StickerPackListener stickerPackListener = (PackProgressListener.StickerPackListener) iterator.next();
                    if (allowPack(stickerPack)) {
                        stickerPackListener.onPermissionDenied(stickerPack);
                    }
                }
                if (!TextUtils.equals("Public", packType)) {
                    Analytics.logEvent("Base_Pack_Upload_" + packType + "_Failed", EventParamsBuilder.create().add("flag", "permission_failed").add("msg", "permission failed").build());
                }
            }

            public void handleReady(final StickerPack stickerPack) {
                // The reverse of the failure logging: only public uploads log the
                // Base_Pack_Upload_Public start event.
                if (!TextUtils.equals("Private", packType)) {
                    Analytics.logEvent("Base_Pack_Upload_" + packType, EventParamsBuilder.create().add("type", packType).build());
                }
                // The entry is stored before listeners run, so notifyAllProgress called from
                // onPackReady already includes this pack.
                StickerPackManager.this.uploadingPacks.put(stickerPack.getIdentifier(), stickerPack);
                final Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.StickerPackListener stickerPackListener = (PackProgressListener.StickerPackListener) iterator.next();
                    if (allowPack(stickerPack)) {
                        stickerPackListener.onPackReady(stickerPack);
                    }
                }
            }

            // The Object-typed callbacks cast to StickerPack and delegate to the typed handlers;
            // an argument of any other type throws ClassCastException.
            @Override
            public boolean isAllowed(final Object pack) {
                return allowPack((StickerPack) pack);
            }

            @Override
            public void onFailure(final Object pack, final Throwable throwable) {
                handleFailure((StickerPack) pack, throwable);
            }

            @Override
            public void onPackReady(final Object pack) {
                handleReady((StickerPack) pack);
            }

            @Override
            public void onPermissionDenied(final Object pack) {
                handlePermissionDenied((StickerPack) pack);
            }

            @Override
            public void onProgress(final Object pack, final long progress, final long total) {
                handleProgress((StickerPack) pack, progress, total);
            }

            @Override
            public void onUploadComplete(final StickerPack stickerPack, final OnlineStickerPack onlineStickerPack) {
                // A null online pack returns at once: no event is logged, no listener is called,
                // and the pack stays in uploadingPacks, so later uploadPack calls for it only
                // replay progress.
                if (onlineStickerPack == null) {
                    return;
                }
                // Logged for every completed upload, public or private, with label as its value.
                Analytics.logEvent("Pack_Upload_Succ", new EventParams().withValue(label));
                StickerPackManager.this.uploadingPacks.remove(stickerPack.getIdentifier());
                final Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.StickerPackListener stickerPackListener = (PackProgressListener.StickerPackListener) iterator.next();
                    if (allowPack(stickerPack)) {
                        stickerPackListener.onUploadComplete(stickerPack, onlineStickerPack);
                    }
                }
                // Built for both types but sent only for public packs. count is the number of
                // stickers, size is the pack's total size, and time is the time since uploadPack
                // ran; UserCenter.getUserOrFake supplies the user id and name.
                final HashMap params = EventParamsBuilder.create().add("name", onlineStickerPack.getName()).add("pack_id", onlineStickerPack.getIdentifier()).add("user_id", UserCenter.getInstance().getUserOrFake().getId()).add("user_name", UserCenter.getInstance().getUserOrFake().getName()).add("count", String.valueOf(stickerPack.getStickers().size())).add("size", String.valueOf(stickerPack.getTotalSize())).add("time", EventParamsBuilder.formatDuration(System.currentTimeMillis() - currentTimeMillis)).build();
                if (!TextUtils.equals("Private", packType)) {
                    Analytics.logEvent("Base_Pack_Upload_" + packType + "_Succ", params);
                }
            }

            // Clears the entry and relays onUploadSuccess to listeners. For private packs this is
            // logged as a failure event with flag upload_failed; public packs log nothing here.
            @Override
            public void onUploadSuccess(final StickerPack stickerPack) {
                StickerPackManager.this.uploadingPacks.remove(stickerPack.getIdentifier());
                final Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while (iterator.hasNext()) {
                    final PackProgressListener.StickerPackListener stickerPackListener = (PackProgressListener.StickerPackListener) iterator.next();
                    if (allowPack(stickerPack)) {
                        stickerPackListener.onUploadSuccess(stickerPack);
                    }
                }
                if (!TextUtils.equals("Public", packType)) {
                    Analytics.logEvent("Base_Pack_Upload_" + packType + "_Failed", EventParamsBuilder.create().add("flag", "upload_failed").add("msg", "upload failed").build());
                }
            }
        });
    }
}
