/*
 * A developer settings screen that shows build, user and token details and exposes switches,
 * fields and buttons that write debug flags and preferences or trigger cache, ad and push tools.
 * onCreate inflates the layout before any setup method runs, because each one looks up views by
 * id. setupDebugPanel reads the current values into the views and wires listeners that write back
 * through DebugUtils, PreferenceStore, InsertKeyStore or RemoteConfigLoader-backed values.
 * setupInsertKey handles a separate insert key stored under its own preference key. The title-bar
 * back button finishes the screen only after a short grace period from creation.
 */
package com.bratelio.sticker.base;

import app.push.WaPushNotifier;

import core.AppContext;

import app.storage.PreferenceStore;

import app.base.ContentOpener;

import app.sticker2.ShareHelper;

import app.base.BaseActivity;

import app.config2.RemoteConfigLoader;

import app.sticker.cloud.PackPresetHelper;

import app.dalvero.InsertKeyStore;

import titlebar.TitleBar;
import app.cache.CacheManager;

import com.bratelio.sticker.utils.ImageLoadUtils;

import ads.reward.CmpHelper;

import log.Logger2;

import com.calrolin.uc.UserCenter;

import com.calrolin.common.utils.ThreadUtils;

import com.bratelio.sticker.http.HttpApiHelper;

import com.dratetia.textsticker.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.bratelio.sticker.data.config.HttpApisConf;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.FamilyUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.widgets.CardBtn;
import com.bratelio.sticker.widgets.CustomTitleBar;

import java.io.File;

public class SuperManActivity extends BaseActivity {

    /**
     * Set once in onCreate and never updated, so it marks the time the screen opened, not the last
     * tap.
     */
    private long lastBackPressTime;

    private void setupTitleBar() {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.transparent))
                .setTitleColor(getResources().getColor(R.color.turquoise_blue))
                .setBackListener(this::onTitleBack)
                .setBackIcon(R.drawable.ic_title_back_black)
                .setShowBack(true)
                .build();
        // The back listener in the config routes the title-bar back arrow through handleBackPress.
        titleBar.setConfig(config);
        titleBar.setTitle(getString(R.string.menu_more_superman));
    }

    private void setupDebugPanel() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            TextView infoView = findViewById(R.id.version_info);
            // Any failure in the package lookup or remote config read is caught so that the rest
            // of the panel still gets set up.
            infoView.setText("code:" + packageInfo.versionCode
                    + "; name=" + packageInfo.versionName
                    + "\nBucket=" + RemoteConfigLoader.getInstance().getBucket()
                    + "\nApi version=" + RemoteConfigLoader.getInstance().getApiVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView userId = findViewById(R.id.user_id);
        // An empty user id is shown as "NaN" instead of a blank field.
        userId.setText(TextUtils.isEmpty(UserCenter.getInstance().getUser().getId()) ? "NaN" : UserCenter.getInstance().getUser().getId());
        findViewById(R.id.user_id_copy).setOnClickListener(this::copyUserId);

        TextView fcmToken = findViewById(R.id.fcm_token);
        // The fallback is an empty string, so a missing token shows as NaN.
        String fcmInfo = PreferenceStore.getInstance().getString("device_id", "");
        fcmToken.setText(TextUtils.isEmpty(fcmInfo) ? "NaN" : fcmInfo);
        // The lambda captures the token read at setup time, so a token stored later is not seen
        // until the screen is recreated.
        findViewById(R.id.fcm_token_copy).setOnClickListener(v -> copyFcmToken(fcmInfo, v));

        TextView firebaseToken = findViewById(R.id.firebase_token);
        String firebaseTokenInfo = PreferenceStore.getInstance().getString("firebase_token");
        firebaseToken.setText(TextUtils.isEmpty(firebaseTokenInfo) ? "NaN" : firebaseTokenInfo);
        findViewById(R.id.firebase_token_copy).setOnClickListener(v -> copyFirebaseToken(firebaseTokenInfo, v));

        SwitchCompat waSwitch = findViewById(R.id.enable_wa_pref);
        // Each switch starts from the current DebugUtils value and writes the new state back right
        // away on every toggle.
        waSwitch.setChecked(DebugUtils.isWaEnabled());
        waSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DebugUtils.setWaEnabled(isChecked));

        SwitchCompat debugPrefSwitch = findViewById(R.id.enable_debug_pref);
        debugPrefSwitch.setChecked(DebugUtils.isDebugPref());
        debugPrefSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DebugUtils.setDebugMode(isChecked));

        SwitchCompat defaultDataSwitch = findViewById(R.id.default_data_switch);
        defaultDataSwitch.setChecked(DebugUtils.isDefaultDataMode());
        defaultDataSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DebugUtils.setDefaultDataMode(isChecked));

        SwitchCompat animSupportSwitch = findViewById(R.id.anim_support);
        animSupportSwitch.setChecked(DebugUtils.isAnimSupported());
        animSupportSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DebugUtils.setAnimSupport(isChecked));

        SwitchCompat forceLittleBoyStyleSwitch = findViewById(R.id.force_little_boy_style_switch);
        forceLittleBoyStyleSwitch.setChecked(DebugUtils.isForceLittleBoy());
        forceLittleBoyStyleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DebugUtils.setForceLittleBoy(isChecked));

        SwitchCompat waSwitchStatus = findViewById(R.id.switch_wa_status);
        final String KEY_WA_TO_DOWNLOAD_ENABLE_STATUS = "super_man:wa_to_download_enable_status";
        // Stored as an int flag, where 1 means on and any other value, including the default 0,
        // means off.
        waSwitchStatus.setChecked(PreferenceStore.getInstance().getInt(KEY_WA_TO_DOWNLOAD_ENABLE_STATUS, 0) == 1);
        waSwitchStatus.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.getInstance().put(KEY_WA_TO_DOWNLOAD_ENABLE_STATUS, isChecked ? 1 : 0));

        findViewById(R.id.open_fb_page).setOnClickListener(this::openFacebookPage);

        String[] hosts = new String[]{"Product", "Test", "ID -HOST", "BR -HOST"};
        int selected = 0;
        HttpApisConf httpApisConf = RemoteConfigLoader.getInstance().getHttpApisConf();
        for (int i = 0; i < hosts.length; i++) {
            // The host is tested in this order: "test" first, then the two staging names, so a
            // host containing "test" always selects index 1; a host matching none stays at 0
            // (Product).
            if (StringUtils.containsAny(httpApisConf.getHost(), "test")) {
                selected = 1;
            } else if (StringUtils.containsAny(httpApisConf.getHost(), "staging-one.example")) {
                selected = 2;
            } else if (StringUtils.containsAny(httpApisConf.getHost(), "staging-two.example")) {
                selected = 3;
            }
        }
        AppCompatSpinner hostChooser = findViewById(R.id.host_chooser);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hosts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hostChooser.setAdapter(adapter);
        hostChooser.setSelection(selected);
        hostChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to the hosts array order; position 0 and any unexpected value fall
                // back to the production host.
                if (position == 3) {
                    DebugUtils.setSuperApiHost("https://staging-two.example");
                } else if (position == 2) {
                    DebugUtils.setSuperApiHost("https://staging-one.example");
                } else if (position == 1) {
                    DebugUtils.setSuperApiHost("https://test-server.example");
                } else {
                    DebugUtils.setSuperApiHost("https://prod-server.example");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView ratioText = findViewById(R.id.force_little_boy_ratio_text);
        ratioText.setText(String.valueOf(DebugUtils.getForceLittleBoyRate()));
        AppCompatSeekBar ratio = findViewById(R.id.force_little_boy_ratio);
        // The seek bar works in tenths: a rate of 0.35 becomes progress 3 (truncated), and
        // dragging to 7 stores 0.7.
        ratio.setProgress((int) (DebugUtils.getForceLittleBoyRate() * 10));
        ratio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugUtils.setForceLittleBoyRate(progress / 10f);
                // The label reads the rate back from DebugUtils rather than using progress, so it
                // shows what was actually stored.
                ratioText.setText(String.valueOf(DebugUtils.getForceLittleBoyRate()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.open_text_sticker).setOnClickListener(this::openTextStickerApp);
        // The pack-cache reset runs off the main thread. It clears the cache manager, pack
        // presets, the "AppApi" folder in the app cache directory, the HTTP cache and the image
        // cache, in that order.
        findViewById(R.id.clear_pack_cache).setOnClickListener(v -> ThreadUtils.runInBackground(() -> {
            CacheManager.clear();
            PackPresetHelper.clearPackPresetCache();
            FileUtils.deletePath(AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator + "AppApi");
            HttpApiHelper.clearCache();
            ImageLoadUtils.clearCacheAsync();
        }));
        // clear http cache
        findViewById(R.id.clear_http_cache).setOnClickListener(v -> {
            HttpApiHelper.clearCache();
        });
        // wa insert key

        EditText insertKey = findViewById(R.id.wa_insert_key);
        insertKey.setText(InsertKeyStore.getInsertKey());
        findViewById(R.id.wa_insert_save).setOnClickListener(v -> {
            String key = insertKey.getText().toString();
            // An empty field is ignored, so this button cannot clear a stored key.
            if (StringUtils.isEmpty(key)) {
                return;
            }
            InsertKeyStore.setInsertKey(key);
        });

        EditText onlineInsertPackId = findViewById(R.id.online_insert_pack_id);
        findViewById(R.id.online_insert_pack_open).setOnClickListener(v -> openOnlineInsert(onlineInsertPackId, v));

        EditText userGroupId = findViewById(R.id.user_group_id);
        // The field is prefilled with the remote config user group id, but saving sends the text
        // to applyUserId.
        userGroupId.setText(String.valueOf(RemoteConfigLoader.getInstance().getUserGroupId()));
        findViewById(R.id.user_group_save).setOnClickListener(v -> {
            applyUserId(userGroupId, v);
        });

        EditText userRemoteGroupId = findViewById(R.id.super_user_group_id);
        String groupId = UserCenter.getInstance().getRemoteUserGroupId();
        userRemoteGroupId.setText(groupId);
        View superUserGroupSave = findViewById(R.id.super_user_group_save);
        superUserGroupSave.setOnClickListener(v -> {
            saveRemoteGroupId(userRemoteGroupId, v);
        });
        // The long press logs the group id read at setup, not the text currently in the field.
        superUserGroupSave.setOnLongClickListener(v -> {
            Logger2.debug("SuperManActivity", "group id =" + groupId);
            return true;
        });

        findViewById(R.id.open_debug_panel).setOnClickListener(this::openDebugPanel);

        // Each ad tool button delegates to one handler: the debug panel button resets consent, the
        // privacy button sends push notifications, and the other two open the ad inspector and the
        // mediation debugger.
        findViewById(R.id.open_ads_privacy).setOnClickListener(this::openPrivacyOptions);
        findViewById(R.id.ad_inspector).setOnClickListener(this::openAdInspector);
        findViewById(R.id.ads_debugger).setOnClickListener(this::showMediationDebugger);
    }

    private void setupInsertKey() {
        EditText insertKey = findViewById(R.id.insert_key_text);
        // This key is separate from the one kept by InsertKeyStore in the debug panel; both fields
        // can hold different values.
        String insertKeyValue = PreferenceStore.getInstance().getString("ONLINE_INSERT_KEY");
        if (!StringUtils.isEmpty(insertKeyValue)) {
            insertKey.setText(insertKeyValue);
        }
        ((CardBtn) findViewById(R.id.insert_key_btn)).setOnClickListener(v -> saveOnlineInsertKey(insertKey, v));
    }

    private void onTitleBack(View view) {
        handleBackPress();
    }

    private void handleBackPress() {
        final long now = System.currentTimeMillis();
        final long interval = 2000L;
        // A tap less than 2000ms after the screen opened is ignored. For example, a tap at 1500ms
        // does nothing and a tap at 2500ms finishes the activity.
        final long lasInt = now - lastBackPressTime;
        if (lasInt < interval) {
            return;
        }
        finish();
    }

    private void openTextStickerApp(View view) {
        // Sends the family broadcast carrying the package name given here.
        FamilyUtils.sendFamilyBroadcast(getApplicationContext(), "com.dratetia.textsticker");
    }

    private void openFacebookPage(View view) {
        EditText et = findViewById(R.id.fb_page_link);
        String key = et.getText().toString();
        String url = "fb://facewebmodal/f?href=" + key;
        ShareHelper.goFacebook(this, UriUtils.parseUri(url));
    }

    private void openOnlineInsert(EditText packId, View v) {
        String value = packId.getText().toString();
        if (StringUtils.isEmpty(value)) {
            return;
        }
        ContentOpener.openPack(this, value, "online");
    }

    private void applyUserId(EditText userId, View v) {
        String value = userId.getText().toString();
        if (StringUtils.isEmpty(value)) {
            return;
        }
        try {
            // The text must parse as a long. On success a toast is shown and the same value is
            // opened as an online pack. A parse error, or any failure after it, is swallowed, and
            // a failed parse shows no toast.
            DebugUtils.setSuperVersionCode(Long.parseLong(value));
            ToastUtils.showShortToast(this, "ok");
            ContentOpener.openPack(this, value, "online");
        } catch (Throwable e) {

        }
    }

    private void saveRemoteGroupId(EditText et, View view) {
        if (StringUtils.isNullOrEmptyObject(et.getText())) {
            return;
        }
        // The id is stored trimmed, and the join flag is reset to false alongside it.
        String groupId = et.getText().toString().trim();
        PreferenceStore.getInstance().put("super_remote_user_group_id", groupId);
        PreferenceStore.getInstance().put("join_group", Boolean.FALSE);
        ToastUtils.showShortToast(this, "ok");
    }

    private void copyUserId(View view) {
        String fcmToken = UserCenter.getInstance().getUser().getId();
        if (TextUtils.isEmpty(fcmToken)) {
            ToastUtils.showShortToast(this, "user id NaN");
            return;
        }
        // The id is fetched again rather than reusing the checked value.
        ClipData clipData = ClipData.newPlainText("text", UserCenter.getInstance().getUser().getId());
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShortToast(this, "copy user id succ");
    }

    private void openDebugPanel(View view) {
        CmpHelper.resetConsent(this);
    }

    private void openPrivacyOptions(View view) {
        WaPushNotifier.sendNotifications(this);
    }

    private void openAdInspector(View view) {
        MobileAds.openAdInspector(this, new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(AdInspectorError error) {
                // Error will be non-null if there was an issue and the Ad Inspector cannot be
                // opened.
                if (error != null) {
                    // Only logged; the screen shows nothing to the user when the inspector fails
                    // to open.
                    Logger2.error("SuperManActivity", "Error while open ad inspector: " + error);
                }
            }
        });
    }

    private void showMediationDebugger(View view) {
        AppLovinSdk.getInstance(this).showMediationDebugger();
    }

    private void copyFcmToken(String fcmToken, View view) {
        if (TextUtils.isEmpty(fcmToken)) {
            ToastUtils.showShortToast(this, "fcm token NaN");
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", fcmToken);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShortToast(this, "copy fcm token succ");
        // The full token is also written to the debug log after copying.
        Logger2.debug("SuperManActivity", "fcm token:" + fcmToken);
    }

    private void copyFirebaseToken(String token, View view) {
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showShortToast(this, "firebase token NaN");
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", token);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShortToast(this, "copy firebase token succ");
    }

    private void saveOnlineInsertKey(EditText insertKey, View v) {
        ToastUtils.showShortToast(this, "saved");
        // Unlike the debug panel insert key, this saves even an empty value, which clears the
        // stored key.
        PreferenceStore.getInstance().put("ONLINE_INSERT_KEY", insertKey.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_super_man);
        // setContentView must come first, since the setup methods find their views in the inflated
        // layout; the back-press timestamp is recorded before the panel is wired up.
        setupTitleBar();
        lastBackPressTime = System.currentTimeMillis();
        setupDebugPanel();
        setupInsertKey();
    }
}
