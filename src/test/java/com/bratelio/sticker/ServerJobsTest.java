package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.LoginDialog;
import app.storage.PreferenceStore;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.detail.PackDetailPrivateEnterActivity;
import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity;
import com.bratelio.sticker.moudle.maker.text.TextMakerActivity;
import com.bratelio.sticker.moudle.main.mine.acticity.SettingsActivity;
import com.bratelio.sticker.moudle.main.style.bookmark.StyleBookmarkDetailActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.push.PushMessagingService;
import com.calrolin.uc.UserCenter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.ext.FirebaseMessagingServiceExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import server.StickerServer;
import sharelink.PackLinkHelper;

/** The app's servers, account, push and deep links, each run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /** Home's sticker tabs load from the server, each request carrying the Firebase user's ID token. */
    @Test
    public void homeListsComeFromTheServerWithTheUsersToken() throws Exception {
        Screens.useServer();
        int mark = StickerServer.instance().requests().size();
        Screens.startHome();
        String token = PreferenceStore.getInstance().getString("api_authorization");
        assertFalse("no API token was fetched", token == null || token.isEmpty());
        assertTrue(served(mark, "GET /v1/r/s/tabs/trendings").endsWith(" Bearer " + token));
    }

    /** Signed out at first; Settings -> avatar opens the login sheet, Google sign-in there logs the user in. */
    @Test
    public void googleSignInFromSettingsLogsTheUserIn() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        assertFalse(UserCenter.getInstance().isLoggedIn());
        find(home.get().getWindow().getDecorView(), R.drawable.settings_svg).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        settings.get().findViewById(R.id.avatarView).performClick();
        Screens.idle(Duration.ofSeconds(1));
        LoginDialog sheet = (LoginDialog) settings.get().getSupportFragmentManager().findFragmentByTag("user_login");
        assertNotNull("no login sheet", sheet);
        int signedIn = StickerServer.instance().requests().size();
        sheet.requireView().findViewById(R.id.google_btn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(settings.get()).getNextStartedActivityForResult();
        shadowOf(settings.get()).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-4711").putExtra("email", "ann@example.com").putExtra("displayName", "Ann"));
        await(() -> UserCenter.getInstance().isLoggedIn());
        assertEquals("Ann", UserCenter.getInstance().getUser().getName());
        // The settings screen then asks for the user, with a token of the signed-in (Google) account.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        await(() -> since(signedIn).stream().anyMatch(r -> r.startsWith("GET /v1/r/u/users/" + uid)));
        String call = since(signedIn).stream().filter(r -> r.startsWith("GET /v1/r/u/users/" + uid)).findFirst().get();
        String claims = new String(Base64.decode(call.substring(call.indexOf("Bearer ") + 7).split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertTrue(claims, claims.contains(uid) && claims.contains("google.com"));
        settings.pause().stop().destroy();
    }

    /** An FCM push with a link to pack p1, as the push service gets it; returns the notification it shows. */
    static Notification pushPackLink() throws Exception {
        Intent fcm = new Intent(RuntimeEnvironment.getApplication(), PushMessagingService.class)
                .putExtra("notification", "{\"title\":\"New pack\",\"body\":\"Happy Cats is here\"}")
                .putExtra("intent", "{\"deep_link\":\"https://host-one.example/p/p1\"}");
        Robolectric.buildService(PushMessagingService.class, fcm).create().startCommand(0, 1);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** A push with a pack link shows a notification; its tap opens the splash, then that pack's detail screen. */
    @Test
    public void pushNotificationTapOpensThePack() throws Exception {
        Screens.useServer();
        int mark = StickerServer.instance().requests().size();
        Screens.startHome();
        Notification shown = pushPackLink();
        assertEquals("New pack", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FlashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PackDetail2Activity.class.getName(), screenFor(tap).getComponent().getClassName());
        served(mark, "GET /v1/r/p/packs/p1");
    }

    /** A fresh install registers its user by itself (delayed user-sync event); a new FCM token is then sent to /r/u/users/{userId}/token. */
    @Test
    public void newInstallRegistersAndSyncsItsPushToken() throws Exception {
        Screens.useServer();
        for (String key : new String[]{"user_synced", "key_user_existed", "synced_device_id"}) PreferenceStore.getInstance().remove(key); // a fresh install
        int mark = StickerServer.instance().requests().size();
        Screens.startHome();
        await(() -> since(mark).stream().anyMatch(r -> r.startsWith("POST /v1/r/u/users?")));
        await(() -> PreferenceStore.getInstance().getBoolean("key_user_existed", false));
        Intent fcm = new Intent(FirebaseMessagingServiceExt.ACTION_NEW_TOKEN).putExtra("token", "tok-123:APA91b")
                .setClass(RuntimeEnvironment.getApplication(), PushMessagingService.class);
        Robolectric.buildService(PushMessagingService.class, fcm).create().startCommand(0, 1);
        String path = "/r/u/users/" + UserCenter.getInstance().getUserId() + "/token";
        await(() -> StickerServer.instance().records().stream().anyMatch(r -> r.get("path").getAsString().equals(path)
                && r.get("body").toString().contains("tok-123:APA91b")));
    }

    /** A user the server does not have (its sync PUT answers 404) is registered anew by the next sync. */
    @Test
    public void userUnknownToTheServerIsRegisteredAgain() throws Exception {
        Screens.useServer();
        Screens.startHome();
        Screens.idle(Duration.ofSeconds(6)); // the start's user syncs are sent
        Thread.sleep(500); // and answered
        tenor.UserApi.eraseUserData(); // the server forgets the user
        for (String key : new String[]{"user_synced", "synced_device_id"}) PreferenceStore.getInstance().remove(key);
        PreferenceStore.getInstance().putBoolean("key_user_existed", true);
        tenor.UserApi.registUser(false); // PUT: 404
        await(() -> !PreferenceStore.getInstance().getBoolean("key_user_existed", true));
        int retry = StickerServer.instance().requests().size();
        tenor.UserApi.registUser(false);
        await(() -> since(retry).stream().anyMatch(r -> r.startsWith("POST /v1/r/u/users?")));
    }

    /** A notification push with a task id stays pinned (ongoing) until PushOngoingWorker releases it after its cancel time. */
    @Test
    public void ongoingPushIsReleasedByItsWorker() throws Exception {
        // Robolectric leaves ApplicationInfo.processName null (WorkManager then takes this for a secondary process and runs
        // no work), and WorkManager is JVM-wide: start one for this test's Application, in the app's main process.
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = android.app.Application.getProcessName();
        androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImplExtKt.createWorkManager(app,
                ((androidx.work.Configuration.Provider) app).getWorkManagerConfiguration()));
        Screens.startHome();
        Intent fcm = new Intent(RuntimeEnvironment.getApplication(), PushMessagingService.class).putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Daily pack").putExtra("gcm.n.body", "Open it").putExtra("pushTaskId", "7").putExtra("ongoingCancelTime", "1000");
        Robolectric.buildService(PushMessagingService.class, fcm).create().startCommand(0, 1);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertTrue((shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        await(() -> (shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
    }

    /** Links tapped outside the app start the splash (manifest intent-filter), which opens each link's screen. */
    @Test
    public void linksOpenTheirScreens() throws Exception {
        Screens.useServer();
        Screens.startHome();
        String[][] links = {
                {"https://host-one.example/p/p1", PackDetail2Activity.class.getName()},
                {"https://host-one.example/s/s1", StickerDetailStyle1Activity.class.getName()},
                {"https://host-one.example/u/u1", UserDetailActivity.class.getName()},
                {"https://host-one.example/b/b1", StyleBookmarkDetailActivity.class.getName()},
                {"https://host-one.example/xp/p3", PackDetailPrivateEnterActivity.class.getName()},
                {"https://host-one.example/t/text", TextMakerActivity.class.getName()},
                {"https://host-one.example/m/make?action=text", KitCenterActivity.class.getName()},
        };
        for (String[] link : links) {
            assertEquals(link[0], link[1], screenFor(tapped(link[0])).getComponent().getClassName());
        }
    }

    /** A short link (/l/{code}) made by the app's share call is expanded through the short-link API and opens its pack. */
    @Test
    public void shortLinkOpensThePackItWasMadeFor() throws Exception {
        Screens.useServer();
        int mark = StickerServer.instance().requests().size();
        Screens.startHome();
        android.util.Pair<Boolean, String> shared = PackLinkHelper.createShareLink(PackLinkHelper.ShareLinkType.PACK, "p2", "p2");
        assertTrue(shared.second, shared.first);
        String code = Uri.parse(shared.second).getLastPathSegment();
        Intent screen = screenFor(tapped("https://host-one.example/l/" + code));
        assertEquals(PackDetail2Activity.class.getName(), screen.getComponent().getClassName());
        served(mark, "GET /api/code/" + code);
        served(mark, "GET /v1/r/p/packs/p2");
    }

    /** With Play Integrity switched on (remote config), the home's start check gets a token and the server passes it; the result reaches analytics. */
    @Test
    public void playIntegrityCheckPassesOnTheServer() throws Exception {
        Screens.remote("play_integrity_api_config", "{\"enable\":true,\"cloud_project_number\":\"42\",\"rollout\":1}");
        try {
            Screens.useServer();
            int mark = StickerServer.instance().requests().size();
            ShadowLog.clear();
            Screens.startHome();
            await(() -> ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=PI_Server_Result")));
            assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=PI_Server_Result") && l.msg.contains("result=pass")));
            served(mark, "POST /v1/play-integrity/decode-token");
        } finally {
            Screens.restoreRemote();
        }
    }

    /** A link tapped in another app: ACTION_VIEW, addressed as the manifest's intent-filter delivers it. */
    private static Intent tapped(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes " + url, to);
        return view.setClassName(to.activityInfo.packageName, to.activityInfo.name);
    }

    /** Runs the splash with intent, then the home it opens, and returns the screen the home opens next. */
    private static Intent screenFor(Intent intent) throws Exception {
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, intent).setup();
        Intent main = Screens.awaitStarted(flash.get(), Duration.ofSeconds(20));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent screen = Screens.awaitStarted(home.get(), Duration.ofSeconds(10));
        while (shadowOf(home.get()).getNextStartedActivity() != null) ; // a link may open more (m/make?action=X: the kit, then the tool)
        flash.pause().stop().destroy();
        home.pause().stop().destroy();
        assertNotNull("the home opened nothing for " + intent, screen);
        return screen;
    }

    /** The requests the server got since mark (a size of requests()). */
    static List<String> since(int mark) {
        List<String> all = StickerServer.instance().requests();
        return all.subList(mark, all.size());
    }

    /** The last request since mark that starts with prefix ("METHOD /path"). */
    static String served(int mark, String prefix) {
        List<String> all = since(mark);
        return all.stream().filter(r -> r.startsWith(prefix)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError(prefix + " not among " + all.stream().map(r -> r.split(" ")[1]).collect(java.util.stream.Collectors.toList())));
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View v, int drawable) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), drawable);
                if (f != null) return f;
            }
        }
        return null;
    }
}
