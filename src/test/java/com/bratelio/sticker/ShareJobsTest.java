/*
 * Drives the app under Robolectric from its entry screens to the intents it fires, then checks
 * those intents, the files behind them and the requests the replacement server got. Every test
 * calls Screens.useServer before it builds any screen, and leans on Screens for remote config,
 * idling, taps and waiting for started activities. The private helpers below walk view trees
 * depth-first and read private fields by reflection. Pictures the test supplies itself come from
 * webp, so the shared or kept file is compared byte for byte with the array the test wrote.
 */
package com.bratelio.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.share3.ShareDialogFragment;
import app.sticker.detail.StickerDetailFragment2;
import ui.sendshare.SendShareDialog;

import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.transit.ReceiveShareImgActivity;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StickerServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Sharing from the app's start: a sticker shared from its detail screen to a share target goes out as a
 * FileProvider content URI; an image another app shares lands in the app and opens its share dialog; the home's
 * WhatsApp-group hover opens the group link the server gives; a sticker's Telegram icon opens its Telegram set; the
 * preview download saves the sticker's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real WebP/PNG bytes
public class ShareJobsTest {
    /**
     * Runs after each test, failed ones included, so a remote override such as main_content_conf
     * or open_share_from_other set by one test does not carry into the next.
     */
    @After
    public void restoreConfig() {
        Screens.restoreRemote();
    }

    /** Installs another app (package and one activity). */
    private static void installApp(String pkg, String activity) {
        // Registers the component with Robolectric's package manager, which is what makes the app
        // see the package as installed; a second call for the same component adds nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activity));
    }

    /**
     * Fills a 512 x 512 ARGB bitmap with one colour and encodes it as WebP at quality 90; the real
     * encoder under GraphicsMode NATIVE makes the bytes, so tests compare against this array
     * rather than any fixed content.
     */
    private static byte[] webp(int color) {
        Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.WEBP, 90, out);
        return out.toByteArray();
    }

    /** From the start: the sticker tab, a tap on its first sticker; returns the sticker detail screen. */
    private static ActivityController<StickerDetailStyle1Activity> openFirstSticker() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        RecyclerView row = null;
        // Up to 120 rounds, each idling 200 ms through Screens and sleeping 50 ms of wall time, so
        // roughly 24 s of idling and 6 s of real time pass before the assertion below gives up.
        for (int i = 0; i < 120 && row == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            row = findList(home.get().getWindow().getDecorView());
            Thread.sleep(50);
        }
        assertNotNull("the sticker tab showed no sticker", row);
        // Clicks the first attached child, which findList has already checked holds a
        // StickerItemViewHolder.
        row.getChildAt(0).performClick();
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertEquals(StickerDetailStyle1Activity.class.getName(), open.getComponent().getClassName());
        ActivityController<StickerDetailStyle1Activity> detail = Robolectric.buildActivity(StickerDetailStyle1Activity.class, open).setup();
        // Polls the fragment's private stickerUri by reflection; detailFragment throws if the
        // fragment is not attached, so this relies on setup having added it. After 120 rounds the
        // loop ends quietly and the caller decides whether a null stickerUri fails.
        for (int i = 0; i < 120 && field(detailFragment(detail.get()), "stickerUri") == null; i++) { // the sticker loads in the background
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return detail;
    }

    /**
     * Returns the first shown RecyclerView, depth-first, whose adapter is a StickerBaseAdapter and
     * whose first child holds a sticker item; it returns null until items are laid out, which is
     * what the polling in openFirstSticker waits for. The isShown check skips lists on hidden
     * tabs.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof sticker.list.StickerBaseAdapter && v.isShown()
                && ((RecyclerView) v).getChildCount() > 0
                && ((RecyclerView) v).getChildViewHolder(((RecyclerView) v).getChildAt(0)) instanceof sticker.list.StickerItemViewHolder) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Depth-first search by content description among shown views only; a view with a null
     * description never matches because equals(null) is false.
     */
    private static View findDescribed(View v, CharSequence description) {
        if (v.isShown() && description.equals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = findDescribed(((ViewGroup) v).getChildAt(i), description);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Looks only at the activity's top-level fragments, not child fragments, and takes the first
     * StickerDetailFragment2.
     */
    private static StickerDetailFragment2 detailFragment(StickerDetailStyle1Activity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerDetailFragment2) return (StickerDetailFragment2) f;
        }
        throw new AssertionError("no sticker detail fragment");
    }

    @Test
    public void shareAStickerFromItsDetailToInstagramSendsAFileProviderUri() throws Exception {
        // Fresco is set up once per JVM: set it up again (the app's own set-up) in this test's cache dir.
        Fresco.shutDown();
        // Clearing the private sIsInitialized flag after shutDown is what lets the initFresco call
        // below run Fresco's set-up again.
        java.lang.reflect.Field initialized = Fresco.class.getDeclaredField("sIsInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.bratelio.sticker.utils.ImageLoadUtils.initFresco(RuntimeEnvironment.getApplication());
        Screens.useServer();
        installApp("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        ActivityController<StickerDetailStyle1Activity> detail = openFirstSticker();
        // Fresco has no native image pipeline here: the test puts the sticker's picture into Fresco's disk cache, where
        // the app looks for the file it shares (as it would be after the detail showed the image).
        Uri stickerUri = (Uri) field(detailFragment(detail.get()), "stickerUri");
        assertNotNull("the detail has no sticker", stickerUri);
        byte[] picture = webp(Color.rgb(30, 140, 220));
        // The key is computed with Fresco's default factory for the sticker URI and no caller
        // context, so the inserted bytes sit under the key that factory gives that URI.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(stickerUri), null);
        ImagePipelineFactory.getInstance().getMainFileCache().insert(key, out -> out.write(picture));

        // The tap goes to the icon's parent inside the title bar, not to the icon itself.
        View menu = detail.get().findViewById(R.id.title_bar_x0896).findViewById(R.id.icon_x036a); // the title bar's share menu
        Screens.tap((View) menu.getParent());
        Screens.idle(Duration.ofSeconds(1));
        View instagram = null;
        // SendShareDialog is searched among the detail fragment's child fragments; the sheet is
        // also saved through Screens under the name share-sheet.
        for (Fragment f : detailFragment(detail.get()).getChildFragmentManager().getFragments()) {
            if (f instanceof SendShareDialog) {
                instagram = Screens.findText(((SendShareDialog) f).getDialog().getWindow().getDecorView(), "Instagram");
                Screens.save(detail.get(), ((SendShareDialog) f).getDialog(), "share-sheet");
            }
        }
        assertNotNull("the share sheet offers no Instagram", instagram);
        while (!(instagram.getParent() instanceof RecyclerView)) instagram = (View) instagram.getParent();
        Screens.tap(instagram);
        Intent sent = Screens.awaitStarted(detail.get(), Duration.ofSeconds(3));
        assertNotNull("nothing was shared", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getComponent().getPackageName());
        assertTrue(sent.getType(), sent.getType().startsWith("image/"));
        Uri shared = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The authority must match this exact FileProvider authority string.
        assertEquals("com.dratetia.personal.fileProvider", shared.getAuthority());
        // Reading back through the content resolver shows the URI resolves to the very bytes put
        // into Fresco's disk cache.
        try (InputStream in = detail.get().getContentResolver().openInputStream(shared)) {
            assertTrue("the shared file is not the sticker", Arrays.equals(picture, readAll(in)));
        }
        detail.pause().stop().destroy();
    }

    /**
     * Copies the stream through an 8 KB buffer until read returns no more bytes.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * getDeclaredField sees only fields declared on the object's own runtime class, so a field
     * declared in a superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aSharedImageIsSavedAndOpensTheShareDialogOnHome() throws Exception {
        // Set before any screen is built, so the receiving flow sees the value from its first
        // read.
        Screens.remote("open_share_from_other", "true");
        Screens.useServer();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "from_gallery.webp");
        byte[] bytes = webp(Color.rgb(200, 60, 90));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        // setPackage limits resolution to this app, so resolveActivity can only answer with one of
        // its own activities.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/webp").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertNotNull("the manifest takes no shared image", target);
        assertEquals(ReceiveShareImgActivity.class.getName(), target.activityInfo.name);
        share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ActivityController<ReceiveShareImgActivity> receive = Robolectric.buildActivity(ReceiveShareImgActivity.class, share).setup();
        Intent splash = Screens.awaitStarted(receive.get(), Duration.ofSeconds(5));
        assertEquals(FlashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash gets the kept image's URI in the shareFromOther extra; its path must hold the
        // same bytes the test wrote.
        Uri saved = splash.getParcelableExtra("shareFromOther");
        assertTrue("the image was not kept", Arrays.equals(bytes, java.nio.file.Files.readAllBytes(new File(saved.getPath()).toPath())));
        receive.pause().stop().destroy();

        Screens.closeHome();
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, splash).setup();
        // The intent the splash started goes through Screens.allowPrompt, and what comes back must
        // be the home.
        Intent next = Screens.allowPrompt(flash.get(), Screens.awaitStarted(flash.get(), Duration.ofSeconds(20)));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        flash.pause().stop().destroy();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        Screens.idle(Duration.ofSeconds(2));
        ShareDialogFragment dialog = null;
        // If several ShareDialogFragments were attached, the last one found is kept.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (f instanceof ShareDialogFragment) dialog = (ShareDialogFragment) f;
        assertNotNull("home did not offer the shared image", dialog);
        Screens.save(home.get(), dialog.getDialog(), "shared-image");
        // The dialog's image argument must be the same URI the splash received.
        assertEquals(saved, dialog.getArguments().getParcelable("image"));
        home.pause().stop().destroy();
    }

    @Test
    public void theWhatsAppGroupHoverOpensTheServersGroupLink() throws Exception {
        // Two navigations and exactly one hover, named WA, so honer_actions is expected to hold
        // one child.
        Screens.remote("main_content_conf", "{\"navigations\":[{\"name\":\"sticker\"},{\"name\":\"pack\"}],\"hovers\":[{\"name\":\"WA\"}],\"hover_style\":\"hover\"}");
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        ViewGroup hovers = home.get().findViewById(R.id.honer_actions);
        assertTrue("no hover on home", hovers != null && hovers.getChildCount() == 1);
        hovers.getChildAt(0).performClick();
        Intent view = Screens.awaitStarted(home.get(), Duration.ofSeconds(8)); // a second of "checking", a second of "loading"
        // Searches every request since the server started, not since a mark, so any earlier POST
        // to this join path also satisfies it.
        assertTrue("the server was not asked", StickerServer.instance().requests().stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/r/g/groups/lanroNo/join")));
        assertNotNull("no group link opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://chat.whatsapp.com/lanroNo", view.getDataString());
    }

    @Test
    public void leavingHomeWhileTheGroupJoinWaitsDoesNotCrash() throws Exception {
        Screens.remote("main_content_conf", "{\"navigations\":[{\"name\":\"sticker\"},{\"name\":\"pack\"}],\"hovers\":[{\"name\":\"WA\"}],\"hover_style\":\"hover\"}");
        Screens.useServer();
        // A link joined earlier today: a second of checking, a second of loading, then the join.
        app.storage.PreferenceStore.getInstance().putWithExpiry("LANRONO_JOIN_LINK", 86_400_000L, "https://chat.whatsapp.com/lanroNo");
        ActivityController<MainActivity> home = Screens.startHome();
        ViewGroup hovers = home.get().findViewById(R.id.honer_actions);
        hovers.getChildAt(0).performClick();
        // 1.5 s lands after the first second of checking and before the join, which comes after
        // two seconds.
        Screens.idle(Duration.ofMillis(1500)); // loading: the join is pending
        assertNotNull("no join dialog", home.get().getSupportFragmentManager().findFragmentByTag("lanrono_join_dialog"));
        Screens.closeHome();
        try {
            // Nothing is asserted after this; the test passes if idling the next two seconds
            // throws nothing, and the finally removes the stored link either way.
            Screens.idle(Duration.ofSeconds(2)); // the pending join must not run on the closed dialog
        } finally {
            app.storage.PreferenceStore.getInstance().remove("LANRONO_JOIN_LINK");
        }
    }

    @Test
    public void aStickersTelegramIconOpensItsTelegramSet() throws Exception {
        Screens.useServer();
        installApp("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        ActivityController<StickerDetailStyle1Activity> detail = openFirstSticker();
        // The icon is found by the content description the app sets from a string resource, among
        // shown views only.
        View telegram = findDescribed(detail.get().getWindow().getDecorView(), detail.get().getString(R.string.string_x0677));
        assertNotNull("no Telegram icon on a sticker with a Telegram set", telegram);
        Screens.tap(telegram);
        Intent open = Screens.awaitStarted(detail.get(), Duration.ofSeconds(2));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The exact Telegram set link must come from the sticker the server serves.
        assertEquals("https://t.me/addstickers/MemeFaces", open.getDataString());
        detail.pause().stop().destroy();
    }

    @Test
    public void thePreviewDownloadSavesTheStickersPicture() throws Exception {
        Screens.useServer();
        MainActivity main = Screens.startHome().get();
        // openPreview returns the pack screen first and the preview second; both are torn down at
        // the end.
        ActivityController<?>[] screens = AdsJobsTest.openPreview(main);
        ActivityController<?> pack = screens[0], preview = screens[1];
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stickers/s1.webp");
        // Deleting first matters because File.length() is 0 for a missing file, so the poll below
        // waits for a fresh write rather than an old copy.
        saved.delete();
        androidx.viewpager2.widget.ViewPager2 pager = preview.get().findViewById(R.id.sticker_pager);
        // A ViewPager2's first child is its internal RecyclerView, and the holder at the current
        // item is the page on screen.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        Screens.tap(page.findViewById(R.id.pack_footer_card)); // the sticker's Download button
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // Waits for a broadcast whose data is exactly the saved file's URI, read from a copy of
        // the broadcast list.
        Screens.await(() -> new java.util.ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream().anyMatch(i -> Uri.fromFile(saved).equals(i.getData()))); // copied whole: its media scan follows the copy
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull("the saved sticker is no picture (" + saved.length() + " bytes)", picture);
        int center = picture.getPixel(256, 256); // the server's s1.webp is (230, 80, 80) there; the watermark sits top left
        // Red and green must each lie within 3 of the expected values, e.g. red 228 passes (|228 -
        // 230| = 2) while 226 fails (4 is not below 4); blue is not checked.
        assertTrue(Integer.toHexString(center), Math.abs(Color.red(center) - 230) < 4 && Math.abs(Color.green(center) - 80) < 4);
        preview.pause().stop().destroy();
        pack.pause().stop().destroy();
    }
}
