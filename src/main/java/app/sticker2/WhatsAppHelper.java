/*
 * Adds sticker packs to WhatsApp apps by sending the ENABLE_STICKER_PACK intent, or to the in-app
 * keyboard on one flavor, and handles the result that comes back. The pack being added is kept in
 * AppContext under "activing_pack_id": it is written before launching and read by onActivityResult
 * when request code 200 returns. Launching and result handling therefore have to go through this
 * class in that order. Success and failure both fan out to analytics, the event bus for ids
 * starting with "box", damage reporting and stored preferences. Probes for animated support,
 * private storage and WA-to-download cache their answers in AppContext and recompute only when
 * asked.
 */
package app.sticker2;

import app.storage.PreferenceStore;

import app.sticker.PackUnactivedTracker;
import app.sticker.StickerPackLoader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.PackageUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.BaseActivity;
import core.AppContext;
import app.damage.DamageReporter;
import app.diversion.GooglePlayHelper;
import app.dialog2.MessageDialog;
import app.event.EventBus;
import app.event.MsgEvent;
import app.flavor.FlavorFlags;
import events.EventParams;
import events.EventParamsBuilder;
import log.Logger2;
import remoteconfig.AppConfig;
import superman.SuperManConfig;
import tenor.RalmeLorApi;
import app.sticker5.ServiceLocator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WhatsAppHelper {
    /**
     * Package names probed by checkAnimatedSupport, in this order; the first one that meets the
     * version threshold decides the answer.
     */
    private static final List whatsappPackages;

    static {
        whatsappPackages = Arrays.asList(
            "com.whatsapp",
            "com.gbwhatsapp",
            "com.whatsapp.w4b"
        );
    }

    public static boolean addStickerPack(final FragmentActivity activity, StickerPack stickerPack, final String fromWhere) {
        return addStickerPackToWA(activity, stickerPack, fromWhere, false);
    }

    /**
     * Returns true when the pack was handed to the keyboard or an add intent was launched, and
     * false when nothing was started. The actual outcome of a launched intent arrives later
     * through onActivityResult.
     */
    public static boolean addStickerPackToWA(final FragmentActivity activity, StickerPack stickerPack, final String fromWhere, boolean useDefaultWA) {
        // On the keyboard flavor the pack is added locally and the success path runs right away,
        // mirroring the RESULT_OK branch of onActivityResult. Passing useDefaultWA=true skips this
        // and forces the intent path.
        if (FlavorFlags.isDalveroKeyboard() && !useDefaultWA) {
            KeyboardProvider.addPackToKeyboard(activity, stickerPack, fromWhere);
            StickerPackLoader.onPayResult(3000);
            // The id of the pack just added is stored in AppContext and then read back from it.
            AppContext.put("activing_pack_id", stickerPack.getIdentifier());
            String active_pack_id = AppContext.get("activing_pack_id") instanceof String? (String) AppContext.get("activing_pack_id"):null;
            if(active_pack_id != null){
                // Only ids with the "box" prefix notify the event bus, so listeners waiting on a
                // box add get the "Ok" result code.
                if(StringUtils.startsWithText(active_pack_id,"box")){
                    EventBus.getInstance().post(new MsgEvent(ServiceLocator.getService(AppConfig.class).getAddPackResultCode(), "Ok"));
                }
                PackUnactivedTracker.trackUnactivedError(active_pack_id);
                ServiceLocator.getService(AppConfig.class).showFragment(activity,activity.getSupportFragmentManager(),active_pack_id);
                PreferenceStore.getInstance().put("pack_activated_once", true);
                // The server call runs off the calling thread; the method returns true without
                // waiting for it.
                ThreadUtils.runInBackground(()->{
                    RalmeLorApi.operatePack(active_pack_id, RalmeLorApi.PackOperation.ACTIVE);
                });
                logInstallEvent(activity,active_pack_id,"Succ");
                DamageReporter.onAddComplete(activity,active_pack_id,null);
            }
            return true;
        }

        try {
            Logger2.debug("WAHelper", "addStickerPackToWA: " + stickerPack.toString());
            if (stickerPack.isAnimatedStickerPack() && !ServiceLocator.getService(AppConfig.class).isAnimatedPackSupported()) {
                // The version dialog is shown only when some WhatsApp package is found. With none
                // installed, the method falls through to the install check below, which shows the
                // failure toast instead.
                if (!StringUtils.isEmpty(PackageUtils.getWhatsAppPackage(activity))) {
                    showWaVersionDialog(activity);
                    return false;
                }
            }
            if (!PackInstallChecker.isWhatsAppInstalled(activity.getPackageManager())
                    && !PackInstallChecker.isBusinessInstalled(activity.getPackageManager())
                    && !PackInstallChecker.isVariantInstalled(activity.getPackageManager())) {
                com.bratelio.sticker.utils.ToastUtils.showLongToastById(activity, R.string.add_pack_failed);
                return false;
            }

            // Runs before any intent is built, so the pack handed to WhatsApp has a tray image
            // that passes the size check. An empty sticker list makes it throw, and the catch
            // below shows the failure toast.
            ensureTrayImage(stickerPack);

            String stickerPackIdentifier = stickerPack.getIdentifier();
            // Stored before launching so onActivityResult can tell which pack the returned result
            // belongs to.
            AppContext.put("activing_pack_id", stickerPackIdentifier);

            boolean wa_valid = PackInstallChecker.isPackInWhatsApp(activity, stickerPackIdentifier);
            boolean sb_valid = PackInstallChecker.isPackInBusiness(activity, stickerPackIdentifier);
            boolean wb_valid = PackInstallChecker.isPackInVariant(activity, stickerPackIdentifier);

            // Picks the first app that does not have the pack yet. Example: main app false and
            // business app false opens a chooser. Main true, business true and variant false
            // targets the variant package. If all three already have the pack, the failure toast
            // is shown and false is returned.
            if (!wa_valid && !sb_valid) {
                return startWhatsAppChooser(activity, stickerPackIdentifier, stickerPack.getName(), fromWhere);
            } else if (!wa_valid) {
                return startWhatsAppIntent(activity, stickerPackIdentifier, stickerPack.getName(), PackInstallChecker.WHATSAPP_PACKAGE, fromWhere);
            } else if (!sb_valid) {
                return startWhatsAppIntent(activity, stickerPackIdentifier, stickerPack.getName(), PackInstallChecker.BUSINESS_PACKAGE, fromWhere);
            } else if (!wb_valid) {
                return startWhatsAppIntent(activity, stickerPackIdentifier, stickerPack.getName(), PackInstallChecker.VARIANT_PACKAGE, fromWhere);
            }

            com.bratelio.sticker.utils.ToastUtils.showLongToastById(activity, R.string.add_pack_failed);
            return false;
        } catch (Exception e) {
            Logger2.error("WAHelper", "error adding sticker pack to WhatsApp", e);
            com.bratelio.sticker.utils.ToastUtils.showLongToastById(activity, R.string.add_pack_failed);
        }
        return false;
    }

    // keeps the tray image only if it is at most 50 KB and 96x96, otherwise regenerates it from the first sticker
    private static void ensureTrayImage(StickerPack stickerPack){
        try {
            if (!StringUtils.isEmpty(stickerPack.getTrayImageFile())) {
                File file = new File(AppContext.getContext().getFilesDir().getAbsolutePath(),stickerPack.getTrayImageFile());
                if (file.exists() && file.length() <= 50 * 1024) {
                    Pair<Integer, Integer> imageSize = BitmapUtils.getImageSize(file.getAbsolutePath());
                    if (imageSize.first == 96 && imageSize.second == 96) {
                        return;
                    }
                }
            }
        } catch (Throwable e) {}
        // Builds the new tray image from the first sticker and saves the updated pack, so the
        // stored record points at the new file.
        String trayImage = LocalStickerHelper.convertWebpToPng(stickerPack.getStickers().get(0).getImageFileName());
        stickerPack.setTrayImageFile(trayImage);
        com.bratelio.sticker.pack.StickerPackLoader.updateStickerPack(AppContext.getContext(), stickerPack);
    }

    private static void logInstallEvent(Activity activity, String active_pack_id, String event){
        // Only the "box_separate" prefix counts as Box. Example: id "box_separate_7" with event
        // "Succ" logs Install_Box_Succ and Install_Succ with content_type "sticker". Id "box_7"
        // logs Install_Pack_Succ with "pack".
        String type = StringUtils.startsWithText(active_pack_id,"box_separate")? "Box":"Pack";
        Analytics.logEvent("Install_" + type + "_" + event);
        if(event.equals("Succ")){
            String contentType = type.equals("Box")?"sticker":"pack";
            Analytics.logEventWithParams("Install_Succ",new EventParams().put("content_type", contentType));
        }
    }

    /**
     * Logs one event per tracked package that is installed, using the map value as the event
     * value, then logs the total count. Any error, including a config map of other types, abandons
     * the report without telling the caller.
     */
    public static void reportExistingPackages() {
        try {
            int count = 0;
            for (Map.Entry<String, String> e :
                    ((Map<String, String>) ServiceLocator.getService(AppConfig.class).getTrackedApps()).entrySet()) {
                if (PackageUtils.isPackageInstalled(AppContext.getContext(), e.getKey())) {
                    ++count;
                    Analytics.logEventThrottled("Install_Exist_Pkg",
                            AnalyticsParams.ofValue(e.getValue()),
                            Long.MAX_VALUE);
                }
            }
            Analytics.logEventThrottled("Install_Exist_App",
                    AnalyticsParams.of("count", String.valueOf(count)),
                    Long.MAX_VALUE);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * The intent has no package set, so it can only be launched through a chooser that lists every
     * app accepting the action.
     */
    private static Intent createEnableStickerIntent(String stickerPackIdentifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");

        AppContext.put("activing_pack_id", stickerPackIdentifier);
        intent.putExtra(ServiceLocator.getService(AppConfig.class).getExtraStickerPackIdKey(), stickerPackIdentifier);
        intent.putExtra(ServiceLocator.getService(AppConfig.class).getExtraAuthorityKey(), ServiceLocator.getService(AppConfig.class).getStickerProviderAuthority());
        intent.putExtra(ServiceLocator.getService(AppConfig.class).getExtraStickerPackNameKey(), stickerPackName);

        return intent;
    }

    // stored status 0 falls back to remote config, 1 means enabled, anything else disabled
    private static boolean checkWaToDownloadEnabled() {
        PreferenceStore store = PreferenceStore.getInstance();
        int status = store.getInt("super_man:wa_to_download_enable_status", 0);
        if (status == 0) {
            boolean enable = ServiceLocator.getService(AppConfig.class).isWaToDownloadDefaultEnabled();
            // The remote default applies only when none of the three WhatsApp apps is installed.
            // Example: default true with the business app installed gives false.
            enable = enable
                    && !PackInstallChecker.isWhatsAppInstalled(AppContext.getContext().getPackageManager())
                    && !PackInstallChecker.isBusinessInstalled(AppContext.getContext().getPackageManager())
                    && !PackInstallChecker.isVariantInstalled(AppContext.getContext().getPackageManager());
            // Cached so isWaToDownloadEnabled(false) can answer without probing packages again.
            AppContext.put("wa_to_download_enable", enable);
            return enable;
        }

        AppContext.put("wa_to_download_enable", status == 1);
        return status == 1;
    }

    /**
     * Checks in order: a test-mode debug override, then a fresh computation when checkRemote is
     * true, then the cached answer. With no cached value it schedules a background computation and
     * returns false for this call. A later call then sees the cached result.
     */
    public static boolean isWaToDownloadEnabled(Boolean checkRemote) {
        Object checkObj = SuperManConfig.INSTANCE.isTestMode() ? SuperManConfig.providerBoolean("debug_wa_to_download") : null;
        if (checkObj != null) {
            return (Boolean) checkObj;
        }
        checkObj = AppContext.get("wa_to_download_enable");
        if (checkRemote) {
            return checkWaToDownloadEnabled();

        } else if (checkObj instanceof Boolean) {
            return (Boolean) checkObj;

        } else {
            ThreadUtils.runInBackground(() -> WhatsAppHelper.checkWaToDownloadEnabled());
        }
        return false;
    }

    /**
     * The group link opens through ACTION_VIEW with NEW_TASK, so a non-activity context works.
     * Failures to parse or launch are logged and ignored.
     */
    public static void joinWhatsAppGroup(Context context, String groupUrl){
        try {
            Logger2.debug("WAHelper", "joinWhatAppGroup: " + groupUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parseUri(groupUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.logException("WAHelper", e);
        }
    }

    private static boolean startWhatsAppChooser(FragmentActivity activity, String stickerPackIdentifier, String stickerPackName, String fromWhere){
        Intent intent = createEnableStickerIntent(stickerPackIdentifier, stickerPackName);
        try {
            AppContext.put("activing_pack_id", stickerPackIdentifier);
            Analytics.logEventWithParams("Install_Start", EventParamsBuilder.create()
                    .put("portal", fromWhere)
                    .build());
            // Request code 200 is the value onActivityResult matches on. A result from any other
            // request is ignored there.
            activity.startActivityForResult(Intent.createChooser(intent,
                    activity.getString(R.string.add_to_whatsapp)),
                    200);
            return true;
        } catch (ActivityNotFoundException e) {
            Analytics.logEventWithParams("Install_Failed", EventParamsBuilder.create()
                    .put("reason", "WA uninstalled")
                    .build());
            com.bratelio.sticker.utils.ToastUtils.showLongToastById(activity, R.string.add_pack_failed);
            return false;
        }
    }

    /**
     * Same extras as the chooser intent, but bound to one package, so the result comes from that
     * app directly. Unlike the chooser path, a missing activity shows no toast here.
     */
    private static boolean startWhatsAppIntent(FragmentActivity activity, String stickerPackIdentifier, String stickerPackName, String whatsappPackageName, String fromWhere){
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.setPackage(whatsappPackageName);
        intent.putExtra(ServiceLocator.getService(AppConfig.class).getExtraStickerPackIdKey(), stickerPackIdentifier);
        intent.putExtra(ServiceLocator.getService(AppConfig.class).getExtraAuthorityKey(), ServiceLocator.getService(AppConfig.class).getStickerProviderAuthority());
        intent.putExtra(ServiceLocator.getService(AppConfig.class).getExtraStickerPackNameKey(), stickerPackName);
        try {
            AppContext.put("activing_pack_id", stickerPackIdentifier);
            Analytics.logEventWithParams("Install_Start", EventParamsBuilder.create()
                    .put("portal", fromWhere)
                    .build());
            activity.startActivityForResult(intent, 200);
            return true;
        } catch (ActivityNotFoundException ignored) {
            Analytics.logEventWithParams("Install_Failed", EventParamsBuilder.create()
                    .put("reason", "WA uninstalled")
                    .build());
        }
        return false;
    }

    /**
     * Handles request code 200 in three ways. A cancel with a validation_error extra is logged as
     * Failed. A cancel without one, or with no data at all, is logged as Cancel. RESULT_OK runs
     * the success path. Any other result code only triggers the config's onInstallActivityResult
     * hook.
     */
    public static void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            ServiceLocator.getService(AppConfig.class).onInstallActivityResult();
            if (resultCode == Activity.RESULT_CANCELED) {
                String errorStr = null;
                if (data != null) {
                    // WhatsApp sends back its reason for rejecting the pack in this extra. When it
                    // is null, the branch below treats the result as a plain cancel.
                    errorStr = data.getStringExtra("validation_error");
                    if (errorStr != null) {
                        if(ServiceLocator.getService(AppConfig.class).isDebugPref()){
                            BaseActivity.MessageDialogFragment.newInstance(R.string.validation_error_title,errorStr).show(activity.getSupportFragmentManager(), "validation error");
                        }
                        Logger2.warn("WAHelper","Validation failed:" + errorStr);
                        String active_pack_id = AppContext.get("activing_pack_id") instanceof String? (String) AppContext.get("activing_pack_id"):null;
                        if(active_pack_id != null){
                            // An empty pack id returns early, which also skips the Failed
                            // analytics and the result code that follow.
                            if(StringUtils.isEmpty(active_pack_id)){
                                return;
                            }
                            DamageReporter.onAddComplete(activity,active_pack_id,errorStr);
                            // Records each damaged pack id once. "box_separate" ids are never
                            // recorded.
                            if(!StringUtils.startsWithText(active_pack_id,"box_separate") && !Arrays.asList(PreferenceStore.getInstance().getStringArray("pack_add_damage_ids")).contains(active_pack_id)){
                                PreferenceStore.getInstance().addToList("pack_add_damage_ids", active_pack_id);
                            }
                            // Reasons are stored under a key equal to the pack id. Only the first
                            // stored reason matched by the error text is removed, so each failed
                            // attempt clears at most one entry.
                            String[] happenedReason = PreferenceStore.getInstance().getStringArray(active_pack_id);
                            for (String reason: happenedReason){
                                if(StringUtils.containsAny(errorStr,reason)){
                                    PreferenceStore.getInstance().removeFromList(active_pack_id, reason);
                                    break;
                                }
                            }
                        }
                    }
                    // Even with data present, a missing validation_error makes this attempt a
                    // Cancel.
                    String type = errorStr!=null? "Failed":"Cancel";
                    if(AppContext.get("activing_pack_id") instanceof String){
                        logInstallEvent(activity,(String) AppContext.get("activing_pack_id"),type);
                        if(StringUtils.startsWithText((String) AppContext.get("activing_pack_id"), "box")){
                            EventBus.getInstance().post(new MsgEvent(ServiceLocator.getService(AppConfig.class).getAddPackResultCode(), type));
                        }
                    }
                    Analytics.logEventWithParams("Install_" + type, EventParamsBuilder.create()
                            .put("reason", "Validation failed:" + errorStr)
                            .build());
                    // Each outcome passes its own code: 3002 for this branch, 3001 for a cancel
                    // without data and 3000 for success. Keep them distinct when adding outcomes.
                    StickerPackLoader.onPayResult(3002);
                }else {
                    // With no data, Install_Cancel is logged without a reason param, unlike the
                    // branch above.
                    Analytics.logEvent("Install_Cancel");
                    if(AppContext.get("activing_pack_id") instanceof String){
                        logInstallEvent(activity,(String) AppContext.get("activing_pack_id"), "Cancel");
                        if(StringUtils.startsWithText((String) AppContext.get("activing_pack_id"), "box")){
                            EventBus.getInstance().post(new MsgEvent(ServiceLocator.getService(AppConfig.class).getAddPackResultCode(),"Cancel"));
                        }
                    }
                    StickerPackLoader.onPayResult(3001);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // The success steps match the keyboard path in addStickerPackToWA. A change to one
                // should normally be made in both.
                StickerPackLoader.onPayResult(3000);
                String active_pack_id = AppContext.get("activing_pack_id") instanceof String? (String) AppContext.get("activing_pack_id"):null;
                if(active_pack_id != null){
                    if(StringUtils.startsWithText(active_pack_id,"box")){
                        EventBus.getInstance().post(new MsgEvent(ServiceLocator.getService(AppConfig.class).getAddPackResultCode(), "Ok"));
                    }
                    PackUnactivedTracker.trackUnactivedError(active_pack_id);
                    ServiceLocator.getService(AppConfig.class).showFragment(activity,activity.getSupportFragmentManager(),active_pack_id);
                    PreferenceStore.getInstance().put("pack_activated_once", true);
                    ThreadUtils.runInBackground(()->{
                        RalmeLorApi.operatePack(active_pack_id, RalmeLorApi.PackOperation.ACTIVE);
                    });
                    logInstallEvent(activity,active_pack_id,"Succ");
                    DamageReporter.onAddComplete(activity,active_pack_id,null);
                }
            }
        }
    }

    /**
     * Returns the cached answer unless check is true or nothing is cached yet. Otherwise it tests
     * whether the stickers folder exists under Android/media on external storage. Any error caches
     * and returns false.
     */
    public static boolean checkPrivateStorage(boolean check){
        if(!check && AppContext.get("private_storage_way") instanceof Boolean){
            return (boolean) AppContext.get("private_storage_way");
        }
        try {
            String stickerPathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers";
            File dir = new File(stickerPathPrefix);

            if(dir.exists()){
                AppContext.put("private_storage_way", true);
                return true;
            }

        } catch (Throwable e) {
            //ignore
        }
        AppContext.put("private_storage_way", false);
        return false;
    }

    public static void shareWhatsAppLink(Context context, String appUrl){
        shareWhatsAppLinkWithTracking(context, appUrl, null);
    }

    public static void shareWhatsAppLinkWithTracking(Context context, String appUrl, Pair<String, String> rewardInfo) {
        try {
            // An empty or null link falls back to the configured default share link.
            String url = StringUtils.isEmpty(appUrl) ? ServiceLocator.getService(AppConfig.class).getDefaultShareLink() : appUrl;
            Logger2.debug("WAHelper","sendWhatAppLink: " + url);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"Tap to download stickers\n" + url);
            Intent chooserIntent = Intent.createChooser(sendIntent, "Share with");
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context plus NEW_TASK lets this start from any context. The share
            // event is logged only after the launch succeeds.
            context.getApplicationContext().startActivity(chooserIntent);
            // With no rewardInfo the event is logged with an empty param map.
            HashMap params = new HashMap();
            if (rewardInfo != null) {
                params.put("content_type", rewardInfo.first);
                params.put("item_id", rewardInfo.second);
            }
            Analytics.logEventWithParams("share",params);
        } catch (Exception e) {
            Logger2.logException("WAHelper",e);
        }
    }

    private static void showWaVersionDialog(FragmentActivity activity) {
        // Does nothing if the activity is already gone, so no dialog is attached to a dead window.
        if (ActivityUtils.isActivityGone(activity)) return;
        Analytics.logEvent("Main_WAVersion_Dlg");
        MessageDialog dlg = new MessageDialog(activity);
        dlg.setTitle(activity.getString(R.string.wa_version_dialog_title));
        dlg.setMessage(activity.getString(R.string.wa_version_dialog_message));
        dlg.setCancelable(false);

        // The positive button only dismisses the dialog. The negative one dismisses it and opens
        // the store page for whichever WhatsApp package was found.
        dlg.setPositiveClickListener(v -> {
            dlg.dismiss();
            Analytics.logEvent("Main_WAVersion_Dlg_Cancel");
        });
        dlg.setNegativeClickListener(v -> {
            dlg.dismiss();
            Analytics.logEvent("Main_WAVersion_Dlg_Submit");
            GooglePlayHelper.openStoreListing(activity, PackageUtils.getWhatsAppPackage(activity));
        });
        dlg.show();
    }

    /**
     * Returns the cached answer unless check is true or nothing is cached. Otherwise it walks the
     * packages and returns true at the first one whose version code is at least the threshold. If
     * none qualifies, or any error occurs, false is cached and returned.
     */
    public static boolean checkAnimatedSupport(boolean check){
        if(!check && AppContext.get("support_anim") instanceof Boolean){
            return (boolean) AppContext.get("support_anim");
        }
        try {
            for (Object whatsappPackageObj :
                    whatsappPackages) {
                String whatsappPackage = (String) whatsappPackageObj;
                Integer versionCode = PackageUtils.getVersionCode(AppContext.getContext(), whatsappPackage);
                // Packages with no version code, such as ones that are not installed, are skipped
                // rather than compared.
                if (!StringUtils.isNullOrEmptyObject(versionCode)) {
                    if (versionCode >= 210319000) {
                        AppContext.put("support_anim", true);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            //ignore
        }
        AppContext.put("support_anim", false);
        return false;
    }

}
