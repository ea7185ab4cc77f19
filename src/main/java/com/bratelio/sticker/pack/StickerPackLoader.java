/*
 * Reads and writes sticker packs through a content provider whose authority comes from AppConfig
 * via ServiceLocator. Writes serialize the whole pack to JSON under the pack_json key, after
 * BrandHelper adds its preset sticker. Reads take pack rows from the provider's metadata URI,
 * query each pack's sticker rows, and read every asset in full to record its byte size. Loaded
 * packs go through PackSyncer.sync before they are returned. The URI builders near the end define
 * the stickers, stickers_asset and stickers_file paths that these queries use.
 */
package com.bratelio.sticker.pack;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.sticker2.BrandHelper;
import app.sticker5.ServiceLocator;
import remoteconfig.AppConfig;

import com.bratelio.sticker.pojo.PackOnlineInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import log.Logger2;

public abstract class StickerPackLoader {

    /**
     * BrandHelper runs first so the preset sticker is part of the serialized JSON. If toJson
     * throws, the exception is logged and the insert still runs with empty values. Returns
     * whatever URI the provider's insert reports.
     */
    public static Uri addStickerPack(Context context, StickerPack pack) {
        BrandHelper.addBrandPresetSticker(pack);
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(ServiceLocator.getService(AppConfig.class).getContentAuthority()).build();
        ContentValues values = new ContentValues();
        try {
            Logger2.debug("StickerPackLoader", "addStickerPack: " + pack.toJson().toString());
            values.put("pack_json", pack.toJson().toString());
        } catch (Exception e) {
            Logger2.logException("StickerPackLoader", e);
        }
        return context.getContentResolver().insert(uri, values);
    }

    public static boolean deleteStickerPack(Context context, StickerPack pack) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(ServiceLocator.getService(AppConfig.class).getContentAuthority()).build();
        // The pack identifier itself is passed to the provider as the selection string, with no
        // arguments. Success means exactly one row was deleted, so both zero and several return
        // false.
        String selection = pack.getIdentifier();
        int i = context.getContentResolver().delete(uri, selection, null);
        return i == 1;
    }

    /**
     * Builds one StickerPack per row and fills its Android and iOS store links from PackOnlineInfo
     * for the same identifier. Any exception while reading stops the loop but keeps the packs
     * already added, so a partly bad cursor gives a partial list. The cursor is always closed
     * here, so callers must not reuse it.
     */
    private static ArrayList readPacksFromCursor(Cursor cursor) {
        ArrayList list = new ArrayList();
        try {
            cursor.moveToFirst();
            do {
                final String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
                final String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
                final String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
                final String trayImage = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
                final String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
                final String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
                final String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
                final String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
                final String pkgName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_pkg_name"));
                final String imageDataVersion = cursor.getString(cursor.getColumnIndexOrThrow("image_data_version"));
                // Flag columns are numeric and any positive value counts as true: 0 is false,
                // while 1 or 2 are true.
                final boolean avoidCache = cursor.getShort(cursor.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")) > 0;
                boolean animated = cursor.getShort(cursor.getColumnIndexOrThrow("animated_sticker_pack")) > 0;

                StickerPack stickerPack = new StickerPack(identifier, name, publisher, trayImage, imageDataVersion, avoidCache, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite, pkgName, animated);
                String androidPlayStoreLink = PackOnlineInfo.create(identifier).getAndroidUrl();
                String iosAppDownloadLink = PackOnlineInfo.create(identifier).getIOSUrl();
                stickerPack.setAndroidPlayStoreLink(androidPlayStoreLink);
                stickerPack.setIosAppStoreLink(iosAppDownloadLink);
                list.add(stickerPack);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger2.error("StickerPackLoader", "fetchFromContentProvider: ", e);
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    private static List readStickers(String identifier, ContentResolver cr) {
        Uri uri = stickersUri(identifier);
        String[] projection = new String[]{"sticker_file_name", "sticker_emoji"};
        Cursor cursor = cr.query(uri, projection, null, null, null);
        List list = new ArrayList();
        // A null or empty cursor gives an empty list. Otherwise each row becomes a Sticker whose
        // comma-separated emoji column is split, so "a,b" becomes the two-element list [a, b].
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                String emoji = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                list.add(new Sticker(name, Arrays.asList(emoji.split(","))));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the whole asset into memory in 16 KB chunks until read returns -1, so a 40,000-byte
     * asset arrives as 16,384 + 16,384 + 7,232 bytes. try-with-resources closes both streams. A
     * null stream from the resolver becomes an IOException naming the identifier and file.
     */
    public static byte[] readStickerAsset(String identifier, String name, ContentResolver cr) throws IOException {
        try (InputStream in = cr.openInputStream(stickerAssetUri(identifier, name));
             ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            if (in == null) {
                throw new IOException("cannot read sticker asset:" + identifier + "/" + name);
            }
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, read);
            }
            return os.toByteArray();
        }
    }

    public static StickerPack getStickerPack(Context context, String identifier) {
        Cursor cursor = context.getContentResolver().query(StickerContentProvider.metadataUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Reads every pack and searches the list by identifier; only the match gets its stickers
        // loaded and synced. If PackSyncer.sync throws anything, the pack counts as unavailable
        // and null is returned. Null is also returned when no pack matches or the cursor is null.
        ArrayList<StickerPack> packs = readPacksFromCursor(cursor);
        for (StickerPack pack : packs) {
            if (StringUtils.equalsText(identifier, pack.getIdentifier())) {
                pack.setStickers(loadStickers(context, pack));
                try {
                    PackSyncer.sync(context, pack);
                } catch (Throwable ignored) {
                    return null;
                }
                return pack;
            }
        }
        return null;
    }

    /**
     * Loads every pack with its stickers and syncs each one. A null cursor gives a new empty list
     * instead of null.
     */
    public static ArrayList getStickerPacks(Context context) {
        Cursor cursor = context.getContentResolver().query(StickerContentProvider.metadataUri, null, null, null, null);
        if (cursor == null) {
            return new ArrayList(Collections.EMPTY_LIST);
        }
        ArrayList packs = readPacksFromCursor(cursor);
        Iterator iPack = packs.iterator();
        while (iPack.hasNext()) {
            StickerPack pack = (StickerPack) iPack.next();
            pack.setStickers(loadStickers(context, pack));
            PackSyncer.sync(context, pack);
        }
        return packs;
    }

    public static Uri stickerAssetUri(String identifier, String name) {
        String packsUrl = ServiceLocator.getService(AppConfig.class).getContentAuthority();
        return new Uri.Builder().scheme("content").authority(packsUrl).appendPath(
                "stickers_asset").appendPath(identifier).appendPath(name).build();
    }

    /**
     * Uses the same authority with the path stickers_file/<name>, which has no pack identifier
     * segment, unlike asset URIs.
     */
    public static Uri stickerFileUri(String name) {
        String packsUrl = ServiceLocator.getService(AppConfig.class).getContentAuthority();
        return new Uri.Builder().scheme("content").authority(packsUrl).appendPath("stickers_file").appendPath(name).build();
    }

    private static Uri stickersUri(String identifier) {
        String packsUrl = ServiceLocator.getService(AppConfig.class).getContentAuthority();
        return new Uri.Builder().scheme("content").authority(packsUrl).appendPath("stickers").appendPath(identifier).build();
    }

    /**
     * Sets each sticker's size to the byte length of its asset, so every asset is read in full
     * once per load. A missing or unreadable asset is logged at debug level and that sticker keeps
     * whatever size it had, while the rest continue.
     */
    private static List loadStickers(Context context, StickerPack pack) {
        List<Sticker> stickers = readStickers(pack.getIdentifier(), context.getContentResolver());
        for (Sticker sticker : stickers) {
            try {
                int size = readStickerAsset(pack.getIdentifier(), sticker.getImageFileName(), context.getContentResolver()).length;
                sticker.setSize(size);
            } catch (IOException | IllegalArgumentException e) {
                Logger2.debug("StickerPackLoader", e.getMessage());
            }
        }
        return stickers;
    }

    /**
     * Delegates with a null pack, so the provider gets an update with null values and no
     * selection. This method always returns null.
     */
    public static Uri notifyPacksChanged(Context context) {
        return updateStickerPack(context, null);
    }

    public static Uri updateStickerPack(Context context, StickerPack pack) {
        Uri ret = null;
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(ServiceLocator.getService(AppConfig.class).getContentAuthority()).build();
        if (pack == null) {
            context.getContentResolver().update(uri, null, null, null);
        } else {
            BrandHelper.addBrandPresetSticker(pack);
            ContentValues values = new ContentValues();

            try {
                // On API levels above Q the data version is replaced by the current time in
                // milliseconds and caching is re-enabled, so each update carries a new version
                // value.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    pack.setImageDataVersion(String.valueOf(System.currentTimeMillis()));
                    pack.setAvoidCache(false);
                }
                Logger2.debug("StickerPackLoader", "updateStickerPack: " + pack.toJson().toString());
                values.put("pack_json", pack.toJson().toString());
            } catch (Exception e) {
                Logger2.logException("StickerPackLoader", e);
            }

            int i = context.getContentResolver().update(uri, values, null, null);
            if (i == 1) {
                ret = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(ServiceLocator.getService(AppConfig.class).getContentAuthority()).appendPath("metadata").appendPath(pack.getIdentifier()).build();
            }
        }
        return ret;
    }
}
