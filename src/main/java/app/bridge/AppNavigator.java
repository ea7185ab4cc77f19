/*
 * Routes deep-link requests from the link service to the app's screens, mostly by handing the
 * arguments straight to ContentOpener, with tool links going to ToolsMakerProcess instead. The
 * sticker and pack openers first normalize the source through PushSource, and the normalized value
 * decides which detail params are passed. The class also exposes a cache lookup, debug and feature
 * flags, and pack-source reporting that asks RalmeLorApi for pack info only when the pack cannot
 * be loaded locally. It keeps no state of its own.
 */
package app.bridge;

import app.base.ContentOpener;
import app.config2.RemoteConfigLoader;
import app.push.PushSource;

import sharelink.PackLinkHelper;

import links.DeepLinkService;

import app.cache.CacheManager;

import core.AppContext;

import tenor.RalmeLorApi;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bratelio.sticker.opener.OpenPackDetailParams;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.utils.DebugUtils;

public class AppNavigator implements DeepLinkService {

    public String getCachedValue(String key) {
        return CacheManager.getValue(key);
    }

    public boolean isFeatureAlwaysOn() {
        return RemoteConfigLoader.getInstance().isFeatureAlwaysOn();
    }

    @Override
    public boolean isShowDebugInfoEnabled() {
        // Debug info is shown exactly when DebugUtils reports debug mode.
        return DebugUtils.isDebugMode();
    }

    @Override
    public void reportSource(String portal, String packId) {
        // Skips the network fetch when the pack already loads locally; only otherwise is
        // RalmeLorApi asked for its info.
        if (StickerPackLoader.getStickerPack(AppContext.getContext(), packId) != null) {
            return;
        }

        RalmeLorApi.loadPackInfo(packId, portal, 0L);
    }

    @Override
    public Uri resolveShortUri(Uri uri) {
        // Expanding a short pack link is left entirely to PackLinkHelper.
        return PackLinkHelper.resolveUri(uri);
    }

    @Override
    public void openMLink(Context context, Uri uri, String referrer) {
        ContentOpener.openDeepLink(context, uri, referrer);
    }

    @Override
    public void openCLink(Context context, String id, Uri uri, String source, Bundle extras) {
    }

    @Override
    public void openUser(Context ctx, String uid, String source) {
        ContentOpener.openUserDetail(ctx, uid, source);
    }

    @Override
    public void openBLink(Context ctx, String uid, String source) {
        ContentOpener.openBookmark(ctx, uid, source);
    }

    @Override
    public void openTool(Context context, Uri uri, String referrer) {
        // Tool links go to the maker process along with the referrer that came with the link.
        com.bratelio.sticker.moudle.maker.ToolsMakerProcess.openUri(context, uri, referrer);
    }

    @Override
    public void openXpLink(Context context, Uri uri, String deeplink) {
        // The whole Uri, as a string, is what ContentOpener receives to locate the private pack.
        ContentOpener.openPrivatePackDetail(context, uri.toString());
    }

    @Override
    public void openSticker(Context ctx, String stickerId, String source) {
        // When normalization returns null, no OpenStickerDetailParams object is built and null is
        // passed in its place.
        String src = PushSource.normalizeSource(source);
        // The raw source fills the plain source argument, while only the normalized value goes
        // into the params object.
        ContentOpener.openStickerDetail(
                ctx,
                stickerId,
                null,
                null,
                true,
                source,
                null,
                -1,
                -1,
                null,
                src == null ? null : new OpenStickerDetailParams(src, null, -1, null, null)
        );
    }

    @Override
    public void openPack(Context ctx, String packId, String source) {
        String src = PushSource.normalizeSource(source);
        // Unlike openSticker, a null normalized source still yields a params object (the no-arg
        // default), so ContentOpener.openPack always receives non-null params.
        ContentOpener.openPack(
                ctx,
                packId,
                source,
                src == null ? new OpenPackDetailParams() : new OpenPackDetailParams(src, null, -1)
        );
    }
}
