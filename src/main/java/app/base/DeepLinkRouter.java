/*
 * Routes app deep links by their first path segment to handlers taken from ServiceLocator, or to
 * callbacks registered in LinkHandlerRegistry where one exists. Short links under "l" or "nl" are
 * resolved to a long URI and dispatched again with isRedirected set, so a second short result is
 * not resolved again. A separate method stamps launch intents with the link's source and type
 * without opening anything. The class also holds the most recently resumed BaseActivity, set from
 * BaseActivity.onResume, and a static enabled flag that is only read and written through its
 * accessors here.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.flavor.FlavorFlags;
import launcher.ActionCallback;
import launcher.ExtendedActionCallback;
import links.DeepLinkService;
import links.LinkHandlerRegistry;
import links.QuickLinkService;
import links.WebLinkService;
import app.sticker5.ServiceLocator;
import log.Logger2;

public abstract class DeepLinkRouter {
    private static boolean enabled = false;
    /**
     * Weak so that the router does not keep a destroyed activity in memory; get() can return null
     * once it has been collected.
     */
    private static WeakReference currentPage = null;

    /**
     * Returns null if no page has resumed yet or if the last one has been collected.
     */
    public static BaseActivity getCurrentPage() {
        if (currentPage != null) {
            return (BaseActivity) currentPage.get();
        }
        return null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void open(final Context context, final Uri uri, final String entry_from, Bundle extrasBundle) {
        openUri(context, uri, false, entry_from, extrasBundle);
    }

    public static void openUri(final Context context, final Uri uri, final boolean isRedirected, final String entry_from, Bundle extrasBundle) {

        // A null URI also ends the recursion when resolveShortUri returns null for a short link.
        if (uri == null || uri.getPathSegments() == null) {
            Logger2.debug("Platform", "openUri uri ==null || uri.getPathSegments == null  uri  = " + uri);
            return;
        }

        Logger2.debug("Platform", "openUri: " + uri.toString());
        List<String> segments = new ArrayList<>(uri.getPathSegments());

        // Every route needs at least two segments; for example, "/p/123" gives ["p", "123"], while
        // "/p" is ignored without a warning.
        if (segments.size() < 2) {
            return;
        }

        // The isRedirected check stops a resolved URI that is again under "l" or "nl" from being
        // resolved a second time; in that case it falls through to the later checks and ends at
        // the warning.
        if ((TextUtils.equals(segments.get(0), "l") || TextUtils.equals(segments.get(0), "nl")) && !isRedirected) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            Uri longUri = service.resolveShortUri(uri);
            openUri(context, longUri, true, entry_from, extrasBundle);
            return;
        }
        // A registered pack callback replaces the service's default pack handling.
        if (TextUtils.equals(segments.get(0), "p") && !TextUtils.isEmpty(segments.get(1))) {
            ActionCallback callback = LinkHandlerRegistry.getPackCallback();
            if (callback == null) {
                DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
                service.openPack(context, segments.get(1), entry_from);
            } else {
                callback.onAction(context, segments.get(1), entry_from, extrasBundle);
            }
            return;
        }

        if (TextUtils.equals(segments.get(0), "s") && !TextUtils.isEmpty(segments.get(1))) {
            // When a sticker callback is registered it is used in place of the service's own
            // sticker handling.
            ExtendedActionCallback callback = LinkHandlerRegistry.getStickerCallback();
            if (callback == null) {
                DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
                service.openSticker(context, segments.get(1), entry_from);
            } else {
                callback.onAction(context, segments.get(1), null, null, true, entry_from, extrasBundle);
            }
            return;
        }

        if (TextUtils.equals(segments.get(0), "u") && !TextUtils.isEmpty(segments.get(1))) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            service.openUser(context, segments.get(1), entry_from);
            return;
        }

        if (TextUtils.equals(segments.get(0), "c") && !TextUtils.isEmpty(segments.get(1))) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            service.openCLink(context, segments.get(1), uri, entry_from, extrasBundle);
            return;
        }

        if (TextUtils.equals(segments.get(0), "b") && !TextUtils.isEmpty(segments.get(1))) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            service.openBLink(context, segments.get(1), entry_from);
            return;
        }

        if (TextUtils.equals(segments.get(0), "xp") && !TextUtils.isEmpty(segments.get(1))) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            service.openXpLink(context, uri, entry_from);
            return;
        }

        // Unlike the other routes, this one does not require a non-empty second segment. openMLink
        // always runs, and "m/make?action=X" is also sent on to openTool as "t/X".
        if (TextUtils.equals(segments.get(0), "m")) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            service.openMLink(context, uri, entry_from);
            Uri toolUri = buildMakeUri(uri);
            if (toolUri != null) {
                service.openTool(context, toolUri, entry_from);
            }
            return;
        }

        if (TextUtils.equals(segments.get(0), "t") && !TextUtils.isEmpty(segments.get(1))) {
            DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
            service.openTool(context, uri, entry_from);
            return;
        }

        if (TextUtils.equals(segments.get(0), "w") && !TextUtils.isEmpty(segments.get(1))) {
            // Handled only in the personal style flavor; in other flavors the link is consumed
            // silently, without reaching the warning below.
            if (FlavorFlags.isStylePersonal()) {
                WebLinkService service = ServiceLocator.getService(WebLinkService.class);
                service.open(segments.get(1));
            }
            return;
        }

        if (TextUtils.equals(segments.get(0), "q") && !TextUtils.isEmpty(segments.get(1))) {
            if (FlavorFlags.isStyleSticker()) {
                QuickLinkService service = ServiceLocator.getService(QuickLinkService.class);
                service.open(segments.get(1));
            }
            return;
        }


        // Reached for an unknown first segment, or for a known one whose second segment is empty.
        Logger2.warn("Platform", "not support uri=" + uri);
    }


    public static void reportExternalSource(String portal, String packId) {
        DeepLinkService service = ServiceLocator.getService(DeepLinkService.class);
        service.reportSource(portal, packId);
    }

    /**
     * Returns true after adding external_source, deep_link and link_type for a recognised short
     * path, and false with the intent untouched otherwise. link_type is source + "_short_" + first
     * segment; for example, source "qr" with "/p/abc" gives "qr_short_p". "l" and "nl" links are
     * not recognised here.
     */
    public static boolean applyShortLinkExtras(Intent intent, Uri uri, final String source) {

        if ((uri == null) || (uri.getPathSegments().size() < 2)) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (TextUtils.equals(segments.get(0), "p") && !TextUtils.isEmpty(segments.get(1))) {
            // Only pack links report their source, with portal "p" and the second segment as the
            // pack id.
            reportExternalSource(segments.get(0), segments.get(1));
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_p");
            return true;

        } else if (TextUtils.equals(segments.get(0), "s") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_s");
            return true;

        } else if (TextUtils.equals(segments.get(0), "u") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_u");
            return true;

        } else if (TextUtils.equals(segments.get(0), "c") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_c");
            return true;

        } else if (TextUtils.equals(segments.get(0), "q") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_q");
            return true;


        } else if (TextUtils.equals(segments.get(0), "m") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_m");
            return true;


        } else if (TextUtils.equals(segments.get(0), "b") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_b");
            return true;

        } else if (TextUtils.equals(segments.get(0), "xp") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_xp");
            return true;

        } else if (TextUtils.equals(segments.get(0), "t") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_t");
            return true;

        } else if (TextUtils.equals(segments.get(0), "w") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_w");
            return true;

        } else if (TextUtils.equals(segments.get(0), "q") && !TextUtils.isEmpty(segments.get(1))) {
            intent.putExtra("external_source", source);
            intent.putExtra("deep_link", uri);
            intent.putExtra("link_type", source + "_short_q");
            return true;

        }

        return false;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Replaced on every resume and never cleared on pause, so it holds the last resumed page, not
     * necessarily a visible one.
     */
    static void setCurrentPage(BaseActivity currentPage) {
        DeepLinkRouter.currentPage = new WeakReference(currentPage);
    }
    /*
    e.g. a deep link with path m/make?action=bg
      ->
        t/bg   // tool: bg
     */

    public static Uri buildMakeUri(Uri uri) {
        // buildUpon keeps the scheme, authority and query and only the path is replaced, so the
        // "action" parameter stays in the result. A non-"m/make" path, a missing action, or a null
        // uri (which throws inside the try) all yield null.
        try {
            List<String> segments = uri.getPathSegments();
            if (segments.size() < 2) {
                return null;
            }
            if (!"m".equals(segments.get(0)) || !"make".equals(segments.get(1))) {
                return null;
            }
            String action = uri.getQueryParameter("action");
            if (TextUtils.isEmpty(action)) {
                return null;
            }
            Uri.Builder builder = uri.buildUpon();
            builder.path("t/" + action);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
