package sharelink;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.ThreadUtils;

import app.deeplink.DeepLinkApi;
import app.deeplink.DeepLinkResult;
import app.sticker5.ServiceLocator;
import core.AppContext;
import log.Logger2;
import remoteconfig.AppConfig;

/**
 * Share links of packs, stickers and bookmarks. The long link is the share host (remote config
 * share_link) with the path DeepLinkRouter opens (/p/, /s/, /b/ and the id); the short-link API
 * (DeepLinkApi) turns it into an /nl/ link and expands such links again.
 * The blocking calls wait at most TIMEOUT_MS and move the request off the main thread.
 */
public final class PackLinkHelper {

    private static final String TAG = "PackLinkHelper";
    private static final long TIMEOUT_MS = 5000L;

    public enum ShareLinkType {
        PACK("p", "pack"),
        STICKER("s", "sticker"),
        BOOKMARK("b", "bookmark");

        private final String path;
        private final String campaign;

        ShareLinkType(String path, String campaign) {
            this.path = path;
            this.campaign = campaign;
        }

        public String utmCampaign() {
            return campaign;
        }
    }

    private PackLinkHelper() {
    }

    /** The long link of the item, e.g. https://share.example/p/{id}. */
    public static String buildLink(ShareLinkType type, String id, String shortId) {
        String host = ServiceLocator.getService(AppConfig.class).getShareLink();
        return Uri.parse(host).buildUpon().appendPath(type.path).appendPath(id).build().toString();
    }

    /**
     * Asks the short-link API for a short link of the item. (true, short link) on success,
     * otherwise (false, long link), so callers always have a link to share.
     */
    public static Pair<Boolean, String> buildShareLink(ShareLinkType type, String id, String shortId) {
        String longLink = buildLink(type, id, shortId);
        String source = AppContext.getContext().getString(R.string.utm_source_name);
        ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        ThreadUtils.ValueHolder<DeepLinkResult> holder = new ThreadUtils.ValueHolder<>();
        com.calrolin.common.utils.ThreadUtils.runOffMainThread(() -> {
            try {
                holder.setValue(DeepLinkApi.instance.createDeepLinkSync(type, shortId, source, Uri.parse(longLink)));
            } finally {
                latch.countDown();
            }
        });
        latch.awaitTimeout(TIMEOUT_MS);
        DeepLinkResult result = holder.getValue();
        if (result != null && result.getSuccess() && !TextUtils.isEmpty(result.getUrl())) {
            Logger2.info(TAG, "share link " + type + " " + id + " = " + result.getUrl());
            return new Pair<>(true, result.getUrl());
        }
        Logger2.info(TAG, "share link " + type + " " + id + " failed, long link " + longLink);
        return new Pair<>(false, longLink);
    }

    public static Pair<Boolean, String> createShareLink(ShareLinkType type, String id, String shortId) {
        return buildShareLink(type, id, shortId);
    }

    /** Whether link is already a short link of the short-link API. */
    public static boolean hasShareLink(String link) {
        return !TextUtils.isEmpty(link) && DeepLinkApi.instance.isNlPath(link);
    }

    /** Expands a short link (/l/..., /nl/...) through the short-link API; null when that fails. */
    public static Uri resolveUri(Uri uri) {
        ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        ThreadUtils.ValueHolder<Uri> holder = new ThreadUtils.ValueHolder<>();
        com.calrolin.common.utils.ThreadUtils.runOffMainThread(() -> {
            try {
                holder.setValue(DeepLinkApi.instance.resolveDeepLinkSync(uri));
            } finally {
                latch.countDown();
            }
        });
        latch.awaitTimeout(TIMEOUT_MS);
        Logger2.info(TAG, "resolve " + uri + " = " + holder.getValue());
        return holder.getValue();
    }
}
