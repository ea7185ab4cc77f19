package app.push;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import java.util.List;

/**
 * push type, such as sticker, pack
 */
public abstract class PushType {

    /**
     * Only "sticker" or "pack" are returned; any other stored value reads as null.
     */
    public static String getPushType(Intent i) {
        if (i == null) {
            return null;
        }
        String type = i.getStringExtra("push_type");
        if (isValidPushType(type)) {
            return type;
        }
        return null;
    }

    private static boolean isValidPushType(String type) {
        return TextUtils.equals("sticker", type) || TextUtils.equals("pack", type);
    }

    public static void setPushType(Intent i, String type) {
        if (i != null && isValidPushType(type)) {
            i.putExtra("push_type", type);
        }
    }

    /**
     * Accepts a Uri or a non-empty String; null and every other type give null.
     */
    public static String parseLinkUri(Object link) {
        if (link instanceof Uri) {
            return getTypeFromUri((Uri) link);
        }
        if (link instanceof String) {
            if (!TextUtils.isEmpty(((String) link))) {
                return getTypeFromUri(Uri.parse((String) link));
            }
        }
        return null;
    }

    /**
     * Sources are tried in order: the push_type extra, the deep_link extra, the intent data, then
     * the link_type suffix. The first non-empty result wins.
     */
    public static String getLinkType(Intent i) {
        if (i == null) {
            return null;
        }
        String type = getPushType(i);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        BaseBundle extras = i.getExtras();
        if (extras != null) {
            type = parseLinkUri(extras.get("deep_link"));
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }

        type = parseLinkUri(i.getData());
        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        // link_type is only consulted when the intent has extras.
        return extras == null ? null : getLinkTypeFromString(extras.getString("link_type"));
    }

    /**
     * Decided by suffix alone, e.g. "home_short_s" gives "sticker" and "home_short_p" gives
     * "pack".
     */
    public static String getLinkTypeFromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        if (value.endsWith("_short_s")) {
            return "sticker";
        } else if (value.endsWith("_short_p")) {
            return "pack";
        }
        return null;
    }

    /**
     * The host is ignored. "/s/123" gives "sticker", while "/s" or "/s/" alone gives null because
     * a non-empty second segment is required.
     */
    private static String getTypeFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() >= 2 && !TextUtils.isEmpty(segments.get(1))) {
            if (TextUtils.equals("s", segments.get(0))) {
                return "sticker";
            } else if (TextUtils.equals("p", segments.get(0))) {
                return "pack";
            }
        }
        return null;
    }
}
