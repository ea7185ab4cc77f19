/*
 * Opens web and store links on Android by choosing which installed app handles a view intent, and
 * builds Play Store detail URLs that carry a percent-encoded UTM referrer. openLink, openUrl and
 * openUrlInternal all end in startPreferredActivity. It queries the handlers for the intent and,
 * when the system's resolved default is not among them, orders them by browserPackages and pins
 * the intent to the first one. openStoreListing tries the Play Store app through a market URI
 * first, then falls back to the https page through the same browser path. StoreUrlBuilder fills
 * empty fields with defaults before substituting them into a fixed URL template.
 */
package app.diversion;

import core.AppContext;
import log.Logger2;
import app.strings.Strings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.calrolin.libs.recovery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Google play helper
 */
public abstract class GooglePlayHelper {


    /**
     * Browser packages in priority order: a lower index wins in ResolverComparator, and any
     * package not listed ranks after all of them.
     */
    private static List<String> browserPackages = new ArrayList<String>();

    static {
        browserPackages.add("com.android.chrome");
        browserPackages.add("com.opera.browser");
        browserPackages.add("com.opera.mini.android");
        browserPackages.add("com.opera.mini.native");
        browserPackages.add("com.UCMobile");
        browserPackages.add("com.UCMobile.intl");
        browserPackages.add("com.uc.browser.en");
        browserPackages.add("com.UCMobile.internet.org");
        browserPackages.add("com.uc.browser.hd");
        browserPackages.add("org.mozilla.firefox");
        browserPackages.add("com.tencent.mtt");
        browserPackages.add("com.qihoo.browser");
        browserPackages.add("com.baidu.browser.apps");
        browserPackages.add("sogou.mobile.explorer");
        browserPackages.add("com.zui.browser");
        browserPackages.add("com.oupeng.browser");
        browserPackages.add("com.oupeng.mini.android");
    }

    /**
     * Picks the preferred activity among the list provided. Returns null if no preference was found.
     */
    private static ResolveInfo pickPreferred(PackageManager packageManager, List<ResolveInfo> activities, List<String> preferredOrdering) {
        // Returns the head of the list whenever it has entries, even when none of them is a
        // preferred package. With an ordering and more than one entry, the caller's list is sorted
        // in place first. Only a null or empty list gives null.
        if (activities != null && activities.size() > 0) {
            List<ResolveInfo> scopedList = activities;
            if (preferredOrdering != null && activities.size() > 1) {
                // Sort the list according to the preferred ordering
                Collections.sort(scopedList, new ResolverComparator(preferredOrdering));
            }

            // Return the most preferred
            return scopedList.get(0);
        }

        // No preference
        return null;
    }

    /**
     * Matches on both the activity class name and the package name. A null target, or a null or
     * empty list, gives false.
     */
    public static boolean containsActivity(ResolveInfo ainfo, List<ResolveInfo> infos) {
        if (ainfo == null || infos == null || infos.size() < 1) {
            return false;
        }

        for (int i = 0; i < infos.size(); i++) {
            ResolveInfo info = infos.get(i);
            if (info.activityInfo.name.equals(ainfo.activityInfo.name) && info.activityInfo.packageName.equals(ainfo.activityInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A helper class to help us choose the packaeg for an intent if the user has more than one package that can handle it.
     */
    private static class ResolverComparator implements Comparator {
        private List<String> preferredOrder;

        public ResolverComparator(List<String> preferredOrder) {
            this.preferredOrder = preferredOrder;
        }

        /**
         * Ranks each entry by its package's index in the preferred list, and uses the list size
         * for unlisted packages. Example with the 17 browser packages: Chrome gets 0, Firefox 9
         * and an unlisted package 17. Chrome therefore sorts first and unlisted handlers sort
         * last, keeping their order because Collections.sort is stable.
         */
        public int comparePreference(ResolveInfo lhs, ResolveInfo rhs) {
            // Compare order by preferred package ordering first
            int lhsPreferenceIndex = preferredOrder.contains(lhs.activityInfo.packageName) ?
                    preferredOrder.indexOf(lhs.activityInfo.packageName):
                    preferredOrder.size();
            int rhsPreferenceIndex = preferredOrder.contains(rhs.activityInfo.packageName) ?
                    preferredOrder.indexOf(rhs.activityInfo.packageName):
                    preferredOrder.size();
            return lhsPreferenceIndex - rhsPreferenceIndex;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePreference((ResolveInfo) lhs, (ResolveInfo) rhs);
        }
    }

    /**
     * Builds a Play Store details URL whose single referrer parameter carries the UTM fields.
     * Setters return this for chaining, and only build() applies defaults. Outside this package,
     * instances come from linkBuilder() because the constructor is package-private.
     */
    public static class StoreUrlBuilder {
        private String packageName;
        private String medium;
        private String term;
        private String source = AppContext.get().getResources().getString(R.string.j);
        /**
         * Content is the app version name followed by _V6, or just _V6 when the version can't be
         * read; that is never empty, so content never falls back to default_ct.
         */
        private String content = readAppVersion() + "_V6";
        private String campaign;

        StoreUrlBuilder() {
        }

        /**
         * Each empty field is replaced by a default and stored back in the builder, so a second
         * build sees the same values. Example: with only withMedium("GP-Link") set and an empty
         * source, the referrer becomes
         * utm_source%3Ddefault_s%26utm_medium%3DGP-Link%26utm_term%3Ddefault_t%26utm_content%3D…_V6%26utm_campaign%3Ddefault_cp,
         * where %3D and %26 are the encoded = and &.
         */
        public String build() {
            if (TextUtils.isEmpty(packageName)) {
                packageName = AppContext.get().getPackageName();
            }
            if (TextUtils.isEmpty(source)) {
                source = "default_s";
            }
            if (TextUtils.isEmpty(medium)) {
                medium = "default_m";
            }
            if (TextUtils.isEmpty(term)) {
                term = "default_t";
            }
            if (TextUtils.isEmpty(content)) {
                content = "default_ct";
            }
            if (TextUtils.isEmpty(campaign)) {
                campaign = "default_cp";
            }
            String url = "https://play.google.com/store/apps/details?id={package_name}&referrer=utm_source%3D{utm_source}%26utm_medium%3D{utm_medium}%26utm_term%3D{utm_term}%26utm_content%3D{utm_content}%26utm_campaign%3D{utm_campaign}";
            return url.replace("{package_name}", packageName)
                    .replace("{utm_source}", source)
                    .replace("{utm_medium}", medium)
                    .replace("{utm_term}", term)
                    .replace("{utm_content}", content)
                    .replace("{utm_campaign}", campaign);
        }

        public StoreUrlBuilder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public StoreUrlBuilder withCampaign(String campaign) {
            this.campaign = campaign;
            return this;
        }

        public StoreUrlBuilder withMedium(String medium) {
            this.medium = medium;
            return this;
        }

        public StoreUrlBuilder withTerm(String term) {
            this.term = term;
            return this;
        }

        public StoreUrlBuilder withSource(String source) {
            this.source = source;
            return this;
        }

        public StoreUrlBuilder withContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Sets source to a fixed value; since the last setter call wins, a later withSource
         * replaces it.
         */
        public StoreUrlBuilder withTrackingSource() {
            this.source = "tr_lb";
            return this;
        }

        /**
         * Shared by all builders. An empty result is not treated as cached, so after a failed
         * lookup each new builder tries again.
         */
        private static String cachedVersion = "";
        private static String readAppVersion() {
            if (!TextUtils.isEmpty(cachedVersion)) {
                return cachedVersion;
            }
            try {
                cachedVersion = AppContext.get().getPackageManager().getPackageInfo(AppContext.get().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                cachedVersion = "";
            }
            return cachedVersion;
        }
    }

    public static StoreUrlBuilder linkBuilder() {
        return new StoreUrlBuilder();
    }

    /**
     * Uses the package that DiversionManager's remote config gives for the GP-Link entry, medium
     * GP-Link, and defaults for the other fields.
     */
    public static String obtainFooterLink() {
        String link = new GooglePlayHelper.StoreUrlBuilder()
                .withPackageName(DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").getPackageName())
                .withMedium("GP-Link")
                .build();
        Logger2.debug("GPUrlHelper", "obtainFooterGPLink : " + link);
        return link;
    }

    /**
     * Open access helpers
     **/
    public static void openLink(String link) {
        // Uses the application context, so openUrl is asked to add FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when starting an activity from outside an Activity.
        openUrl(AppContext.get(), link, true);
    }

    /**
     * Open market helper
     */
    public static void openStoreListing(Context context, String pkgName) {
        // The market intent is pinned to the Play Store package and fails when that app can't take
        // it. Any exception falls back to the https details page, opened through the
        // browser-preference path. A failure there is dropped silently.
        try {
            String uri = Strings.format("market://details?id=%s", pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parseUri(uri));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.logThrowable("GPUrlHelper", e);
            try {
                String uri = Strings.format("https://play.google.com/store/apps/details?id=%s", pkgName);
                openUrl(context, uri, true);
            } catch (Exception e2) {
            }
        }
    }

    public static boolean openUrl(Context context, String url, boolean addNewTaskFlag) {
        // Toast id 0 disables the failure toast, so failures show only in the return value.
        return openUrlInternal(context, url, addNewTaskFlag, 0);
    }

    /**
     * Returns true only if startActivity returned without throwing. A positive toastId shows that
     * string resource only when startPreferredActivity fails. Errors raised here, such as building
     * the intent, return false without a toast.
     */
    public static boolean openUrlInternal(Context context, String url, boolean addNewTaskFlag, int toastId) {
        boolean canRedirect = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parseUri(url));
            if (addNewTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            canRedirect = startPreferredActivity(context, intent, toastId, browserPackages);
        } catch (Exception e) {
            canRedirect = false;
        }
        return canRedirect;
    }

    /**
     * An internal helper method to start an activity with a preferred bundle list.
     *
     * @param browserPackages 首选浏览器包列表
     */
    private static boolean startPreferredActivity(Context context, Intent intent, int toastId, List<String> browserPackages) {
        boolean canRedirect = false;
        try {
            final PackageManager packageManager = context.getPackageManager();
            // Both lookups use MATCH_DEFAULT_ONLY, so the system's chosen default and the handler
            // list cover the same set of handlers.
            final ResolveInfo defaultHandler = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            ResolveInfo preferredHandler = null;
            // A default that is among the handlers is left to the system by pinning no package.
            // Otherwise the handler list is ordered by browserPackages and its head is pinned.
            if (!containsActivity(defaultHandler, resolves)) {
                preferredHandler = pickPreferred(packageManager, resolves, browserPackages);
            }
            if (preferredHandler != null) {
                intent.setPackage(preferredHandler.activityInfo.packageName);
            }
            try {
                // canRedirect becomes true only after startActivity returns, so a failed start or
                // any earlier exception leaves it false and leads to the toast below.
                context.startActivity(intent);
                canRedirect = true;
            } catch (Exception e) {
                // start failed; reported below via the toast
            }
        } catch (Exception e) {
            Logger2.debug("GPUrlHelper", e.toString());
        }

        if (!canRedirect && toastId > 0) {
            Toast.makeText(context, toastId, Toast.LENGTH_SHORT).show();
        }
        return canRedirect;
    }
}
