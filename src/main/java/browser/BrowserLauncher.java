/*
 * Opens a URL in a browser activity, steering the choice toward a fixed ranking of browser
 * packages when the system's resolved default is not among the matching activities. openUrl builds
 * a VIEW intent and hands it to tryLaunch, which asks PackageManager for both the resolved default
 * and all matching activities. If that default is not one of the matches, selectBestMatch sorts
 * the matches with PreferredBrowserComparator against preferredBrowsers and pins the intent to the
 * first package. Failures end in a false return rather than an exception.
 */
package browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class BrowserLauncher {

    /**
     * Ranking used by the comparator: earlier entries win, so order matters, and with 17 entries
     * here any unlisted package ranks as 17.
     */
    private static final List preferredBrowsers = new ArrayList();
    static  {
        preferredBrowsers.add("com.android.chrome");
        preferredBrowsers.add("com.opera.browser");
        preferredBrowsers.add("com.opera.mini.android");
        preferredBrowsers.add("com.opera.mini.native");
        preferredBrowsers.add("com.UCMobile");
        preferredBrowsers.add("com.UCMobile.intl");
        preferredBrowsers.add("com.uc.browser.en");
        preferredBrowsers.add("com.UCMobile.internet.org");
        preferredBrowsers.add("com.uc.browser.hd");
        preferredBrowsers.add("org.mozilla.firefox");
        preferredBrowsers.add("com.tencent.mtt");
        preferredBrowsers.add("com.qihoo.browser");
        preferredBrowsers.add("com.baidu.browser.apps");
        preferredBrowsers.add("sogou.mobile.explorer");
        preferredBrowsers.add("com.zui.browser");
        preferredBrowsers.add("com.oupeng.browser");
        preferredBrowsers.add("com.oupeng.mini.android");
    }

    private static class PreferredBrowserComparator implements Comparator {
        private final List preferredPackages;

        public PreferredBrowserComparator(List packages) {
            preferredPackages = packages;
        }

        public int comparePackages(ResolveInfo ri1, ResolveInfo ri2) {
            // An unlisted package gets preferredPackages.size(), placing it after every listed
            // one; e.g. the first entry scores 0 and an unlisted one 17, so the difference is
            // negative and the listed package sorts first. Unlisted packages tie, and
            // Collections.sort is stable, so they keep their query order.
            int index1 = preferredPackages.contains(ri1.activityInfo.packageName) ? preferredPackages.indexOf(ri1.activityInfo.packageName) : preferredPackages.size();
            int index2 = preferredPackages.contains(ri2.activityInfo.packageName) ? preferredPackages.indexOf(ri2.activityInfo.packageName) : preferredPackages.size();
            return index1 - index2;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparePackages((ResolveInfo) o1, (ResolveInfo) o2);
        }
    }

    /**
     * Sorts appsList in place, so the caller's list is reordered; returns null for a null or empty
     * list, and a single match is returned without sorting.
     */
    private static ResolveInfo selectBestMatch(PackageManager pm, List appsList, List preferredPackages) {
        if(appsList == null || appsList.size() <= 0) {

        } else {
            if(preferredPackages != null && appsList.size() > 1) {
                Collections.sort(appsList, new PreferredBrowserComparator(preferredPackages));
            }

            return (ResolveInfo) appsList.get(0);
        }
        return null;
    }

    private static boolean containsActivity(ResolveInfo defaultRi, List appsList) {
        if(defaultRi != null && appsList != null && appsList.size() >= 1) {
            for(int i = 0; i < appsList.size(); ++i) {
                ResolveInfo ri = (ResolveInfo) appsList.get(i);
                // Both activity class and package must match, since the package alone could point
                // at a different activity of the same app.
                if(ri.activityInfo.name.equals(defaultRi.activityInfo.name) && ri.activityInfo.packageName.equals(defaultRi.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean tryLaunch(Context ctx, Intent i) {
        boolean launched = false;
        try {
            PackageManager pm = ctx.getPackageManager();

            ResolveInfo defaultRi = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
            List appsList = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

            ResolveInfo best = null;
            // A package is forced only when the default is not among the matches; otherwise the
            // intent stays unpinned and the system's default handles it.
            if(!containsActivity(defaultRi, appsList)) {
                best = selectBestMatch(pm, appsList, preferredBrowsers);
            }

            if(best != null) {
                i.setPackage(best.activityInfo.packageName);
            }
        } catch (Exception e) {
            // Lookup failures return false before any launch is attempted.
            Log.d("GPUrlHelper", e.toString());
            return launched;
        }

        // startActivity failures, such as no handler, are swallowed and show up only as the false
        // result.
        try {
            ctx.startActivity(i);
            launched = true;
        } catch (Exception ignored) {
        }
        return launched;
    }

    public static boolean openUrl(Context ctx, String url, boolean newTask) {
        try {
            // UriUtils turns a null url into an empty string before parsing.
            Intent i = new Intent("android.intent.action.VIEW", UriUtils.parseUri(url));
            if(newTask) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return tryLaunch(ctx, i);
        } catch (Exception e) {
            return false;
        }
    }
}
