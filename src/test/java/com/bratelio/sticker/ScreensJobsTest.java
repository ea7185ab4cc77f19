package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.base.ContentOpener;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.user.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Screens of the home issue's last part: the user profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest {

    /** An author's link (u/{id}, AppNavigator.openUser) opens the profile: the user the server has under that id, with the packs they published. */
    @Test
    public void userProfileShowsTheServersUser() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        int mark = server.StickerServer.instance().requests().size();
        ContentOpener.openUserDetail(home.get(), "u1", "PackList");
        Intent next = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UserDetailActivity> profile = Robolectric.buildActivity(UserDetailActivity.class, next).setup();
        View root = profile.get().getWindow().getDecorView();
        for (int i = 0; i < 120 && (Screens.findText(root, "Mia Lane") == null || Screens.findText(root, "Happy Cats") == null); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull("the profile does not show the user's name", Screens.findText(root, "Mia Lane"));
        assertNotNull("the profile does not list the user's pack", Screens.findText(root, "Happy Cats"));
        Screens.save(profile.get(), "profile");
        assertTrue(server.StickerServer.instance().requests().subList(mark, server.StickerServer.instance().requests().size())
                .stream().anyMatch(r -> r.startsWith("GET /v1/r/u/users/u1/public")));
        profile.pause().stop().destroy();
    }
}
