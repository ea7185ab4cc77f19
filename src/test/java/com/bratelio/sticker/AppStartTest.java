package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.moudle.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start, as a user makes it: the real MainApplication boots, the launcher (FlashActivity) runs its flow and hands
 * over to the home screen, which a hot start (back from the background) keeps when no open ad fills. Saves
 * target/shots/splash.png and target/shots/home.png (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        assertEquals(MainApplication.class, RuntimeEnvironment.getApplication().getClass());
        Screens.closeHome();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FlashActivity.class.getName());
        ShadowChoreographer.setPaused(true);  // frames run as the clock moves: the splash reveals its "made with" line over 3 s
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, launch).setup();
        for (int i = 0; i < 5; i++) Screens.idle(Duration.ofMillis(500));
        Screens.save(flash.get(), "splash");

        Intent next = Screens.allowPrompt(flash.get(), Screens.awaitStarted(flash.get(), Duration.ofSeconds(20)));
        assertNotNull("the splash started no activity", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.save(main.get(), "home");
        assertFalse("no tab came up", main.get().getSupportFragmentManager().getFragments().isEmpty());

        // Hot start: back from the background the app checks for an open ad; with no fill it stays on the home screen.
        flash.pause().stop().destroy();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowLog.clear();
        main.start().resume();
        // The open-ad check logs its trigger from a background thread: wait for it.
        boolean triggered = false;
        for (int i = 0; i < 150 && !triggered; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            triggered = ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=AD_OpenAd_Trigger"));
        }
        assertTrue("no open-ad check on the hot start", triggered);
        assertNull("no open ad to show", shadowOf(main.get()).getNextStartedActivity());
    }
}
