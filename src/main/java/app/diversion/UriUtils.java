/*
 * Parses a string into an Android Uri, treating null as an empty string.
 */
package app.diversion;

import android.net.Uri;

/**
 * 解析uri
 */
abstract class UriUtils {
    public static Uri parseUri(String uri) {
        if (uri == null) {
            uri = "";
        }

        return Uri.parse(uri);
    }
}
