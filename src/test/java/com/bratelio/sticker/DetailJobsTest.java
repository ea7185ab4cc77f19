/*
 * Drives two pack-detail journeys under Robolectric with native graphics: recreating a pushed pack
 * from its push detail page, and sharing a pack made on the device, which needs a sign-in and an
 * upload before its link is copied. Both tests call Screens.useServer first and reach each screen
 * the way a user would, building every next activity from the intent the previous one started.
 * openPushedPack chains the push notification, the splash, the home and the push detail page, and
 * destroys each controller once its started intent has been read. Results are checked in the
 * sticker content provider, the preference store, the clipboard and the StickerServer request log.
 */
package com.bratelio.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base.LoginDialog;
import app.binding.CardListItemBinding;
import app.binding.FrameImageDraweeBinding;
import app.createpack.CreatePackSheetDialogFragment;
import app.mine.loader.LocalPackRepository;
import app.sticker2.LocalStickerHelper;
import app.storage.PreferenceStore;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.detail.PackDetailReceivePushActivity;
import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;
import com.bratelio.sticker.moudle.recreate.PackRecreateActivity;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;

import core.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.StickerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Pack-detail jobs: recreate a pushed pack from its push detail page; share my own pack, which uploads it first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {
    @After
    public void restoreConfig() {
        // Runs after every test, failing ones too, so remote values set with Screens.remote in one
        // test are not read by the next.
        Screens.restoreRemote();
    }

    /** From the start: a pack push, its tap, the splash and home; returns the push detail page it opens. */
    private static ActivityController<PackDetailReceivePushActivity> openPushedPack() throws Exception {
        // The home is started before the push is posted and closed before the tap, so the tapped
        // notification goes through the splash on its own.
        Screens.startHome();
        Notification shown = ServerJobsTest.pushPackLink();
        Screens.closeHome();
        // getSavedIntent gives the intent inside the notification's content PendingIntent, which
        // is what a tap would launch; here it builds FlashActivity directly.
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        // The splash gets up to 20 seconds to start the home; the intent it started then builds
        // MainActivity, which in turn starts the pack page.
        Intent main = Screens.awaitStarted(flash.get(), Duration.ofSeconds(20));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(10));
        // Once their started intents are read, the splash and the home are torn down; only the
        // detail controller is returned, and the caller must destroy it.
        flash.pause().stop().destroy();
        home.pause().stop().destroy();
        assertNotNull("the push opened nothing", open);
        assertEquals(PackDetailReceivePushActivity.class.getName(), open.getComponent().getClassName());
        // The asserted intent builds the push detail page, and two idle seconds let its content
        // load before the screenshot.
        ActivityController<PackDetailReceivePushActivity> detail = Robolectric.buildActivity(PackDetailReceivePushActivity.class, open).setup();
        Screens.idle(Duration.ofSeconds(2));
        Screens.save(detail.get(), "pack-pushed");
        return detail;
    }

    @Test
    public void recreateAPackFromThePushedPack() throws Exception {
        // Both switches are set before any screen starts, so the push page and its recreate button
        // read them on their first load.
        Screens.remote("push_pd_receive_open", "true", "recreate_enable", "true");
        Screens.useServer();
        ActivityController<PackDetailReceivePushActivity> detail = openPushedPack();
        Screens.tap(detail.get().findViewById(R.id.top_recreate_btn));
        Intent open = Screens.awaitStarted(detail.get(), Duration.ofSeconds(3));
        assertNotNull("Recreate opened nothing", open);
        assertEquals(PackRecreateActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PackRecreateActivity> recreate = Robolectric.buildActivity(PackRecreateActivity.class, open).setup();
        CardListItemBinding screen = CardListItemBinding.bind(((ViewGroup) recreate.get().findViewById(android.R.id.content)).getChildAt(0));
        RecyclerView list = screen.recyclerView;
        // Polls at most 120 rounds (24 seconds of looper time plus 6 real seconds of sleep) until
        // four rows exist: the add cell and three stickers. The sleep gives background loaders
        // time while the main looper is idled.
        for (int i = 0; i < 120 && list.getChildCount() < 4; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("the pack's stickers are not listed", list.getChildCount() >= 4);
        // Three taps select stickers 1 to 3, which is why the provider must later hold exactly
        // three stickers for the new pack.
        for (int i = 1; i <= 3; i++) { // row 0 is the "add" cell
            Screens.tap(FrameImageDraweeBinding.bind(list.getChildAt(i)).avatarView);
            Screens.idle(Duration.ofMillis(300));
        }
        Screens.save(recreate.get(), "pack-recreate");
        // The primary card opens the name sheet, a dialog fragment tagged with its class name.
        Screens.tap(screen.primaryCard);
        DialogFragment sheet = null;
        // Polls up to 30 rounds, looking the sheet up by tag each time, because it is added and
        // inflated asynchronously; the loop ends once it has a view.
        for (int i = 0; i < 30 && (sheet == null || sheet.getView() == null); i++) {
            Screens.idle(Duration.ofMillis(200));
            sheet = (DialogFragment) recreate.get().getSupportFragmentManager().findFragmentByTag(CreatePackSheetDialogFragment.class.getName());
            Thread.sleep(50);
        }
        assertNotNull("no name sheet", sheet);
        assertTrue(Screens.typeCompose(sheet.getView(), "Cats Remix"));
        Screens.idle(Duration.ofMillis(300));
        assertTrue(Screens.clickCompose(sheet.getView(), "check_tos")); // no search: no sign-in
        Screens.idle(Duration.ofMillis(300));
        // The confirm control is found by the sheet's own title text, so it follows whatever title
        // the sheet shows.
        assertTrue(Screens.clickCompose(sheet.getView(), ((CreatePackSheetDialogFragment) sheet).getTitle()));
        ContentResolver resolver = recreate.get().getContentResolver();
        Screens.callProviderAsApp();
        // Waits for a provider pack named "Cats Remix" and returns its identifier, or null if none
        // shows up.
        String made = Screens.awaitProviderPack(resolver, "Cats Remix");
        assertNotNull("the recreated pack is not in the provider", made);
        // The provider's stickers path for that identifier must give three rows, and the first
        // row's file in the app's files dir must have bytes, so the images were copied and not
        // just listed.
        try (Cursor c = resolver.query(Uri.parse("content://" + Screens.STICKER_PROVIDER + "/stickers/" + made), null, null, null, null)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertTrue("the sticker file is empty", new File(recreate.get().getFilesDir(), c.getString(c.getColumnIndexOrThrow("sticker_file_name"))).length() > 0);
        }
        Screens.await(() -> PreferenceStore.getInstance().getString("pack_recreate_id_" + made) != null); // written after the save
        assertEquals("p1", PreferenceStore.getInstance().getString("pack_recreate_id_" + made)); // made from the pushed pack
        recreate.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    /** Mine's pack of my own, its detail's Share: sign-in, the pack goes up to the server, and its share link is copied. */
    @Test
    public void shareMyPackUploadsItFirst() throws Exception {
        Screens.useServer();
        // Provider calls are made as the app before the pack is saved and before the tests query
        // the provider.
        Screens.callProviderAsApp();
        // A pack I made of three stickers (what the pack maker saves: files, the provider's pack, its Mine row).
        java.util.List<Sticker> stickers = new java.util.ArrayList<>();
        // Three 512x512 bitmaps whose green channel steps 0, 60 and 120 so every file differs,
        // written as WEBP at quality 90 to beach_0.webp through beach_2.webp in the files dir.
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 60 * i, 90));
            try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("beach_" + i + ".webp", 0)) {
                b.compress(Bitmap.CompressFormat.WEBP, 90, out);
            }
            stickers.add(new Sticker("beach_" + i + ".webp"));
        }
        // The pack, its provider entry and its Mine row are made on their own thread, joined
        // before the home starts, so the Mine tab finds them on its first load.
        Thread make = new Thread(() -> {
            // The tray image is the first sticker's file converted to PNG by LocalStickerHelper.
            StickerPack pack = new StickerPack("Beach Days", LocalStickerHelper.convertWebpToPng("beach_0.webp"), stickers);
            pack.setPublisher("me");
            StickerPackLoader.addStickerPack(RuntimeEnvironment.getApplication(), pack);
            LocalPackRepository.INSTANCE.addPack(new MineLocalPack(pack.getIdentifier(), pack.getName(), 0, 1L, 1L));
        });
        make.start();
        make.join();
        ActivityController<MainActivity> home = Screens.startHome();
        View root = home.get().getWindow().getDecorView();
        Screens.tap(root.findViewWithTag("mine"));
        TextView name = null;
        // Polls up to 120 rounds for the pack's name text on the Mine tab.
        for (int i = 0; i < 120 && name == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            name = Screens.findText(root, "Beach Days");
            Thread.sleep(50);
        }
        assertNotNull("my pack is not listed", name);
        View row = name;
        while (row.findViewById(R.id.card) == null) row = (View) row.getParent();
        Screens.tap(row.findViewById(R.id.card));
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertEquals(PackDetail2Activity.class.getName(), open.getComponent().getClassName());
        ActivityController<PackDetail2Activity> detail = Robolectric.buildActivity(PackDetail2Activity.class, open).setup();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(detail.get(), "pack-detail-mine");
        // The request count before Share marks where the share's own requests begin, used with
        // subList below.
        int mark = StickerServer.instance().requests().size();
        Screens.tap(detail.get().findViewById(R.id.share_icon));
        Screens.idle(Duration.ofSeconds(1));
        // Not signed in: the upload asks for it first; Google sign-in answered for Ann.
        LoginDialog login = (LoginDialog) detail.get().getSupportFragmentManager().findFragmentByTag("user_login");
        assertNotNull("no sign-in sheet", login);
        login.requireView().findViewById(R.id.google_btn).performClick();
        ShadowActivity shadow = shadowOf(detail.get());
        // Answers the activity the Google button started with RESULT_OK and account extras for id,
        // email and display name, as the sign-in result would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-4711").putExtra("email", "ann@example.com").putExtra("displayName", "Ann"));
        ClipboardManager clipboard = detail.get().getSystemService(ClipboardManager.class);
        // Polls up to 100 rounds until the link is on the clipboard.
        for (int i = 0; i < 100 && !clipboard.hasPrimaryClip(); i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("no share link was copied", clipboard.hasPrimaryClip());
        // The pack the detail page works on is kept in AppContext under "trans_pack_data"; its
        // identifier ends the link and names the server paths.
        String id = ((StickerPack) AppContext.get("trans_pack_data")).getIdentifier();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/p/" + id));
        Screens.await(() -> StickerServer.instance().requests().stream().anyMatch(r -> r.startsWith("POST /v1/r/p/packs/" + id + "/operation"))); // sent beside the copy
        // Only requests made since the Share tap are kept, so both the upload from file and the
        // pack operation must come from this share.
        java.util.List<String> sent = StickerServer.instance().requests().subList(mark, StickerServer.instance().requests().size());
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.startsWith("POST /v1/r/p/packs/create/fromFile")));
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.startsWith("POST /v1/r/p/packs/" + id + "/operation")));
        detail.pause().stop().destroy();
    }
}
