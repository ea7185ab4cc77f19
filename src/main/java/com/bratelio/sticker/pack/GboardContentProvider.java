/*
 * Serves sticker pack images to keyboard clients through a content provider. Tray and sticker
 * files listed in a pack are opened straight from the app's assets; otherwise the request is
 * redirected to a files-directory copy that is made from assets on first use. Pack metadata lives
 * in a lazily built list that combines contents.json from assets with user-created packs. Insert,
 * update and delete change that list and register new paths with the shared static URI matcher,
 * and most entry points lock on the provider instance.
 */
package com.bratelio.sticker.pack;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sticker.cloud.UgcPackHelper;
import app.sticker5.ServiceLocator;
import remoteconfig.AppConfig;
import log.Logger;
import com.bratelio.sticker.pojo.PackOnlineInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class GboardContentProvider extends ContentProvider {
	private static final String TAG = "GboardContentProvider";

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Cached pack list; null means not yet loaded or reset, and getStickerPacks then rebuilds it.
	 */
	private List<StickerPack> stickerPacks;

	@Override
	public boolean onCreate() {
		final String authority = "com.dratetia.personal.stickercontentprovider";
		// Both authorities must begin with the package name, otherwise provider creation fails
		// with an exception.
		if (!StringUtils.startsWith(authority, Objects.requireNonNull(getContext()).getPackageName())) {
			throw new IllegalStateException("your sticker authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
		}

		final String gboardAuthority = "com.dratetia.personal.gboardcontentprovider";
		if (!StringUtils.startsWith(gboardAuthority, Objects.requireNonNull(getContext()).getPackageName())) {
			throw new IllegalStateException("your gboard authority (" + gboardAuthority + ") for the content provider should start with your package name: " + getContext().getPackageName());
		}

		uriMatcher.addURI(authority, "stickers_file" +"/*", 7);
		uriMatcher.addURI(gboardAuthority, "stickers_file" +"/*", 6);

		// Calling getStickerPacks here loads the pack list during onCreate, so every pack's tray
		// file gets code 5 and each sticker gets code 4.
		for (StickerPack stickerPack : getStickerPacks()) {
			uriMatcher.addURI(gboardAuthority, "stickers_asset" +"/" + stickerPack.getIdentifier() + "/" + stickerPack.getTrayImageFile(), 5);
			for (Sticker sticker : stickerPack.getStickers()) {
				uriMatcher.addURI(gboardAuthority, "stickers_asset" +"/" + stickerPack.getIdentifier() + "/" + sticker.getImageFileName(), 4);
			}
		}
		return true;
	}

	@Nullable
	@Override
	public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) {
		// Pack assets are tried first. On null, the last path segment is re-addressed as
		// stickers_file/<name> under the sticker authority and served by openFile, wrapped with
		// length -1 so the whole file is used. An IllegalArgumentException from the first step is
		// outside the try and reaches the caller.
		final AssetFileDescriptor assetFileDescriptor = openGboardAssetFile(uri);
		if (assetFileDescriptor == null) {
			try {
				final ParcelFileDescriptor parcelFileDescriptor = openFile(new Uri
						.Builder()
						.scheme(ContentResolver.SCHEME_CONTENT)
						.authority("com.dratetia.personal.stickercontentprovider")
						.appendPath("stickers_file")
						.appendPath(uri.getLastPathSegment())
						.build(), mode);
				return parcelFileDescriptor != null ? new AssetFileDescriptor(parcelFileDescriptor, 0, -1) : null;
			} catch (Exception e) {
				Logger.warn(TAG, "openAssetTray: ", e);
			}
		}

		return assetFileDescriptor;
	}

	private synchronized AssetFileDescriptor openGboardAssetFile(@NonNull Uri uri) throws IllegalArgumentException {
		//noinspection ConstantConditions
		final AssetManager am = getContext().getAssets();
		final List<String> pathSegments = uri.getPathSegments();
		// Exactly three segments are required, for example stickers_asset/pack1/tray.png; the
		// first segment's value is not checked.
		if (pathSegments.size() != 3) {
			throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
		}
		final String fileName = pathSegments.get(pathSegments.size() - 1);
		final String identifier = pathSegments.get(pathSegments.size() - 2);
		if (TextUtils.isEmpty(identifier)) {
			throw new IllegalArgumentException("identifier is empty, uri: " + uri);
		}
		if (TextUtils.isEmpty(fileName)) {
			throw new IllegalArgumentException("file name is empty, uri: " + uri);
		}
		// Linear search over all packs. Null is returned when the identifier or file name matches
		// no pack, which sends openAssetFile to its fallback.
		for (StickerPack stickerPack : getStickerPacks()) {
			if (identifier.equals(stickerPack.getIdentifier())) {
				if (fileName.equals(stickerPack.getTrayImageFile())) {
					return openPackAsset(uri, am, fileName, identifier);
				} else {
					for (Sticker sticker : stickerPack.getStickers()) {
						if (fileName.equals(sticker.getImageFileName())) {
							return openPackAsset(uri, am, fileName, identifier);
						}
					}
				}
			}
		}

		return null;
	}


	private AssetFileDescriptor openPackAsset(@NonNull Uri uri, @NonNull AssetManager am, @NonNull String fileName, @NonNull String identifier) {
		try {
			// Names starting with "sticker_" return null here, so they are served from the
			// files-directory copy instead of from assets/<identifier>/<fileName>.
			if (StringUtils.startsWith(fileName, "sticker_")) {
				return null;
			}
			return am.openFd(identifier + "/" + fileName);
		} catch (IOException e) {
			Logger.info(TAG, "IOException when getting asset file, uri:" + uri);
			return null;
		}
	}


	@Override
	public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
		// Only the match is done under the lock, because update and insert add routes
		// concurrently; the copy below runs unlocked.
		int code;
		synchronized (this) {
			code = uriMatcher.match(uri);
		}
		ParcelFileDescriptor parcelFileDescriptor = null;
		// Only code 7 is served, and every other code returns null. The fallback in openAssetFile
		// always builds a code-7 URI.
		if (code == 7) {
			//noinspection ConstantConditions
			String fileName = uri.getPathSegments().get(1);
			File baseDir = getContext().getFilesDir();
			File file = new File(baseDir, fileName);
			// The resolved path must stay inside the files directory, so a name that canonicalises
			// elsewhere is reported as not found.
			if (!isInsideDir(baseDir, file)) {
				throw new FileNotFoundException("file not found: " + uri);
			}
			// On first request the asset of the same name is copied into the files dir; later
			// requests reuse that copy. An IOException is logged and any partial copy removed, and
			// open below then fails if no file exists.
			if (!file.exists()) {
				try (InputStream inputStream = getContext().getAssets().open(fileName);
					 BufferedInputStream inputStream1 = new BufferedInputStream(inputStream);
					 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					// Copies in 1 KB chunks until read returns -1.
					byte[] buffer = new byte[1024];
					int nread;
					while ((nread = inputStream1.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, nread);
					}
					fileOutputStream.flush();
				} catch (IOException e) {
					Logger.info(TAG, e.getMessage());
					//noinspection ResultOfMethodCallIgnored
					file.delete();
				}
			}
			parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		return parcelFileDescriptor;
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// A trailing separator is required so a sibling directory does not pass. For example,
			// with base /data/x/files, the path /data/x/filesX/a is rejected. A canonicalisation
			// failure also counts as outside.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("no queries");
	}

	@Override
	public synchronized String getType(@NonNull Uri uri) {
		// Codes 6 and 4 give webp and 5 gives png. Code 7 is not listed, so its URIs throw here.
		final int matchCode = uriMatcher.match(uri);
		switch (matchCode) {
			case 6:
			case 4:
				return "image/webp";
			case 5:
				return "image/png";
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public synchronized int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		//values 为空，清空缓存
		if (values == null) {
			stickerPacks = null;
			return 0;
		}

		String packJson = values.getAsString("pack_json");

		try {

			if (stickerPacks == null) {
				stickerPacks = getStickerPacks();
			}
			// A missing pack_json value fails inside the try, so the call logs the error and
			// returns 0. The bytes use the platform default charset.
			StickerPack stickerPack = StickerPackParser.parsePack(new ByteArrayInputStream(packJson.getBytes()));
			stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
			stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());

			// A numeric image data version is raised by one, for example "3" becomes "4"; a
			// non-numeric version is kept.
			if (StringUtils.isNumeric(stickerPack.getImageDataVersion())) {
				stickerPack.setImageDataVersion(String.valueOf(Integer.parseInt(stickerPack.getImageDataVersion()) + 1));
			}
			// Cache avoidance is set for identifiers starting with "box", or for every pack when
			// the remote config flag is on.
			if (StringUtils.startsWith(stickerPack.getIdentifier(), "box") || ServiceLocator.getService(AppConfig.class).isAvoidCacheEnabled()) {
				stickerPack.setAvoidCache(true);
			}

			uriMatcher.addURI("com.dratetia.personal.gboardcontentprovider", "stickers_asset" +"/" + stickerPack.getIdentifier() + "/" + stickerPack.getTrayImageFile(), 5);
			List<Sticker> stickers = new ArrayList<>();
			for (Sticker sticker : stickerPack.getStickers()) {

				// Collects placeholder stickers whose file name contains "empty_sticker".
				if (StringUtils.contains(sticker.getImageFileName(), "empty_sticker")) {
					stickers.add(sticker);
				}
				uriMatcher.addURI("com.dratetia.personal.gboardcontentprovider", "stickers_asset" +"/" + stickerPack.getIdentifier() + "/" + sticker.getImageFileName(), 4);
			}
			// Keeps at least three stickers. With 5 stickers of which 4 are placeholders, count is
			// min(2, 4) = 2, so the first two placeholders go and 3 stickers remain. With three or
			// fewer stickers, count is at most 0 and nothing is removed.
			int count = Math.min(stickerPack.getStickers().size() - 3, stickers.size());
			if (count > 0) {
				int finalCount = count;
				stickerPack.getStickers().removeAll(stickers.subList(0, finalCount));
			}

			boolean needInsert = false;

			// true here means a pack with the same identifier is already cached
			for (StickerPack stickerPack1 : this.stickerPacks) {
				needInsert = TextUtils.equals(stickerPack1.getIdentifier(), stickerPack.getIdentifier());
				if (needInsert) {
					break;
				}
			}

			// The pack is prepended only when no cached pack has its identifier; an existing entry
			// is left as it is.
			if (!needInsert) {
				this.stickerPacks.add(0, stickerPack);
			}

			Logger.info(TAG, "update: " + stickerPack.toJson());

			// Resetting the cache makes the next getStickerPacks call rebuild the list from
			// contents.json and the user pack JSON.
			stickerPacks = null;

			return 1;
		} catch (Exception e) {
			Logger.logException(TAG, e);
			return 0;
		}
	}

	@Nullable
	@Override
	public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
		String packJson = values.getAsString("pack_json");

		try {
			if (stickerPacks == null) {
				stickerPacks = getStickerPacks();
			}

			StickerPack stickerPack = StickerPackParser.parsePack(new ByteArrayInputStream(packJson.getBytes()));
			stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
			stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());
			// Inserted packs always start at image data version "1", unlike update, which raises
			// the parsed value.
			stickerPack.setImageDataVersion("1");
			if (StringUtils.startsWith(stickerPack.getIdentifier(), "box") || ServiceLocator.getService(AppConfig.class).isAvoidCacheEnabled()) {
				stickerPack.setAvoidCache(true);
			}
			uriMatcher.addURI("com.dratetia.personal.gboardcontentprovider", "stickers_asset" +"/" + stickerPack.getIdentifier() + "/" + stickerPack.getTrayImageFile(), 5);

			for (Sticker sticker : stickerPack.getStickers()) {
				uriMatcher.addURI("com.dratetia.personal.gboardcontentprovider", "stickers_asset" +"/" + stickerPack.getIdentifier() + "/" + sticker.getImageFileName(), 4);
			}
			// Prepended without checking for an existing identifier, so the newest pack comes
			// first.
			this.stickerPacks.add(0, stickerPack);

			Logger.info(TAG, "insert: " + stickerPack.toString());

			return new Uri.Builder()
					.scheme(ContentResolver.SCHEME_CONTENT)
					.authority("com.dratetia.personal.stickercontentprovider")
					.appendPath("metadata")
					.appendPath(stickerPack.getIdentifier()).build();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return null;
	}

	/**
	 * Load errors fall back to an empty list, so callers always get a non-null list.
	 */
	public synchronized List<StickerPack> getStickerPacks() {
		if (stickerPacks == null) {
			try {
				loadStickerPacks(Objects.requireNonNull(getContext()));
			} catch (Exception e) {
				Logger.error(TAG, "getStickerPackList: ", e);
				stickerPacks = new ArrayList<>();
			}
		}
		return stickerPacks;
	}

	private synchronized void loadStickerPacks(Context context) {
		// Clears entries before the list is reassigned. If parsing then fails, the cleared list or
		// null remains, and null is replaced below.
		if (!CollectionUtils.isEmpty(stickerPacks)) {
			stickerPacks.clear();
		}
		try {
			stickerPacks = StickerPackParser.parsePackList(context.getAssets().open("contents.json"));
		} catch (Exception e) {
			Logger.error(TAG, "contents.json file has some issues: " + e.getMessage(), e);
		}

		if (stickerPacks == null) {
			stickerPacks = new ArrayList<>();
		}

		try {
			String ugcPacksJson = UgcPackHelper.getUgcPacksJson();
			List<StickerPack> ugcPacks = StickerPackParser.parsePackList(new ByteArrayInputStream(ugcPacksJson.getBytes()));
			// User packs are reversed and inserted at the front. For example, JSON [a, b] gives
			// [b, a, then the asset packs].
			Collections.reverse(ugcPacks);
			stickerPacks.addAll(0, ugcPacks);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		if (stickerPacks == null) {
			stickerPacks = new ArrayList<>();
		}

		// Store links are derived from each identifier for every pack, whatever its source.
		for (StickerPack stickerPack : stickerPacks) {
			stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
			stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());
		}

	}


	@Override
	public synchronized int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		try {
			if (stickerPacks == null) {
				stickerPacks = getStickerPacks();
			}
			// Only selections starting with "ugc_" are handled, as a pack identifier. The result
			// is 1 even when no pack matched, and 0 otherwise. The break right after remove ends
			// the loop before the iterator touches the changed list.
			if (!StringUtils.isEmpty(selection) && StringUtils.startsWith(selection, "ugc_")) {
				String identifier = selection;
				for (StickerPack stickerPack : stickerPacks) {
					if (StringUtils.equals(stickerPack.getIdentifier(), identifier)) {
						stickerPacks.remove(stickerPack);
						break;
					}
				}
				return 1;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return 0;
	}

}
