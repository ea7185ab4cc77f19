/*
 * Manages sticker packs built on StickerPackLoader. It installs the region's default stickers from
 * assets into app storage, creates empty local packs filled with placeholder sticker files, and
 * loads packs with publisher, cloud, upload and whitelist flags from PreferenceStore. The
 * "download_packs" list ties these together: createLocalPack adds to it, and loadPacksWithUsers
 * keeps only packs found in it. Whitelist refreshes run on a worker thread after a short delay and
 * report through PackListCallback.
 */
package app.sticker2;

import android.content.res.AssetManager;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;
import com.bratelio.sticker.pack.PackSyncer;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.OnlineUserInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.FileUtils;

import core.AppContext;
import app.mine.loader.LocalPackRepository;
import app.storage.PreferenceStore;
import app.sticker.cloud.UgcPackHelper;
import log.Logger2;
import remoteconfig.AppConfig;
import app.sticker5.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class PackHelper {
    /**
     * Three placeholder file names for static packs; animEmptyStickerFiles below holds the
     * animated ones. Both lists are fixed-size and set in the static block.
     */
    public static final List emptyStickerFiles;
    public static final List animEmptyStickerFiles;

    /**
     * Opens the asset named by `to` and writes its bytes to the app file named `from`. With
     * addImage, `from` is moved to the front of the local sticker list. Returns false when the
     * asset cannot be read or the write fails.
     */
    private static boolean copyAssetToFile(String from, String to, boolean addImage) {
        AssetManager assets = AppContext.get().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(to);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[100];
            // Copies in 100-byte chunks until read returns zero or less.
            while ((nRead = inputStream.read(data, 0, data.length)) > 0) {
                buffer.write(data, 0, nRead);
            }

            if (!FileUtils.writeBytesToFile(from, buffer.toByteArray())) {
                return false;
            }
            if (addImage) {
                LocalStickerHelper.updateLocalStickerKey(from, true, false);
            }
            return true;
        } catch (Exception e) {
            Logger2.error("PackHelper", e);
        } finally {
            DisplayUtils.closeQuietly(inputStream);
        }
        return false;
    }

    private static boolean copyAssetSticker(String from, String to) {
        return copyAssetToFile(from, to, true);
    }

    /**
     * Builds a pack from the three placeholder stickers, using a PNG converted from
     * "empty_sticker.webp" as the tray. It returns null when the loader rejects the pack;
     * otherwise the pack is added to "download_packs" and to the repository, both with the same
     * identifier.
     */
    public static StickerPack createLocalPack(String packName, String author, boolean isAnim) {
        List<Sticker> stickerList = new ArrayList<>();

        List res = isAnim ? animEmptyStickerFiles : emptyStickerFiles;
        for (Object object : res) {
            stickerList.add(new Sticker((String) object));
        }

        String trayImageFile = LocalStickerHelper.convertWebpToPng("empty_sticker.webp");
        StickerPack pack = new StickerPack(packName, trayImageFile, stickerList);
        pack.setAnimatedStickerPack(isAnim);
        pack.setPublisher(author);

        if (StickerPackLoader.addStickerPack(AppContext.get(), pack) == null) {
            return null;
        }

        PreferenceStore.getInstance().addToList("download_packs", pack.getIdentifier());
        LocalPackRepository.addPack(new MineLocalPack(
                pack.getIdentifier(),
                pack.getName(),
                isAnim ? 1 : 0,
                System.currentTimeMillis(),
                System.currentTimeMillis()));
        return pack;
    }

    /**
     * Fills the list up to three stickers from the placeholder files. Example: a list of 1 gets
     * the first two placeholders, and a list of 3 or more is unchanged.
     */
    public static void padWithEmptyStickers(ArrayList stickers, boolean animated) {
        if (stickers.size() < 3) {
            List res = animated ? animEmptyStickerFiles : emptyStickerFiles;
            for (Object emptySticker : res) {
                if (stickers.size() < 3) {
                    Sticker sticker = new Sticker((String) emptySticker);
                    stickers.add(sticker);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Loads all packs and sets user info, the cloud flag and the whitelist flag, optionally
     * syncing files. It then removes every pack whose identifier is not in "download_packs". The
     * list is read again after the loop, so any change made during the sync is taken into account.
     * Errors give an empty list.
     */
    public static ArrayList loadPacksWithUsers(boolean includeTruth, boolean validateFiles) {
        try {
            Logger2.debug("PackHelper", "loadPacks withTruthName=" + includeTruth + "; withVerify=" + validateFiles);

            ArrayList<StickerPack> packs = StickerPackLoader.getStickerPacks(AppContext.get());
            for (StickerPack pack : packs) {
                if (includeTruth) {
                    String publisherHint = null;
                    // The stored publisher is passed as a hint only when the remote config allows
                    // showing it; otherwise null is passed.
                    if (ServiceLocator.getService(AppConfig.class).shouldShowPublisher()) {
                        publisherHint = pack.getPublisher();
                    }
                    OnlineUserInfo user = UgcPackHelper.getOnlineUserInfoOrDefault(pack.getIdentifier(), publisherHint);
                    pack.setPublisher(user.getName());
                    pack.setAvatar(user.getAvatar());
                }

                String[] downloadPacks = PreferenceStore.getInstance().getStringArray("download_packs");
                pack.setCloudPack(Arrays.asList(downloadPacks).contains(pack.getIdentifier()));

                pack.setIsWhitelisted(PackInstallChecker.isWhitelisted(
                        AppContext.get(), pack.getIdentifier()));

                if (validateFiles) {
                    PackSyncer.sync(AppContext.get(), pack);
                }
            }

            List downloadPacks = Arrays.asList(PreferenceStore.getInstance().getStringArray("download_packs"));
            for (Iterator iterator = packs.iterator(); iterator.hasNext(); ) {
                StickerPack pack = (StickerPack) iterator.next();
                if (!downloadPacks.contains(pack.getIdentifier())) {
                    iterator.remove();
                }
            }
            return packs;
        } catch (Exception e) {
            Logger2.error("PackHelper", e);
        }
        return new ArrayList(Collections.EMPTY_LIST);
    }

    /**
     * Same enrichment as loadPacksWithUsers but with no filtering, and it also sets the uploaded
     * flag from "upload_packs".
     */
    public static ArrayList loadPacks(boolean withTruthName, boolean withVerify) {
        try {
            Logger2.debug("PackHelper", "loadPacks withTruthName=" + withTruthName + "; withVerify=" + withVerify);
            ArrayList stickerPacks = StickerPackLoader.getStickerPacks(AppContext.get());
            for (StickerPack stickerPack : (List<StickerPack>) stickerPacks) {
                if (withTruthName) {
                    OnlineUserInfo user = null;
                    if (ServiceLocator.getService(AppConfig.class).shouldShowPublisher()) {
                        user = UgcPackHelper.getOnlineUserInfoOrDefault(stickerPack.getIdentifier(), stickerPack.getPublisher());
                    } else {
                        user = UgcPackHelper.getOnlineUserInfoOrDefault(stickerPack.getIdentifier(), null);
                    }
                    stickerPack.setPublisher(user.getName());
                    stickerPack.setAvatar(user.getAvatar());
                }

                String[] _downloadPacks = PreferenceStore.getInstance().getStringArray("download_packs");
                stickerPack.setCloudPack(Arrays.asList(_downloadPacks).contains(stickerPack.getIdentifier()));

                String[] _uploadPacks = PreferenceStore.getInstance().getStringArray("upload_packs");
                stickerPack.setUploaded(Arrays.asList(_uploadPacks).contains(stickerPack.getIdentifier()));

                stickerPack.setIsWhitelisted(PackInstallChecker.isWhitelisted(AppContext.get(), stickerPack.getIdentifier()));
                if (withVerify) {
                    PackSyncer.sync(AppContext.get(), stickerPack);
                }
            }
            return stickerPacks;
        } catch (Exception e) {
            Logger2.error("PackHelper", e);
        }
        return new ArrayList(Collections.EMPTY_LIST);
    }

    /**
     * Runs once per region code: the done flag is saved only if every copy succeeded, so a failed
     * install is retried in full on a later call. Assets live under "stickers/" and are copied to
     * app files with the bare name.
     */
    public static void installDefaultStickers() {
        try {
            String doneKey = "default_sticker_" + ServiceLocator.getService(AppConfig.class).getRegionCode();
            if (!PreferenceStore.getInstance().getBoolean(doneKey, false)) {
                boolean ok = true;
                // Each of these is put at the front of the local list, so the last asset listed
                // ends up first.
                for (String stickerName : ServiceLocator.getService(AppConfig.class).getDefaultStickerAssets()) {
                    String localName = "stickers/" + stickerName;
                    // A single failure makes ok false for good, but the loops keep copying the
                    // remaining files.
                    if (copyAssetSticker(stickerName, localName) && ok) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                }

                // These files are copied without being added to the local sticker list.
                for (String name : ServiceLocator.getService(AppConfig.class).getDefaultStickerFiles()) {
                    String localName = "stickers/" + name;
                    if (copyAssetToFile(name, localName, false) && ok) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                }

                if (ok) {
                    PreferenceStore.getInstance().put(doneKey, true);
                }
            }
        } catch (Exception e) {
            Logger2.error("PackHelper", e);
        }
    }

    /**
     * Refreshes the whitelist flag of each pack on a worker thread after 100 ms and then passes
     * the packs to the callback. With no packs the callback is never called.
     */
    public static void whitelistPacks(PackListCallback packs, final StickerPack... _packs) {
        if (_packs == null || _packs.length == 0) {
            return;
        }
        ThreadUtils.executeDelayed(() -> {
            for (StickerPack _pack : _packs) {
                _pack.setIsWhitelisted(PackInstallChecker.isWhitelisted(AppContext.get(), _pack.getIdentifier()));
            }
            packs.onPacksLoaded(Arrays.asList(_packs));
        }, 100L);
    }

    /**
     * The same delayed refresh as whitelistPacks, for online packs.
     */
    public static void whitelistOnlinePacks(PackListCallback packs, final OnlineStickerPack... _packs) {
        if (_packs == null || _packs.length == 0) {
            return;
        }
        ThreadUtils.executeDelayed(() -> {
            for (OnlineStickerPack _pack : _packs) {
                _pack.setWhitelisted(PackInstallChecker.isWhitelisted(AppContext.get(), _pack.getIdentifier()));
            }
            packs.onPacksLoaded(Arrays.asList(_packs));
        }, 100L);
    }

    static {
        emptyStickerFiles = Arrays.asList("empty_sticker.webp", "empty_sticker1.webp", "empty_sticker2.webp");
        animEmptyStickerFiles = Arrays.asList("anim_empty_sticker.webp", "anim_empty_sticker1.webp", "anim_empty_sticker2.webp");
    }

    /**
     * Receives packs after the delayed whitelist refresh, on the thread that ThreadUtils uses for
     * the task.
     */
    public interface PackListCallback {
        void onPacksLoaded(List packs);
    }
}
