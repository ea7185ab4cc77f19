/*
 * Checks that a pack made on the edit screen by a signed-in user reaches the replacement server.
 * The test points the app at the server, starts the home screen, signs in through Settings by
 * answering the Google request with a fixed result, and makes a pack with PackEditJobsTest's
 * helper. It then polls the server's pack endpoint under the returned id until the body names the
 * pack. signInWithGoogle is also used by other test classes and leaves the home screen open for
 * its caller.
 */
package com.bratelio.sticker;

import static org.junit.Assert.*;

import android.content.Intent;

import app.base.LoginDialog;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.acticity.SettingsActivity;
import com.calrolin.uc.UserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Upload of a pack made on the pack edit screen by a signed-in user (its own class: the edit test's downloads stay in
 * the JVM's shared state, and surefire gives each class its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackUploadJobsTest {

    @After
    public void closeEditScreen() {
        // Runs PackEditJobsTest's own teardown on a fresh instance, so the screen opened through
        // makePackOnEditScreen is closed here too.
        new PackEditJobsTest().closeEditScreen();
    }

    @Test
    public void uploadAPackAsASignedInUser() throws Exception {
        String base = Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        signInWithGoogle(home);
        String id = PackEditJobsTest.makePackOnEditScreen(home, "My Upload"); // signed in, the made pack also goes up
        String got = "";
        // The loop runs up to 120 rounds of 200 ms of main-looper time plus 50 ms of real sleep,
        // about 6 s of sleeps, and stops as soon as the body contains the pack name.
        for (int i = 0; i < 120 && !got.contains("My Upload"); i++) { // the server now serves it under the pack's id
            Screens.idle(Duration.ofMillis(200));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "/v1/r/p/packs/" + id).openConnection();
            // A non-200 answer gives an empty body, so a pack not yet uploaded just costs another
            // round.
            got = c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8) : "";
            Thread.sleep(50);
        }
        assertTrue("the server does not hold the uploaded pack: " + got, got.contains("My Upload"));
    }

    /** Settings, its avatar, the login sheet's Google button, and the sign-in stand-in's answer for Ann. */
    static void signInWithGoogle(ActivityController<MainActivity> home) throws Exception {
        findSettings(home.get().getWindow().getDecorView()).performClick();
        // Robolectric records the started activity instead of showing it, so Settings is built by
        // hand from the recorded intent.
        Intent next = org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        settings.get().findViewById(R.id.avatarView).performClick();
        Screens.idle(Duration.ofSeconds(1));
        ((LoginDialog) settings.get().getSupportFragmentManager().findFragmentByTag("user_login")).requireView().findViewById(R.id.google_btn).performClick();
        org.robolectric.shadows.ShadowActivity s = org.robolectric.Shadows.shadowOf(settings.get());
        // The Google button starts an activity for a result. The test answers that request with
        // RESULT_OK and fixed id, email and displayName extras.
        s.receiveResult(s.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("id", "g-4711").putExtra("email", "ann@example.com").putExtra("displayName", "Ann"));
        // Waits up to 120 rounds of 100 ms looper time and 50 ms sleep; if sign-in never
        // completes, the assert below fails.
        for (int i = 0; i < 120 && !UserCenter.getInstance().isLoggedIn(); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("not signed in", UserCenter.getInstance().isLoggedIn());
        settings.pause().stop().destroy();
    }

    /**
     * A pre-order walk that returns the first ImageView whose drawable Robolectric records as
     * created from R.drawable.settings_svg, or null. With null, the click above throws.
     */
    private static android.view.View findSettings(android.view.View v) {
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null && org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.settings_svg) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = findSettings(((android.view.ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
