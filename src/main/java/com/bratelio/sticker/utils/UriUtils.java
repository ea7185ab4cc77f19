package com.bratelio.sticker.utils;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import log.Logger2;

public abstract class UriUtils {

    public static String normalizeUrl(final String originalUrl) {
        Logger2.debug("UriUtils", "originalUrl = " + originalUrl);
        if (StringUtils.isEmpty(originalUrl)) {
            return null;
        }
        try {
            // 对于一部分用户直接传递 www.xxx.com, 调用 Uri.parse 时得不到 scheme, 补充 http
            Uri uri = parseUri(originalUrl);
            return StringUtils.isEmpty(uri.getScheme()) ? ("http://" + originalUrl) : originalUrl;
        } catch (Exception e) {
            Logger2.exception("UriUtils", e);
        }
        return originalUrl;
    }

    public static boolean isLocalStoragePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return StringUtils.startsWithText(path, "/sdcard")
                || StringUtils.startsWithText(path, Environment.getExternalStorageDirectory().toString());
    }

    public static Uri parseUri(String path) {
        // Null is parsed as an empty string, so callers always get a Uri back.
        if (null == path) {
            path = "";
        }
        return Uri.parse(path);
    }

    public static Uri parseUriOrFile(String path) {
        // URLUtil.isNetworkUrl accepts only http and https, so any other input, including a
        // content URI, is prefixed as a file path.
        if (URLUtil.isNetworkUrl(path)) {
            return parseUri(path);
        }
        return parseUri("file://" + path);
    }

    /**
     * 获得 url 的 authority 和 path 两部分, 有些情况下我们只需要关注以下部分
     */
    public static String getAuthorityAndPath(String originalUrl) {
        if (StringUtils.isEmpty(originalUrl)) {
            return null;
        }

        try {
            Uri uri = parseUri(originalUrl);
            if (StringUtils.isEmpty(uri.getScheme())) {
                uri = parseUri("http://" + originalUrl);
            }

            return uri.getAuthority() + uri.getPath();
        } catch (Exception e) {
            Logger2.exception("UriUtils", e);
        }
        return originalUrl;
    }
}
