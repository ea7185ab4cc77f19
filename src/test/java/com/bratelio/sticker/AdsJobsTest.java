package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ContentOpener;
import app.state2.StickerGroupAdapter;
import app.sticker.item.AdItem;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.detail.StickerPreviewStyle1Activity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.calrolin.uc.User;
import com.calrolin.uc.UserCenter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The ad jobs reached from the app's start; every ad SDK stand-in answers no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Runs the main looper until a log line of tag contains part (the ad stand-ins answer from worker threads). */
    private static boolean awaitLog(String tag, String part) throws InterruptedException {
        for (int i = 0; i < 200 && indexOf(logs(tag), part) < 0; i++) {
            Screens.idle(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return indexOf(logs(tag), part) >= 0;
    }

    private static int indexOf(List<String> lines, String part) {
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).contains(part)) return i;
        return -1;
    }

    private Map<String, Object> saved;

    /** Serves the test's own remote config on top of the app's defaults (the stand-in has no backend). */
    private void remoteConfig(String adPos, String... keyValues) throws Exception {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        Map<String, Object> map = new HashMap<>();
        rc.getAll().forEach((k, v) -> map.put(k, v.asString()));
        if (saved == null) saved = new HashMap<>(map);
        JSONObject pos = new JSONObject(map.get("ad_pos_conf").toString());
        for (String id : adPos.split(",")) {
            String[] kv = id.split("=");
            pos.put(kv[0], new JSONArray().put(new JSONObject().put("id", kv[1]).put("timeout", 8000)));
        }
        map.put("ad_pos_conf", pos.toString());
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        rc.setDefaultsAsync(map);
    }

    @After
    public void restoreConfig() {
        if (saved != null) FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
    }

    @Test
    public void splashAdIsRequestedAndTheSplashGoesOnToHomeOnNoFill() throws Exception {
        ShadowLog.clear();
        ActivityController<MainActivity> home = Screens.startHome();
        assertTrue("no answer", awaitLog("FA", "name=AD_OpenAd_LoadFailed"));
        assertTrue(logs("Ads").stream().anyMatch(m -> m.startsWith("app open") && m.endsWith("no fill (stand-in SDK)")));
        List<String> fa = logs("FA");
        int start = indexOf(fa, "name=AD_OpenAd_StartLoad");
        assertTrue("the splash ad was not requested: " + fa, start >= 0 && start < indexOf(fa, "name=Flash_Close"));
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void mainInterstitialAndQuitAdWithNoFillLeaveTheExitToastThenTheSecondBackExits() throws Exception {
        remoteConfig("mi1=A:I:unit-mi1,qdb1=A:B_MB:unit-qdb1");
        ShadowLog.clear();
        MainActivity main = Screens.startHome().get();
        assertTrue(awaitLog("Ads", "interstitial unit-mi1: no fill (stand-in SDK)"));
        main.onBackPressed();
        assertTrue(logs("FA").stream().anyMatch(m -> m.contains("name=Main_Quit_Ad_PreShow")));
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bottomBannerMb1IsRequestedOnHomeAndItsSlotWaitsOnNoFill() throws Exception {
        remoteConfig("mb1=A:B_SB:unit-mb1", "main_style_ad_type", "1");
        ShadowLog.clear();
        MainActivity main = Screens.startHome().get();
        assertTrue(awaitLog("Ads", "banner unit-mb1: no fill (stand-in SDK)"));
        View slot = main.findViewById(app.R.id.root);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(0, ((ViewGroup) slot.findViewById(R.id.bottom_ad_view)).getChildCount());
    }

    @Test
    public void aProUserGetsNoBottomBannerRequest() throws Exception {
        remoteConfig("mb1=A:B_SB:unit-mb1-pro", "main_style_ad_type", "1", "pro_types", "pro_year");
        User pro = new User();
        pro.setProType("pro_year");
        UserCenter.getInstance().setUser(true, pro);
        Screens.idle(Duration.ofMillis(100)); // the app saves the signed-in user; the start reloads it
        try {
            ShadowLog.clear();
            MainActivity main = Screens.startHome().get();
            assertFalse(logs("Ads").contains("banner unit-mb1-pro: no fill (stand-in SDK)"));
            assertEquals(View.GONE, main.findViewById(app.R.id.root).getVisibility());
        } finally {
            UserCenter.getInstance().logout();
        }
    }

    private static RecyclerView findList(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findList(((ViewGroup) v).getChildAt(i), adapter);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void stickerFeedAdRowIsRequestedWhenTheListShowsAndStaysEmptyOnNoFill() throws Exception {
        remoteConfig("sl1=A:B_SB:unit-sl1");
        ShadowLog.clear();
        MainActivity main = Screens.startHome().get();
        assertTrue(awaitLog("Ads", "banner unit-sl1: no fill (stand-in SDK)"));
        RecyclerView list = findList(main.getWindow().getDecorView(), StickerGroupAdapter.class);
        List<?> items = ((StickerGroupAdapter) list.getAdapter()).getItems();
        AdItem row = (AdItem) items.stream().filter(i -> i instanceof AdItem).findFirst().get();
        assertNull(row.getAdInstance());
        assertTrue("the list lost its sections", items.size() > 1);
    }

    @Test
    public void previewDownloadPassesTheRewardGateWithNoAdAndSavesTheSticker() throws Exception {
        Screens.useServer();
        MainActivity main = Screens.startHome().get();
        ContentOpener.openPack(main, "p1", "test");
        Intent open = Screens.awaitStarted(main, Duration.ofSeconds(10));
        ActivityController<PackDetail2Activity> pack = Robolectric.buildActivity(PackDetail2Activity.class, open).setup();
        RecyclerView stickers = pack.get().findViewById(R.id.sticker_list);
        for (int i = 0; i < 30 && stickers.getChildCount() == 0; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        stickers.getChildAt(0).performClick();
        ActivityController<StickerPreviewStyle1Activity> preview = Robolectric.buildActivity(StickerPreviewStyle1Activity.class,
                Screens.awaitStarted(pack.get(), Duration.ofSeconds(10))).setup();
        Screens.idle(Duration.ofSeconds(2));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stickers/s1.webp");
        saved.delete();
        preview.get().findViewById(R.id.operation_bar).findViewById(R.id.gridBadge).performClick();
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("the download did not go through", saved.exists());
        preview.pause().stop().destroy();
        pack.pause().stop().destroy();
    }
}
