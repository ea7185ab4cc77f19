package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ContentOpener;
import app.pack.list.PackListAdapter;
import app.state2.StickerGroupAdapter;
import app.sticker.item.AdItem;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.detail.StickerPreviewStyle1Activity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo.AlbumPackDetailPageActivity;
import com.calrolin.uc.User;
import com.calrolin.uc.UserCenter;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NoFill;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The ad jobs reached from the app's start; every ad SDK stand-in answers no fill, unless a test asks the stand-in for
 * placeholder fills (NoFill.fillWithPlaceholder) or a consent region (UserMessagingPlatform.requireConsent).
 */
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

    /** Serves the test's own ad placements (id=provider:type:unit,...) and remote config values (Screens.remote). */
    private void remoteConfig(String adPos, String... keyValues) throws Exception {
        JSONObject pos = new JSONObject(FirebaseRemoteConfig.getInstance().getString("ad_pos_conf"));
        for (String id : adPos.split(",")) {
            String[] kv = id.split("=");
            pos.put(kv[0], new JSONArray().put(new JSONObject().put("id", kv[1]).put("timeout", 8000)));
        }
        Screens.remote("ad_pos_conf", pos.toString());
        Screens.remote(keyValues);
    }

    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void restoreConfig() {
        Screens.restoreRemote();
        UserMessagingPlatform.requireConsent(false);
        Locale.setDefault(LOCALE);
    }

    @Test
    public void splashAdIsRequestedAndTheSplashGoesOnToHomeOnNoFill() throws Exception {
        ShadowLog.clear();
        ActivityController<MainActivity> home = Screens.startHome();
        assertTrue("no answer", awaitLog("FA", "name=AD_OpenAd_LoadFailed"));
        awaitLog("FA", "name=Flash_Close"); // logged from a worker thread too, which may come after the failure's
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
        assertTrue(awaitLog("FA", "name=Main_Quit_Ad_PreShow")); // analytics logs from a background thread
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

    /** From home: pack p1 of the server, a tap on its first sticker; returns {pack detail, sticker preview}. */
    static ActivityController<?>[] openPreview(MainActivity main) throws Exception {
        ContentOpener.openPack(main, "p1", "test");
        Intent open = Screens.awaitStarted(main, Duration.ofSeconds(10));
        ActivityController<PackDetail2Activity> pack = Robolectric.buildActivity(PackDetail2Activity.class, open).setup();
        RecyclerView stickers = pack.get().findViewById(R.id.sticker_list);
        for (int i = 0; i < 120 && stickers.getChildCount() == 0; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        stickers.getChildAt(0).performClick();
        ActivityController<StickerPreviewStyle1Activity> preview = Robolectric.buildActivity(StickerPreviewStyle1Activity.class,
                Screens.awaitStarted(pack.get(), Duration.ofSeconds(10))).setup();
        Screens.idle(Duration.ofSeconds(2));
        return new ActivityController<?>[]{pack, preview};
    }

    /** Where the preview's download saves sticker s1. */
    private static File savedSticker() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stickers/s1.webp");
    }

    @Test
    public void previewDownloadPassesTheRewardGateWithNoAdAndSavesTheSticker() throws Exception {
        Screens.useServer();
        ActivityController<?>[] screens = openPreview(Screens.startHome().get());
        File saved = savedSticker();
        saved.delete();
        screens[1].get().findViewById(R.id.operation_bar).findViewById(R.id.gridBadge).performClick();
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("the download did not go through", saved.exists());
        screens[1].pause().stop().destroy();
        screens[0].pause().stop().destroy();
    }

    /**
     * A user in the EEA (where CmpHelper turns the consent gate on; the UMP stand-in answers "required") opens a sticker
     * preview and taps download: returns {pack, preview} with the consent form open.
     */
    private ActivityController<?>[] downloadInAConsentRegion() throws Exception {
        Screens.useServer();
        MainActivity main = Screens.startHome().get();
        Locale.setDefault(Locale.GERMANY);
        UserMessagingPlatform.requireConsent(true);
        remoteConfig("udr1=A:R:unit-udr1", "cmp", "{\"detail_gate_enable\":true}");
        ActivityController<?>[] screens = openPreview(main);
        savedSticker().delete();
        screens[1].get().findViewById(R.id.operation_bar).findViewById(R.id.gridBadge).performClick();
        Screens.idle(Duration.ofSeconds(4)); // the consent notice counts down, then the consent form opens
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no consent form", form != null && form.isShowing());
        return screens;
    }

    @Test
    public void inAConsentRegionARefusalMakesTheNextDownloadAskForTheRewardedAdUdr1() throws Exception {
        ActivityController<?>[] screens = downloadInAConsentRegion();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(Duration.ofSeconds(1));
        Thread.sleep(1000); // the button takes one tap a second (ActivityUtils.isFastClick, wall clock)
        screens[1].get().findViewById(R.id.operation_bar).findViewById(R.id.gridBadge).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) { // < the gate's 20 s watchdog
            Screens.idle(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("Ad load failed", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("Ads").contains("rewarded unit-udr1: no fill (stand-in SDK)"));
        assertFalse("downloaded without the rewarded ad", savedSticker().exists());
        screens[1].pause().stop().destroy();
        screens[0].pause().stop().destroy();
    }

    @Test
    public void inAConsentRegionConsentingLetsTheDownloadGoThrough() throws Exception {
        ActivityController<?>[] screens = downloadInAConsentRegion();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File saved = savedSticker();
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("the download did not go through after consent", saved.exists());
        screens[1].pause().stop().destroy();
        screens[0].pause().stop().destroy();
    }

    @Test
    public void aFilledBottomBannerReportsItsPaidImpressionAsAdRevenue() throws Exception {
        remoteConfig("mb1=A:B_SB:unit-mb1", "main_style_ad_type", "1");
        NoFill.fillWithPlaceholder(12_000L); // the stand-in fills; the ad's paid event reports 0.012 USD
        try {
            ShadowLog.clear();
            MainActivity main = Screens.startHome().get();
            assertTrue("no revenue reported", awaitLog("FA", "adunit=unit-mb1"));
            String event = logs("FA").get(indexOf(logs("FA"), "adunit=unit-mb1"));
            assertTrue(event, event.contains("name=Taichi_Impression_Revenue") && event.contains("value=0.012") && event.contains("ad_format=banner"));
            assertTrue(logs("AppsFlyer").stream().anyMatch(m -> m.startsWith("ad revenue") && m.contains("0.012") && m.contains("unit-mb1")));
            assertEquals(1, ((ViewGroup) main.findViewById(R.id.bottom_ad_view)).getChildCount());
        } finally {
            NoFill.fillWithPlaceholder(null);
        }
    }

    /** The first filled ad row of a pack list (PackListAdapter) under v, or null. */
    private static AdItem findFilledPackAdRow(RecyclerView list) {
        for (Object item : ((PackListAdapter) list.getAdapter()).getItems()) {
            if (item instanceof AdItem && ((AdItem) item).getAdInstance() != null) return (AdItem) item;
        }
        return null;
    }

    private static RecyclerView findPackList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof PackListAdapter) return (RecyclerView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findPackList(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** The pack list places an ad row and loads its ad; back on the list, the ad rows are placed anew and the dropped row's ad is destroyed. */
    @Test
    public void packListPlacesAnAdRowAndLoadsItsAd() throws Exception {
        Screens.useServer();
        remoteConfig("pl1=A:B_SB:unit-pl1", "ad_feed_conf", "{\"pack_online\":{\"start\":2,\"interval\":4}}");
        NoFill.fillWithPlaceholder(1_000L);
        try {
            ActivityController<MainActivity> home = Screens.startHome();
            MainActivity main = home.get();
            main.findViewById(android.R.id.content).findViewWithTag("pack").performClick();
            Screens.idle(Duration.ofSeconds(2));
            // Leaving and coming back re-places the ads (RalmeLorListFragment.onResume -> updateCache): in the JVM the
            // local server can answer before the list's 20 ms cache preview, which then replaces the list without ads.
            home.pause().resume();
            AdItem row = null;
            for (int i = 0; i < 200 && row == null; i++) {
                Screens.idle(Duration.ofMillis(200));
                Thread.sleep(50);
                RecyclerView list = findPackList(main.getWindow().getDecorView());
                if (list == null) continue;
                list.scrollBy(0, list.getHeight() / 4); // the user scrolls down the list to the rows below the first screen
                row = findFilledPackAdRow(list);
            }
            assertTrue("no filled ad row in the pack list", row != null);
            assertEquals("pl1#2", row.getData().getPid()); // the first pack-list slot, third row (start 2)
            AdView banner = (AdView) row.getAdInstance().getAd();
            assertEquals(1, banner.getChildCount()); // the stand-in's "Ad" box
            home.pause().resume(); // the user leaves and comes back: the list drops its ad rows and places new ones
            Screens.idle(Duration.ofSeconds(1));
            RecyclerView list = findPackList(main.getWindow().getDecorView());
            assertFalse(((PackListAdapter) list.getAdapter()).getItems().contains(row));
            assertEquals("the dropped row's ad was not destroyed", 0, banner.getChildCount());
        } finally {
            NoFill.fillWithPlaceholder(null);
        }
    }

    /** A Compose banner (ComposeAdBanner + AdViewModel): "pdb1" under the album pack screen's "Add to album" button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the album route draws its Compose screens to lay them out
    public void albumPackScreenShowsItsComposeBannerPdb1() throws Exception {
        remoteConfig("pdb1=A:B_SB:unit-pdb1");
        NoFill.fillWithPlaceholder(1_000L);
        ActivityController<AlbumPackDetailPageActivity> page = AlbumJobsTest.openAlbumPage("Trip", 3);
        try {
            assertTrue(logs("Ads").contains("banner unit-pdb1: placeholder ad (stand-in SDK)"));
            AdView banner = Screens.firstView(page.get().getWindow().getDecorView(), AdView.class);
            assertTrue("the banner is not on the screen", banner != null && banner.isAttachedToWindow());
        } finally {
            NoFill.fillWithPlaceholder(null);
            page.pause().stop().destroy();
        }
    }
}
