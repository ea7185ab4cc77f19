/*
 * Drives profile editing end to end. The app starts against the replacement server and signs in
 * through PackUploadJobsTest's helper, then opens Settings and its profile editor. Each Save is
 * checked on the server side by reading the user's public profile over HTTP. One test also picks a
 * picture through the gallery and crop screens and checks the name, website and photo URL; the
 * other counts the PUT requests one Save causes. UserCenter is a singleton that outlives a test,
 * so the second test logs out at its end.
 */
package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import app.avatar.AvatarWayDialogFragment;
import app.avatar.ProfileEditFragment;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.acticity.SettingsActivity;
import com.calrolin.uc.UserCenter;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.StickerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Profile edit from Settings, run from the app's start against the replacement server (the slot-machine reward, QuadaTixDialog, has no caller). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardJobsTest {

    /** Signed in, Settings' avatar opens the profile editor: a gallery picture, a new name and website, Save: the server holds them. */
    @Test
    public void profileEditFromSettingsSendsTheNewProfile() throws Exception {
        String base = Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        PackUploadJobsTest.signInWithGoogle(home); // as "Ann"
        // The user's public profile on the server; its id is known only after sign-in.
        String user = base + "/v1/r/u/users/" + UserCenter.getInstance().getUserId() + "/public";
        ServerJobsTest.await(() -> get(user).contains("\"name\":\"Ann\"")); // the sign-in's sync has reached the server
        // Settings is built straight from an explicit intent, not through the home screen's
        // settings icon.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(home.get(), SettingsActivity.class)).setup();
        ServerJobsTest.await(() -> Screens.findText(settings.get().getWindow().getDecorView(), "Ann") != null); // shown as signed in
        // Writes target/shots/settings-signed-in.png; nothing here checks its contents.
        Screens.save(settings.get(), "settings-signed-in");
        // Screens.tap sends a down and an up event at the view's centre through its window, so the
        // click lands only if nothing covers the avatar there.
        Screens.tap(settings.get().findViewById(R.id.avatarView));
        Screens.idle(Duration.ofSeconds(1));
        ProfileEditFragment edit = (ProfileEditFragment) settings.get().getSupportFragmentManager().findFragmentByTag("EditUserInfoDialogFragment");
        assertNotNull("no profile editor", edit);
        pickAvatar(settings.get(), edit);
        ((EditText) edit.requireView().findViewById(R.id.input_first)).setText("Ann Lee");
        ((EditText) edit.requireView().findViewById(R.id.input_second)).setText("https://ann.example");
        Screens.tap(edit.requireView().findViewById(R.id.right_title)); // Save
        // A one-element array lets the lambda keep the last body read, which the assertion below
        // prints on failure.
        String[] got = {""};
        ServerJobsTest.await(() -> (got[0] = get(user)).contains("Ann Lee"));
        // The photo URL must lie under the server's /img/ path, so the picked picture was uploaded
        // to the same server.
        assertTrue(got[0], got[0].contains("\"website\":\"https://ann.example\"") && got[0].contains("\"photoUrl\":\"" + base + "/img/"));
        // The local user object must carry the new name as well as the server.
        assertEquals("Ann Lee", UserCenter.getInstance().getUser().getName());
        ServerJobsTest.await(() -> Screens.findText(settings.get().getWindow().getDecorView(), "Ann Lee") != null); // Settings shows it
        settings.pause().stop().destroy();
    }

    /** A new name saved from the profile editor reaches the server as one update of the user (PUT /r/u/users/{id}), sent once. */
    @Test
    public void profileEditSendsTheUpdateOnce() throws Exception {
        String base = Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        PackUploadJobsTest.signInWithGoogle(home); // as "Ann"
        String uid = UserCenter.getInstance().getUserId();
        ServerJobsTest.await(() -> get(base + "/v1/r/u/users/" + uid + "/public").contains("\"name\":\"Ann\""));
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(home.get(), SettingsActivity.class)).setup();
        ServerJobsTest.await(() -> Screens.findText(settings.get().getWindow().getDecorView(), "Ann") != null);
        Screens.tap(settings.get().findViewById(R.id.avatarView));
        Screens.idle(Duration.ofSeconds(1));
        ProfileEditFragment edit = (ProfileEditFragment) settings.get().getSupportFragmentManager().findFragmentByTag("EditUserInfoDialogFragment");
        ((EditText) edit.requireView().findViewById(R.id.input_first)).setText("Ann Lee");
        // The number of requests the server had logged before Save; only requests after this mark
        // are counted.
        int mark = StickerServer.instance().requests().size();
        Screens.tap(edit.requireView().findViewById(R.id.right_title)); // Save
        ServerJobsTest.await(() -> get(base + "/v1/r/u/users/" + uid + "/public").contains("Ann Lee"));
        // Extra looper time and real sleep after the name shows, so that a duplicate PUT would
        // already be logged.
        Screens.idle(Duration.ofSeconds(1));
        Thread.sleep(500); // any second request has arrived too
        // A logged request starts with the method, a space and the path. The query is cut off, so
        // "PUT /v1/r/u/users/42?x=1" counts for user 42, while GETs and other paths don't.
        assertEquals(1, ServerJobsTest.since(mark).stream().filter(r -> r.startsWith("PUT ") && r.split(" ")[1].split("\\?")[0].equals("/v1/r/u/users/" + uid)).count());
        settings.pause().stop().destroy();
        UserCenter.getInstance().logout(); // the next test signs in anew
    }

    /** The editor's picture: its way sheet's gallery button, a 300x200 photo from the picker, the crop screen's OK. */
    private static void pickAvatar(SettingsActivity settings, ProfileEditFragment edit) throws Exception {
        // Tapping the editor's picture opens the way sheet, which is found below by its tag after
        // the looper runs.
        Screens.tap(edit.requireView().findViewById(R.id.image_view_x00fa));
        Screens.idle(Duration.ofSeconds(1));
        Screens.tap(((AvatarWayDialogFragment) edit.getChildFragmentManager().findFragmentByTag("MineAvatarWayDialogFragment")).requireView().findViewById(R.id.bottomFlow));
        // A 300x200 solid red PNG in the activity's cache dir is what the picker returns.
        File photo = new File(settings.getCacheDir(), "me.png");
        Bitmap pic = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) { pic.compress(Bitmap.CompressFormat.PNG, 100, out); }
        ShadowActivity s = shadowOf(settings);
        // Answers the photo picker request with the file's Uri and RESULT_OK.
        s.receiveResult(next(s, MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = next(s, null); // the crop screen, started from a background thread
        // UCropActivity is set up from the recorded intent; the second child of its content root's
        // first child is then clicked as the OK control.
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ((ViewGroup) ((ViewGroup) ucrop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The crop activity's own result intent is passed back as the answer to the crop request.
        s.receiveResult(crop, Activity.RESULT_OK, shadowOf(ucrop).getResultIntent());
        // The way sheet leaving the editor's child fragments marks that the picture was handed
        // over.
        ServerJobsTest.await(() -> edit.getChildFragmentManager().findFragmentByTag("MineAvatarWayDialogFragment") == null); // saved, handed over
    }

    /** The next screen started for a result with that action (null: the uCrop screen), waiting up to 5 s; others are skipped. */
    private static Intent next(ShadowActivity s, String action) throws InterruptedException {
        // Runs up to 100 rounds. Only an empty queue costs a 50 ms looper step and a 50 ms sleep,
        // so the wait is at most 5 s of sleeps; intents that don't match are taken and skipped at
        // once.
        for (int i = 0; i < 100; i++) {
            ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
            // With an action it must match exactly; with null, the intent must have an explicit
            // component naming UCropActivity.
            if (r != null && (action != null ? action.equals(r.intent.getAction())
                    : r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(UCropActivity.class.getName()))) return r.intent;
            if (r == null) { Screens.idle(Duration.ofMillis(50)); Thread.sleep(50); }
        }
        throw new AssertionError("not started: " + action);
    }

    private static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Non-200 answers and IO errors both give an empty string, so the callers' contains
            // checks just fail and are retried.
            return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
