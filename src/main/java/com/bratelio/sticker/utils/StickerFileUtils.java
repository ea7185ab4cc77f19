package com.bratelio.sticker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.sticker2.LocalStickerHelper;
import app.sticker2.PackBoxHelper;

/**
 * Tells whether a picked file is one of the app's own stickers: a single local sticker, or one
 * kept in a sticker box. Stickers are known by their file name.
 */
public abstract class StickerFileUtils {

    public static boolean isSingleStickerFile(Context context, Uri uri) {
        String name = getFileName(context, uri);
        return name != null && LocalStickerHelper.isLocalSticker(name);
    }

    public static boolean isBoxStickerFile(Context context, Uri uri) {
        String name = getFileName(context, uri);
        return name != null && PackBoxHelper.isStickerBoxed(name);
    }

    /** The display name of a content uri, else the last path segment. */
    private static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null) {
                        return name;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getLastPathSegment();
    }
}
