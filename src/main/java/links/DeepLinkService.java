/*
 * Callbacks an app supplies for routing links. Every open method takes a Context to start from,
 * the target's id or full Uri, and a source string naming where the link came from;
 * resolveShortUri, reportSource and isShowDebugInfoEnabled need no Context.
 */
package links;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * What DeepLinkRouter asks of the app for each kind of link (registered by MainApplication:
 * app.bridge.AppNavigator).
 */
public interface DeepLinkService {

    Uri resolveShortUri(Uri uri);

    void openPack(Context context, String packId, String source);

    void openSticker(Context context, String stickerId, String source);

    void openUser(Context context, String userId, String source);

    void openCLink(Context context, String id, Uri uri, String source, Bundle extras);

    void openBLink(Context context, String bookmarkId, String source);

    void openXpLink(Context context, Uri uri, String source);

    void openMLink(Context context, Uri uri, String source);

    void openTool(Context context, Uri uri, String source);

    void reportSource(String portal, String packId);

    boolean isShowDebugInfoEnabled();
}
