/*
 * Parses a string into a Uri, treating null as an empty string.
 */
package browser;

import android.net.Uri;

abstract class UriUtils {

    public static Uri parseUri(String uriStr) {
        String url = uriStr == null?"":uriStr;
        return Uri.parse(url);
    }
}
