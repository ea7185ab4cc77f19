package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The app's first open. A class of its own with one test: the remote-config fetch and DeferredDeepLink's prefs happen once per process. */
@RunWith(RobolectricTestRunner.class)
public class FirstOpenJobsTest {

    /** The first open asks remote config for fresh values (the stand-in), and a deferred deep link stored for it
     *  (Google Analytics' install-referrer prefs) opens its pack from the home. */
    @Test
    public void firstOpenRefreshesRemoteConfigAndOpensTheDeferredLink() throws Exception {
        Screens.useServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                .putString("deeplink", "https://host-one.example/p/p1").putLong("timestamp", System.currentTimeMillis()).commit();
        ActivityController<MainActivity> home = Screens.startHome();
        Intent screen = Screens.awaitStarted(home.get(), Duration.ofSeconds(10));
        assertNotNull("the home opened nothing", screen);
        assertEquals(PackDetail2Activity.class.getName(), screen.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("FirebaseRemoteConfig").stream().anyMatch(l -> l.msg.startsWith("fetchAndActivate")));
    }
}
