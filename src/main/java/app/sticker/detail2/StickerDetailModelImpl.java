package app.sticker.detail2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.collection.data.CollectionManager;
import app.listener.ItemListenerAdapter;
import app.sticker.cloud.CloudStorageManager;
import app.sticker.item.OnlineStickerItem;
import app.sticker2.BrandHelper;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PackBoxHelper;
import app.sticker2.PackInstallChecker;
import app.storage.PreferenceStore;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.StringUtils;
import core.AppContext;
import io.reactivex.Single;
import loader.DataLoadListener;
import tenor.OnlineStickerApi;

/**
 * The sticker behind the sticker detail screen: the object handed over (virtual, mix or simple
 * sticker), else the online sticker loaded by id; its state on this device; the pack it is saved
 * into (the named pack, else the box pack of its kind); and its related stickers and packs.
 */
public class StickerDetailModelImpl implements StickerDetailModel {

    private OpenStickerDetailParams params;
    private String portal;
    private String extra;
    private String packName;
    private String stickerId;
    private String templateId;
    private Object sticker;

    private DataLoadListener relatedListener;
    private final List relatedStickers = new ArrayList();
    private final List relatedPacks = new ArrayList();
    private boolean relatedLoaded;
    private boolean hasMoreRelated = true;

    // ---- the sticker ----

    @Override
    public void setParams(OpenStickerDetailParams params) {
        this.params = params;
    }

    @Override
    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    @Override
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public String getTemplateId() {
        if (!TextUtils.isEmpty(templateId)) return templateId;
        OnlineSticker online = getOnlineSticker();
        return online != null ? online.getTemplateId() : null;
    }

    @Override
    public void setPortal(String portal) {
        this.portal = portal;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void setPackName(String packName) {
        this.packName = packName;
    }

    @Override
    public void setVirtualSticker(VirtualSticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void setSimpleSticker(SimpleSticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void setMixSticker(MixSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * Without a handed-over object the online sticker is loaded by id: from the cache only on the
     * main thread, else from the server (up to 10 s).
     */
    @Override
    public synchronized Object getSticker() {
        if (sticker == null && !TextUtils.isEmpty(stickerId)) {
            boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
            sticker = OnlineStickerApi.loadStickerInfo(stickerId, portal, mainThread ? 0L : 10000L);
        }
        return sticker;
    }

    @Override
    public Object getData() {
        return getSticker();
    }

    @Override
    public OnlineSticker getOnlineSticker() {
        Object current = getSticker();
        return current instanceof OnlineSticker ? (OnlineSticker) current : null;
    }

    /** The sticker's file on this device: the local sticker itself, or the saved copy of an online one. */
    @Override
    public DalveRo getLocalSticker() {
        Object current = getSticker();
        if (current instanceof DalveRo) return (DalveRo) current;
        File file = localFile();
        if (file == null || !file.exists()) return null;
        DalveRo local = new DalveRo();
        local.setPath(file.getAbsolutePath());
        local.setAnim(isAnimated());
        local.setTemplateId(getTemplateId());
        OnlineSticker online = getOnlineSticker();
        if (online != null) {
            local.setAuthor(online.getAuthorName());
            local.setCreateTime(online.getCreateTime());
        }
        return local;
    }

    @Override
    public String getStickerId() {
        Object current = sticker;
        if (current instanceof OnlineSticker) return ((OnlineSticker) current).getId();
        if (current instanceof VirtualSticker) return ((VirtualSticker) current).getId();
        if (current instanceof SimpleSticker && ((SimpleSticker) current).getId() != null) return ((SimpleSticker) current).getId();
        if (current instanceof MixSticker && !TextUtils.isEmpty(((MixSticker) current).getOnlineId())) return ((MixSticker) current).getOnlineId();
        if (current instanceof DalveRo) return ((DalveRo) current).generateStickerId();
        return stickerId;
    }

    /** The sticker's tags as its name, else its id. */
    @Override
    public String getStickerName() {
        List tags = getSourceType();
        if (!tags.isEmpty()) return TextUtils.join(" ", tags);
        return getStickerId();
    }

    /** Width and height of the sticker image; 512 x 512 (the WhatsApp size) when not on this device. */
    @Override
    public Pair getStickerSize() {
        String path = localPath();
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                return new Pair(options.outWidth, options.outHeight);
            }
        }
        return new Pair(512, 512);
    }

    @Override
    public String getShareUrl() {
        OnlineSticker online = getOnlineSticker();
        return online != null ? online.getShareLink() : null;
    }

    /** The sticker's code: the presenter hands it to the share dialog's code and the download sheet's code line. */
    @Override
    public String getPosterUrl() {
        OnlineSticker online = getOnlineSticker();
        return online != null ? online.getShortId() : null;
    }

    /** The sticker's id, which the presenter hands to the download sheet with the code. */
    @Override
    public String getLogoUrl() {
        OnlineSticker online = getOnlineSticker();
        return online != null ? online.getId() : null;
    }

    @Override
    public List getSourceType() {
        OnlineSticker online = getOnlineSticker();
        if (online != null && online.getTags() != null) return online.getTags();
        return Collections.emptyList();
    }

    @Override
    public boolean isLocal() {
        return localPath() != null;
    }

    @Override
    public boolean isHd() {
        Object current = getSticker();
        if (current instanceof OnlineSticker) return ((OnlineSticker) current).isHdSticker();
        if (current instanceof DalveRo) return ((DalveRo) current).isHdSticker();
        return false;
    }

    /** An HD sticker is always saved in HD. */
    @Override
    public boolean isHdSelected() {
        return isHd();
    }

    @Override
    public boolean isAnimated() {
        Object current = getSticker();
        if (current instanceof OnlineSticker) return ((OnlineSticker) current).getAnim() == 1;
        if (current instanceof DalveRo) return ((DalveRo) current).isAnim();
        if (current instanceof SimpleSticker) return ((SimpleSticker) current).getAnimatedStickerPack();
        String path = localPath();
        return path != null && BitmapUtils.isAnimatedFile(new File(path));
    }

    /** Everything but a Tenor GIF can open in the maker. */
    @Override
    public boolean isEditable() {
        Object current = getSticker();
        return current != null && !(current instanceof VirtualSticker && !TextUtils.isEmpty(((VirtualSticker) current).getTenorId()));
    }

    /** Only a preview is known: no sticker object could be had yet. */
    @Override
    public boolean isPreview() {
        return sticker == null;
    }

    @Override
    public boolean isCollected() {
        String id = getStickerId();
        return !TextUtils.isEmpty(id)
                && !CollectionManager.INSTANCE.getCollectionsOfSticker(id, Integer.MAX_VALUE, null).isEmpty();
    }

    /** The sticker file is in a pack that is added to WhatsApp. */
    @Override
    public boolean isInWhatsApp() {
        String fileName = fileName();
        if (fileName == null) return false;
        Context context = AppContext.getContext();
        for (Object o : StickerPackLoader.getStickerPacks(context)) {
            StickerPack pack = (StickerPack) o;
            if (containsFile(pack, fileName) && PackInstallChecker.isPackAdded(context, pack.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDownloaded() {
        String id = getStickerId();
        if (TextUtils.isEmpty(id)) return false;
        File file = localFile();
        return (file != null && file.exists())
                || PreferenceStore.getInstance().contains("OnlineStickersDownloaded", id);
    }

    @Override
    public boolean isBrandSticker() {
        String path = localPath();
        return path != null && BrandHelper.isSameAsStandardPreset(path);
    }

    @Override
    public boolean isStickerReady() {
        return getSticker() != null;
    }

    // ---- adding to a pack ----

    @Override
    public boolean isDefaultPack() {
        return TextUtils.isEmpty(packName);
    }

    /** The pack named by setPackName, else the box pack of the sticker's kind. */
    @Override
    public StickerPack getTargetPack() {
        if (!isDefaultPack()) {
            for (Object o : StickerPackLoader.getStickerPacks(AppContext.getContext())) {
                StickerPack pack = (StickerPack) o;
                if (TextUtils.equals(pack.getName(), packName)) return pack;
            }
        }
        return PackBoxHelper.getBoxPack(isAnimated());
    }

    /**
     * Copies the sticker file into the files dir as &lt;id&gt;.webp, adds it to the target pack
     * and records the download.
     */
    @Override
    public boolean download() {
        try {
            String id = getStickerId();
            File dest = localFile();
            if (TextUtils.isEmpty(id) || dest == null) return false;
            if (!dest.exists()) {
                File src = sourceFile();
                if (src == null || !src.exists()) return false;
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            LocalStickerHelper.markOnlineStickersDownloaded(id);
            StickerPack pack = getTargetPack();
            if (pack == null) return false;
            if (!containsFile(pack, dest.getName())) {
                pack.getStickers().add(new Sticker(dest.getName()));
                StickerPackLoader.updateStickerPack(AppContext.getContext(), pack);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** An unused reward (the HD count set to -1) is dropped when the reward dialog closes. */
    @Override
    public void clearReward() {
        if (PreferenceStore.getInstance().getInt("hd_sticker_download_count") < 0) {
            PreferenceStore.getInstance().putInt("hd_sticker_download_count", 0);
        }
    }

    @Override
    public Single<Uri> loadShareUri(Fragment fragment) {
        return Single.fromCallable(() -> {
            File file = sourceFile();
            if (file == null || !file.exists()) throw new IllegalStateException("no sticker file");
            Context context = fragment.getContext() != null ? fragment.getContext() : AppContext.getContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        });
    }

    // ---- related ----

    @Override
    public void setRelatedListener(DataLoadListener listener) {
        this.relatedListener = listener;
    }

    /** The next page of related stickers from the server, and the user's packs to add to. */
    @Override
    public void loadRelated() {
        String id = getStickerId();
        relatedPacks.clear();
        relatedPacks.addAll(StickerPackLoader.getStickerPacks(AppContext.getContext()));
        if (TextUtils.isEmpty(id)) {
            relatedLoaded = true;
            hasMoreRelated = false;
            if (relatedListener != null) relatedListener.onFailed(Collections.emptyList(), "no sticker id");
            return;
        }
        OnlineStickerApi.loadStickersById("related_" + id, "OnLoad", 4, id, false, 0, 10000L, false, false,
                new ItemListenerAdapter() {
                    @Override
                    public void onItemsChanged(boolean refresh, boolean hasMore, List list) {
                        // The detail's list adapter shows feed items: each sticker as an OnlineStickerItem.
                        List items = new ArrayList<>();
                        if (list != null) for (Object o : list) items.add(o instanceof OnlineSticker ? new OnlineStickerItem((OnlineSticker) o) : o);
                        if (!relatedLoaded) relatedStickers.clear();
                        relatedStickers.addAll(items);
                        boolean append = relatedLoaded;
                        relatedLoaded = true;
                        hasMoreRelated = hasMore;
                        if (relatedListener != null) relatedListener.onSuccess(append, hasMore, items);
                    }

                    @Override
                    public void onItemsFailed(List list, String message) {
                        if (relatedListener != null) relatedListener.onFailed(list, message);
                    }
                });
    }

    @Override
    public boolean isRelatedLoaded() {
        return relatedLoaded;
    }

    @Override
    public boolean hasMoreRelated() {
        return hasMoreRelated;
    }

    @Override
    public List getRelatedStickers() {
        return relatedStickers;
    }

    @Override
    public List getRelatedPacks() {
        return relatedPacks;
    }

    /** The packs are read whole each time, so they replace the ones shown. */
    @Override
    public boolean getRelatedPackInfo() {
        return true;
    }

    @Override
    public void destroy() {
        relatedListener = null;
    }

    // ---- files ----

    /** The sticker's own file when it is one on this device. */
    private String localPath() {
        Object current = getSticker();
        if (current instanceof DalveRo) return ((DalveRo) current).getPath();
        if (current instanceof SimpleSticker) {
            Uri uri = ((SimpleSticker) current).getUri();
            if ("file".equals(uri.getScheme())) return uri.getPath();
        }
        if (current instanceof MixSticker || current instanceof VirtualSticker) {
            String path = current instanceof MixSticker ? ((MixSticker) current).getPath() : ((VirtualSticker) current).getPath();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) return path;
        }
        File file = localFile();
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /** Where the sticker is kept in the files dir: &lt;id&gt;.webp. */
    private File localFile() {
        String name = fileName();
        return name == null ? null : new File(AppContext.getContext().getFilesDir(), name);
    }

    private String fileName() {
        String id = getStickerId();
        if (TextUtils.isEmpty(id) || StringUtils.containsAny(id, "/")) return null;
        return id.endsWith(".webp") ? id : id + ".webp";
    }

    /** A file holding the sticker image: on this device, else downloaded into the cache. */
    private File sourceFile() {
        String path = localPath();
        if (path != null) return new File(path);
        OnlineSticker online = getOnlineSticker();
        if (online != null) return CloudStorageManager.downloadStickerToCache(online.getId(), online.getOriginal());
        return null;
    }

    private static boolean containsFile(StickerPack pack, String fileName) {
        for (Sticker s : pack.getStickers()) {
            if (TextUtils.equals(s.getImageFileName(), fileName)) return true;
        }
        return false;
    }
}
