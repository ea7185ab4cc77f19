/*
 * Answers two questions by probing the device: whether one of three WhatsApp builds, or Telegram,
 * is installed and enabled, and whether a pack identifier is recorded in a WhatsApp build's
 * whitelist provider. Many public methods are aliases that delegate to one of the package checks
 * or to isInstalled(context, identifier, withVariant), where the per-app probes are combined. Each
 * check turns a lookup or query exception into false instead of throwing, so callers treat an
 * error the same as not installed or not added.
 */
package app.sticker2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import app.sticker5.ServiceLocator;
import remoteconfig.AppConfig;

/**
 * Whether WhatsApp (consumer, Business, the GB variant) or Telegram is installed, and whether a
 * pack of our provider has been added to them. The pack check asks the app's sticker whitelist
 * provider ("<package>.provider.sticker_whitelist_check/is_whitelisted?authority=&identifier=",
 * column "result" == 1), as WhatsApp documents for sticker apps.
 */
public final class PackInstallChecker {

    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    /**
     * Alias of WHATSAPP_PACKAGE for callers that use the longer name.
     */
    public static final String CONSUMER_WHATSAPP_PACKAGE_NAME = WHATSAPP_PACKAGE;
    public static final String BUSINESS_PACKAGE = "com.whatsapp.w4b";
    public static final String VARIANT_PACKAGE = "com.gbwhatsapp";
    private static final String TELEGRAM_PACKAGE = "org.telegram.messenger";

    private static final String WHITELIST_AUTHORITY = ".provider.sticker_whitelist_check";
    private static final String WHITELIST_PATH = "is_whitelisted";
    private static final String RESULT_COLUMN = "result";

    private PackInstallChecker() {
    }

    // ---- apps ----

    public static boolean isWhatsAppInstalled(PackageManager pm) {
        return isPackageInstalled(pm, WHATSAPP_PACKAGE);
    }

    public static boolean isWhatsAppBusinessInstalled(PackageManager pm) {
        return isPackageInstalled(pm, BUSINESS_PACKAGE);
    }

    public static boolean isBusinessInstalled(PackageManager pm) {
        return isWhatsAppBusinessInstalled(pm);
    }

    public static boolean isVariantInstalled(PackageManager pm) {
        return isPackageInstalled(pm, VARIANT_PACKAGE);
    }

    public static boolean isGbWhatsAppInstalled(PackageManager pm) {
        return isVariantInstalled(pm);
    }

    public static boolean isWhatsAppLiteInstalled(PackageManager pm) {
        return isVariantInstalled(pm);
    }

    public static boolean isPrimaryAppInstalled(PackageManager pm) {
        return isWhatsAppInstalled(pm);
    }

    public static boolean isSecondaryAppInstalled(PackageManager pm) {
        return isWhatsAppBusinessInstalled(pm);
    }

    public static boolean isOtherAppInstalled(PackageManager pm) {
        return isVariantInstalled(pm);
    }

    public static boolean hasInstallA(PackageManager pm) {
        return isWhatsAppInstalled(pm);
    }

    public static boolean hasInstallB(PackageManager pm) {
        return isWhatsAppBusinessInstalled(pm);
    }

    public static boolean hasInstallC(PackageManager pm) {
        return isVariantInstalled(pm);
    }

    public static boolean isTelegramInstalled(PackageManager pm) {
        return isPackageInstalled(pm, TELEGRAM_PACKAGE);
    }

    // ---- packs ----

    public static boolean isPackInWhatsApp(Context context, String identifier) {
        return isWhitelistedIn(context, identifier, WHATSAPP_PACKAGE);
    }

    public static boolean isPackInBusiness(Context context, String identifier) {
        return isWhitelistedIn(context, identifier, BUSINESS_PACKAGE);
    }

    public static boolean isPackInVariant(Context context, String identifier) {
        return isWhitelistedIn(context, identifier, VARIANT_PACKAGE);
    }

    /**
     * True when at least one WhatsApp is installed and every installed one (consumer and
     * Business) has the pack.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        return isInstalled(context, identifier, false);
    }

    /** As isWhitelisted; with withVariant the GB variant counts as one more WhatsApp. */
    public static boolean isInstalled(Context context, String identifier, boolean withVariant) {
        try {
            PackageManager pm = context.getPackageManager();
            boolean consumer = isWhatsAppInstalled(pm);
            boolean business = isWhatsAppBusinessInstalled(pm);
            // With withVariant false the GB variant is ignored even when it is installed, so it
            // neither counts as a WhatsApp nor needs the pack.
            boolean variant = withVariant && isVariantInstalled(pm);
            // With no WhatsApp build installed nothing could hold the pack, so the answer is false
            // rather than a vacuous true.
            if (!consumer && !business && !variant) {
                return false;
            }
            // Each installed build must report the pack, and an absent build is skipped. Example:
            // consumer installed with the pack and Business installed without it gives true &&
            // false = false; consumer alone with the pack gives true.
            return (!consumer || isPackInWhatsApp(context, identifier))
                    && (!business || isPackInBusiness(context, identifier))
                    && (!variant || isPackInVariant(context, identifier));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String identifier) {
        return isWhitelisted(context, identifier);
    }

    public static boolean isPackInstalled(Context context, String identifier) {
        return isWhitelisted(context, identifier);
    }

    public static boolean isPackAdded(Context context, String identifier) {
        return isWhitelisted(context, identifier);
    }

    public static boolean isPackAdded(Context context, String identifier, boolean withVariant) {
        return isInstalled(context, identifier, withVariant);
    }

    public static boolean isAddedToWa(Context context, String identifier) {
        return isWhitelisted(context, identifier);
    }

    private static boolean isWhitelistedIn(Context context, String identifier, String whatsAppPackage) {
        try {
            PackageManager pm = context.getPackageManager();
            // Skipping an absent or disabled app avoids a provider lookup that could only fail.
            if (!isPackageInstalled(pm, whatsAppPackage)) {
                return false;
            }
            String providerAuthority = whatsAppPackage + WHITELIST_AUTHORITY;
            // resolveContentProvider returns null when the app exposes no provider under that
            // authority, which counts as not added.
            ProviderInfo info = pm.resolveContentProvider(providerAuthority, PackageManager.GET_META_DATA);
            if (info == null) {
                return false;
            }
            Uri uri = new Uri.Builder().scheme("content").authority(providerAuthority).appendPath(WHITELIST_PATH)
                    .appendQueryParameter("authority",
                            ServiceLocator.getService(AppConfig.class).getContentAuthority())
                    .appendQueryParameter("identifier", identifier).build();
            // try-with-resources closes the cursor on every path. A null cursor, no rows or a
            // result other than 1 all mean not added. A missing result column throws and ends in
            // the catch below.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                return cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndexOrThrow(RESULT_COLUMN)) == 1;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            // An app that is installed but disabled reports enabled = false and counts as not
            // installed.
            return pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
