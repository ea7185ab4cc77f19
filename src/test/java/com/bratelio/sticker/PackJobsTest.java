/*
 * Robolectric tests that start the app's home screen and walk its pack flows against the test
 * server that Screens.useServer points the app at. Most tests call Screens.useServer before
 * Screens.startHome. They then tap views and poll in bounded loops of Screens.idle steps and short
 * real sleeps. When a tap starts a screen, Robolectric records the intent without launching it, so
 * each test builds the next activity from that intent. The view-tree and Compose-semantics finders
 * at the end are shared across the tests, and some are package-visible so that PackEditJobsTest
 * can reuse them.
 */
package com.bratelio.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.createpack.CreatePackSheetDialogFragment;
import app.pack.list.PackListAdapter;
import app.pack.list.PackListFragment;
import app.pack.list.RalmeLorListFragment;
import app.pack.viewholder.RalmeLorItemViewHolder;
import app.sticker.item.OnlineStickerPackItem;
import app.sticker2.LocalStickerHelper;
import app.storage.PreferenceStore;
import app.stickers.LocalStickerSelectFragment;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.detail.StickerPreviewStyle1Activity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.pack.update.ui.MakePackActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import core.AppContext;

import org.json.JSONObject;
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
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The pack jobs from the app's start against the replacement server: the Pack tab lists the server's packs, a pack opens
 * its detail screen, a sticker opens its preview or detail, Add downloads the pack, asks WhatsApp and serves it, and
 * the Mine tab makes a pack of the user's own stickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the stickers makeAPackFromMyStickers makes are real WebP files
public class PackJobsTest {

    /** Opens the Pack tab of a fresh home and returns the list of its first page once the server's packs are in. */
    private static RecyclerView openPackTab(ActivityController<MainActivity> home) throws InterruptedException {
        // The home's tab is found by its view tag, so this depends on the tab view carrying the
        // tag "pack".
        home.get().findViewById(android.R.id.content).findViewWithTag("pack").performClick();
        // Up to 120 rounds of a 200 ms idle plus a 50 ms real sleep, which gives about 24 s of
        // idle time before giving up.
        for (int i = 0; i < 120; i++) {
            Screens.idle(Duration.ofMillis(200));
            // A list only counts once its first adapter position is bound to a pack row; an empty
            // or still-loading list keeps the loop going.
            for (Fragment tab : home.get().getSupportFragmentManager().getFragments()) {
                if (!(tab instanceof PackListFragment) || !tab.isResumed()) continue;
                RecyclerView list = findResumedList(tab);
                if (list != null && list.findViewHolderForAdapterPosition(0) instanceof RalmeLorItemViewHolder) return list;
            }
            Thread.sleep(50);
        }
        // Failing with an AssertionError lets callers use the returned list without a null check.
        throw new AssertionError("the pack tab showed no pack");
    }

    /**
     * Searches depth-first through nested child fragment managers and returns the first resumed
     * RalmeLorListFragment's pack list; fragments that are not resumed are skipped, so a page kept
     * off-screen is not picked.
     */
    private static RecyclerView findResumedList(Fragment f) {
        if (f instanceof RalmeLorListFragment && f.isResumed()) return f.getView().findViewById(R.id.rv_pack_list);
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            RecyclerView r = findResumedList(c);
            if (r != null) return r;
        }
        return null;
    }

    /** Whether the list's first pack is one of the app's bundled packs (the offline preview), not the server's. */
    private static boolean bundled(RecyclerView list) {
        // The casts assume the adapter is a PackListAdapter whose first item wraps an
        // OnlineStickerPack; after openPackTab the list has at least one item, so get(0) does not
        // go out of range.
        Object first = ((PackListAdapter) list.getAdapter()).getItems().get(0);
        return ((OnlineStickerPack) ((OnlineStickerPackItem) first).getData()).getTrayImageFile().startsWith("asset:///default_packs/");
    }

    /**
     * The server's order is not asserted: the first row's name only has to be one of the four
     * listed pack names.
     */
    @Test
    public void packTabListsTheServersPacks() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        RecyclerView list = openPackTab(home);
        Screens.save(home.get(), "pack-list");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView name = row.findViewById(R.id.text_four_x07a6);
        assertTrue(name.getText().toString(), Arrays.asList("Happy Cats", "Meme Faces", "Good Morning", "Football Fever").contains(name.getText().toString()));
    }

    @Test
    public void packTabFallsBackToTheBundledPacksWhenTheServerFails() throws Exception {
        Screens.useServer();
        int closedPort;
        // Binding port 0 takes a free port; closing the socket at the end of the try leaves
        // nothing listening there, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Written after useServer and before startHome, so the home screen's first pack request
        // goes to the closed port.
        PreferenceStore.getInstance().putString("super_api_host", "http://127.0.0.1:" + closedPort);
        ActivityController<MainActivity> home = Screens.startHome();
        RecyclerView list = openPackTab(home);
        assertTrue("the first pack is not a bundled one", bundled(list));

        // A bundled pack has no download: its add sheet shows the failure (not its preparing state).
        Screens.tap(list.findViewHolderForAdapterPosition(0).itemView);
        // The intent of the screen the tap started is built into a real PackDetail2Activity,
        // because Robolectric only records it.
        ActivityController<PackDetail2Activity> detail = Robolectric.buildActivity(PackDetail2Activity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup();
        Screens.idle(Duration.ofSeconds(1));
        Screens.tap(detail.get().findViewById(R.id.download_button));
        assertTrue("the add sheet does not show the failure", Screens.await(() -> {
            // simulate_dlg is the tag the add sheet is shown under; the check passes only once its
            // view exists and its error area is visible.
            Fragment sheet = detail.get().getSupportFragmentManager().findFragmentByTag("simulate_dlg");
            return sheet != null && sheet.getView() != null && sheet.getView().findViewById(R.id.error_area).isShown();
        }));
    }

    /** From the start: the Pack tab, a tap on its first pack; returns the pack detail screen once its stickers show. */
    private static ActivityController<PackDetail2Activity> openFirstPack() throws Exception {
        // Each call starts a fresh home, so tests that use this do not share screens.
        ActivityController<MainActivity> home = Screens.startHome();
        RecyclerView packs = openPackTab(home);
        if (!Screens.await(() -> !bundled(packs))) { // the bundled preview, posted 20 ms after the request, ran after the
            // server's page (the fake clock stands still while the server answers): pulled down to refresh, as a user would
            SwipeRefreshLayout pull = (SwipeRefreshLayout) packs.getParent();
            // The refresh listener is private in SwipeRefreshLayout and is read through reflection
            // by the field name mListener; a different field name would throw
            // NoSuchFieldException.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            assertTrue("the server's packs are not listed", Screens.await(() -> !bundled(packs)));
        }
        // Position 0 is known to be a server pack here, so the detail opened is for a pack with a
        // download.
        Screens.tap(packs.findViewHolderForAdapterPosition(0).itemView);
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertNotNull("no screen opened", open);
        assertEquals(PackDetail2Activity.class.getName(), open.getComponent().getClassName());
        // Waits up to 120 rounds for the first sticker row but asserts nothing; each caller checks
        // what it needs.
        ActivityController<PackDetail2Activity> detail = Robolectric.buildActivity(PackDetail2Activity.class, open).setup();
        RecyclerView stickers = detail.get().findViewById(R.id.sticker_list);
        for (int i = 0; i < 120 && stickers.getChildCount() == 0; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        Screens.save(detail.get(), "pack-detail");
        return detail;
    }

    @Test
    public void packClickOpensPackDetailWithItsStickers() throws Exception {
        Screens.useServer();
        ActivityController<PackDetail2Activity> detail = openFirstPack();
        RecyclerView stickers = detail.get().findViewById(R.id.sticker_list);
        assertTrue("no stickers shown", stickers.getChildCount() > 0);
        // trans_pack_data in AppContext is the pack handed to the detail screen; the count text
        // must be its sticker count as a bare number, for example "12" for a pack of 12 stickers.
        int count = ((OnlineStickerPack) AppContext.get("trans_pack_data")).getStickers().size();
        assertEquals(String.valueOf(count), ((TextView) detail.get().findViewById(R.id.count_text)).getText().toString());
        detail.pause().stop().destroy();
    }

    @Test
    public void stickerTapInPackOpensThePreview() throws Exception {
        Screens.useServer();
        ActivityController<PackDetail2Activity> detail = openFirstPack();
        RecyclerView stickers = detail.get().findViewById(R.id.sticker_list);
        // Child index 1 is the second adapter position only while the list is unscrolled, and it
        // is at this point.
        assertTrue("the second sticker is not shown", Screens.await(() -> stickers.getChildCount() > 1));  // rows bind after the first
        Screens.tap(stickers.getChildAt(1));
        Intent open = Screens.awaitStarted(detail.get(), Duration.ofSeconds(3));
        assertNotNull("no preview opened", open);
        assertEquals(StickerPreviewStyle1Activity.class.getName(), open.getComponent().getClassName());
        ActivityController<StickerPreviewStyle1Activity> preview = Robolectric.buildActivity(StickerPreviewStyle1Activity.class, open).setup();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(preview.get(), "sticker-preview");
        ViewPager2 pager = preview.get().findViewById(R.id.sticker_pager);
        // The pager opens on the tapped sticker's position, 1, and has one page for each item in
        // the pack's list.
        assertEquals("the tapped sticker shows", 1, pager.getCurrentItem());
        assertEquals(stickers.getAdapter().getItemCount(), pager.getAdapter().getItemCount());
        preview.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    /** With the pack detail's click-here guide on (remote), scrolling a long pack's stickers brings the guide up over the download button. */
    @Test
    public void packDetailGuideShowsOnceTheStickersScroll() throws Exception {
        // Turns the click-here guide on with an 8 s timeout for this test only; the finally block
        // restores the remote values, so other tests do not see them.
        Screens.remote("gesture_guide_config", "{\"pd_click_here_guide\":1,\"pd_guide_timeout_seconds\":8}");
        try {
            ActivityController<MainActivity> home = Screens.startHome();
            java.util.List<com.bratelio.sticker.pojo.Sticker> stickers = new java.util.ArrayList<>();
            // Thirty stickers make the list taller than the screen so it can scroll; the file
            // names are only placeholders and are never read here.
            for (int i = 0; i < 30; i++) stickers.add(new com.bratelio.sticker.pojo.Sticker("s" + i + ".webp"));
            app.base.ContentOpener.openPackDetail(home.get(), new StickerPack("Long Pack", "tray.png", stickers), "Mine", null);
            ActivityController<PackDetail2Activity> detail = Robolectric.buildActivity(PackDetail2Activity.class,
                    Screens.awaitStarted(home.get(), Duration.ofSeconds(3))).setup();
            Screens.idle(Duration.ofSeconds(1));
            RecyclerView list = detail.get().findViewById(R.id.sticker_list);
            // Scrolling by one full list height is the user action that brings up the guide.
            list.scrollBy(0, list.getHeight());
            Screens.idle(Duration.ofSeconds(1));
            assertTrue("no guide over the download button", app.sylatia.GuideManager.INSTANCE.isPackGuideShowing(detail.get()));
            detail.pause().stop().destroy();
        } finally {
            Screens.restoreRemote();
        }
    }

    /** Back on the preview fades its background back to the colour it opened from (preview_bg), not on to the end colour. */
    @Test
    public void previewBackFadesTheBackgroundBack() throws Exception {
        Screens.useServer();
        ActivityController<PackDetail2Activity> detail = openFirstPack();
        RecyclerView stickers = detail.get().findViewById(R.id.sticker_list);
        Screens.tap(stickers.getChildAt(0));
        ActivityController<StickerPreviewStyle1Activity> preview = Robolectric.buildActivity(StickerPreviewStyle1Activity.class,
                Screens.awaitStarted(detail.get(), Duration.ofSeconds(3))).setup();
        // The opening fade has to be over first, or the back fade would start from a colour that
        // is still changing.
        Screens.idle(Duration.ofSeconds(1)); // the opening fade (350 ms wait, 250 ms) is over
        preview.get().onBackPressed();
        Screens.idle(Duration.ofSeconds(1));
        View root = preview.get().findViewById(R.id.root_container);
        // The cast assumes the root's background is a ColorDrawable when the fade ends; its colour
        // must be exactly preview_bg.
        assertEquals(preview.get().getColor(R.color.preview_bg), ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        preview.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    @Test
    public void stickerTapOnHomeOpensStickerDetail() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        // Each round searches the whole window for a shown sticker list whose first row is a
        // sticker, so lists that start with a header are skipped.
        RecyclerView row = null;
        for (int i = 0; i < 120 && row == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            row = findRow(home.get().getWindow().getDecorView(), true);
            Thread.sleep(50);
        }
        assertNotNull("the sticker tab showed no sticker", row);
        // A plain performClick on the first row, the sticker found above.
        row.getChildAt(0).performClick();
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertNotNull("no screen opened", open);
        assertEquals(StickerDetailStyle1Activity.class.getName(), open.getComponent().getClassName());
        ActivityController<StickerDetailStyle1Activity> detail = Robolectric.buildActivity(StickerDetailStyle1Activity.class, open).setup();
        // The detail's list starts with the sticker's own big image, loaded from the server.
        String expected = "/img/" + open.getStringExtra("sticker") + ".webp";
        DraweeController shown = null;
        for (int i = 0; i < 120 && shown == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            // Here stickerFirst is false: the detail's list starts with its header, not a sticker
            // row.
            RecyclerView list = findRow(detail.get().getWindow().getDecorView(), false);
            View header = list == null ? null : list.getChildAt(0);
            SimpleDraweeView image = header == null ? null : header.findViewById(R.id.image_x07ac);
            if (image != null && image.getController() != null && image.getController().toString().contains(expected)) shown = image.getController();
            Thread.sleep(50);
        }
        assertNotNull("the sticker detail does not show the tapped sticker", shown);
        Screens.save(detail.get(), "sticker-detail");
        detail.pause().stop().destroy();
    }

    /** The first shown sticker list under v (with stickerFirst: one whose first row is a sticker). */
    private static RecyclerView findRow(View v, boolean stickerFirst) {
        // Matches a shown list with a StickerBaseAdapter and at least one child; with stickerFirst
        // set, its first child must also hold a StickerItemViewHolder.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof sticker.list.StickerBaseAdapter
                && v.isShown() && ((RecyclerView) v).getChildCount() > 0 && (!stickerFirst
                || ((RecyclerView) v).getChildViewHolder(((RecyclerView) v).getChildAt(0)) instanceof sticker.list.StickerItemViewHolder)) return (RecyclerView) v;
        // Depth-first in child order, so the first match in layout order wins.
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findRow(((android.view.ViewGroup) v).getChildAt(i), stickerFirst);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void addToWhatsAppSendsThePackAndServesIt() throws Exception {
        Screens.useServer();
        // A registered package named com.whatsapp makes the package manager report WhatsApp as
        // installed.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
        ActivityController<PackDetail2Activity> detail = openFirstPack();
        OnlineStickerPack pack = (OnlineStickerPack) AppContext.get("trans_pack_data");
        Screens.tap(detail.get().findViewById(R.id.download_button));
        Screens.idle(Duration.ofMillis(500));
        DialogFragment sheet = (DialogFragment) detail.get().getSupportFragmentManager().findFragmentByTag("simulate_dlg");
        assertNotNull("Add shows no sheet", sheet);
        Screens.save(detail.get(), sheet.getDialog(), "pack-add-sheet");
        // getNextStartedActivityForResult removes each recorded start, so starts with other
        // request codes are dropped and polling continues until one with code 200 shows up.
        ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 120 && asked == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            asked = shadowOf(detail.get()).getNextStartedActivityForResult();
            if (asked != null && asked.requestCode != 200) asked = null;
            Thread.sleep(50);
        }
        assertNotNull("WhatsApp was not asked", asked);
        assertEquals(200, asked.requestCode);
        // The started intent wraps the enable request in EXTRA_INTENT, so the action and extras
        // are read from the inner intent.
        Intent enable = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals(pack.getIdentifier(), enable.getStringExtra("sticker_pack_id"));
        assertEquals(pack.getName(), enable.getStringExtra("sticker_pack_name"));
        String authority = enable.getStringExtra("sticker_pack_authority");
        assertEquals("com.dratetia.personal.stickercontentprovider", authority);

        // WhatsApp adds it: the app tells the server the pack is active.
        shadowOf(detail.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        boolean active = false;
        for (int i = 0; i < 120 && !active; i++) {
            Screens.idle(Duration.ofMillis(100));
            // Scans every request the server recorded for the pack's operation path with a body
            // that contains the string "active".
            active = StickerServer.instance().records().stream().anyMatch(r -> r.get("path").getAsString().equals("/r/p/packs/" + pack.getIdentifier() + "/operation")
                    && r.get("body").toString().contains("\"active\""));
            Thread.sleep(50);
        }
        assertTrue("the server was not told the pack is active", active);

        // WhatsApp then reads the pack from the app's provider: its row, its stickers, a sticker file.
        ContentResolver resolver = detail.get().getContentResolver();
        // Calls are marked as coming from com.whatsapp before any query, so the provider answers
        // as it would for WhatsApp.
        android.content.ContentProvider provider = resolver.acquireContentProviderClient(authority).getLocalContentProvider();
        shadowOf(provider).setCallingPackage("com.whatsapp");
        Uri base = Uri.parse("content://" + authority);
        // metadata/<id> must return a row whose identifier column matches the pack.
        try (Cursor c = resolver.query(base.buildUpon().appendPath("metadata").appendPath(pack.getIdentifier()).build(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(pack.getIdentifier(), c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")));
        }
        String file;
        try (Cursor c = resolver.query(base.buildUpon().appendPath("stickers").appendPath(pack.getIdentifier()).build(), null, null, null, null)) {
            // stickers/<id> gives one row per sticker in the pack; the first row's file name is
            // then used to check the files.
            assertEquals(pack.getStickers().size(), c.getCount());
            c.moveToFirst();
            file = c.getString(c.getColumnIndexOrThrow("sticker_file_name"));
            // The animated flag on each served row has to equal the pack's own getAnim value.
            assertEquals("a sticker of the static pack is served as animated", pack.getAnim(), c.getInt(c.getColumnIndexOrThrow("is_animated_sticker")));
        }
        assertTrue("the download left no sticker file", new File(detail.get().getFilesDir(), file).length() > 0);
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(base.buildUpon().appendPath("stickers_asset").appendPath(pack.getIdentifier()).appendPath(file).build(), "r")) {
            assertTrue("the sticker file is empty", fd.createInputStream().read() >= 0);
        }
        detail.pause().stop().destroy();
    }

    /** A pack's JSON (contents.json, the providers' pack_json) whose sticker lists no "emojis" keeps that sticker, with none. */
    @Test
    public void packJsonKeepsAStickerWithoutEmojis() throws Exception {
        StickerPack read = StickerPack.fromJson(new JSONObject("{\"identifier\":\"p9\",\"name\":\"Plain\",\"tray_image_file\":\"p9_tray.png\","
                + "\"stickers\":[{\"image_file\":\"a.webp\"},{\"image_file\":\"b.webp\",\"emojis\":[\"\\uD83D\\uDE00\"]}]}"));
        assertEquals("a sticker is dropped", 2, read.getStickers().size());
        assertEquals("a.webp", read.getStickers().get(0).getImageFileName());
        // A missing emojis key must give an empty list, not null.
        assertEquals(Collections.emptyList(), read.getStickers().get(0).getEmojis());
        assertEquals(Collections.singletonList("\uD83D\uDE00"), read.getStickers().get(1).getEmojis());
    }

    @Test
    public void makeAPackFromMyStickers() throws Exception {
        // The three stickers go into the files dir and are registered before the home starts, so
        // the Mine tab finds them on its first read.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            // Each sticker gets its own colour: the red channel is 0, 40 and 80 for i = 0, 1, 2.
            new Canvas(b).drawColor(Color.rgb(40 * i, 120, 200));
            String name = "sticker_made_" + i + ".webp";
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                b.compress(Bitmap.CompressFormat.WEBP, 90, out);
            }
            LocalStickerHelper.addLocalSticker(name);
        }
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        home.get().findViewById(android.R.id.content).findViewWithTag("mine").performClick();
        View create = null;
        for (int i = 0; i < 30 && create == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            // Polls up to 30 rounds for the create-pack card to be shown anywhere in the window.
            create = findShown(home.get().getWindow().getDecorView(), R.id.summary_card);
        }
        assertNotNull("no create-pack card on the Mine tab", create);
        create.performClick();
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(3));
        assertEquals(MakePackActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MakePackActivity> make = Robolectric.buildActivity(MakePackActivity.class, open).setup();
        Screens.idle(Duration.ofSeconds(1));
        // The picker is found by its tag and is assumed to be shown once the make screen has idled
        // for a second.
        DialogFragment picker = (DialogFragment) make.get().getSupportFragmentManager().findFragmentByTag("StickerSelectDialogFragment");
        RecyclerView list = null;
        for (int i = 0; i < 120 && list == null; i++) { // my stickers are read on Dispatchers.IO
            Screens.idle(Duration.ofMillis(200));
            for (Fragment f : picker.getChildFragmentManager().getFragments()) {
                if (f instanceof LocalStickerSelectFragment && f.getView() != null) list = firstList(f.getView());
            }
            // Four children are needed: the add button and the three stickers made above; a
            // shorter list is searched again.
            if (list != null && list.getChildCount() < 4) list = null;
            if (list == null) Thread.sleep(50);
        }
        assertNotNull("my stickers are not listed", list);
        // Each tap adds one sticker to the selection; the 350 ms real sleep lets each selection
        // settle before the next tap.
        for (int i = 1; i <= 3; i++) { // row 0 is the "add" button
            Screens.tap(list.getChildAt(i));
            Screens.idle(Duration.ofMillis(300));
            Thread.sleep(350);
        }
        Screens.save(make.get(), picker.getDialog(), "make-pack-picker");
        // Done hands the selection on, which brings up the name sheet tagged
        // CreatePackSheetDialogFragment.
        Screens.tap(picker.getView().findViewById(R.id.done));
        DialogFragment sheet = null;
        for (int i = 0; i < 30 && (sheet == null || sheet.getView() == null); i++) {
            Screens.idle(Duration.ofMillis(200));
            sheet = (DialogFragment) make.get().getSupportFragmentManager().findFragmentByTag("CreatePackSheetDialogFragment");
            Thread.sleep(50);
        }
        assertNotNull("no name sheet", sheet);
        // The sheet's content is Compose, so it is driven through the semantics tree of the first
        // Compose root under its view.
        SemanticsNode root = ((RootForTest) firstCompose(sheet.getView())).getSemanticsOwner().getRootSemanticsNode();
        // The first node in the tree that can take text is the name field; its SetText action is
        // called with an AnnotatedString of the pack name.
        find(root, SemanticsActions.INSTANCE.getSetText(), null).getConfig().get(SemanticsActions.INSTANCE.getSetText())
                .getAction().invoke(new AnnotatedString("My Blues", Collections.emptyList(), Collections.emptyList()));
        Screens.idle(Duration.ofMillis(300));
        click(find(root, SemanticsActions.INSTANCE.getOnClick(), "check_tos")); // no search: no sign-in
        Screens.idle(Duration.ofMillis(300));
        // The clickable node whose text or description equals the sheet's title is the one that
        // makes the pack.
        click(find(root, SemanticsActions.INSTANCE.getOnClick(), ((CreatePackSheetDialogFragment) sheet).getTitle()));
        ContentResolver resolver = make.get().getContentResolver();
        // The provider is queried as WhatsApp, as in addToWhatsAppSendsThePackAndServesIt.
        shadowOf(resolver.acquireContentProviderClient(Screens.STICKER_PROVIDER).getLocalContentProvider()).setCallingPackage("com.whatsapp");
        String made = Screens.awaitProviderPack(resolver, "My Blues");
        assertNotNull("the new pack is not in the provider", made);
        try (Cursor c = resolver.query(Uri.parse("content://" + Screens.STICKER_PROVIDER + "/stickers/" + made), null, null, null, null)) {
            // All three picked stickers must be in the made pack.
            assertEquals(3, c.getCount());
        }
    }

    /**
     * Throws if the node is null or has no OnClick action, so a missing target fails the test.
     */
    private static void click(SemanticsNode n) {
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    /** The first node with the action whose text or description is label (any node when label is null). */
    private static SemanticsNode find(SemanticsNode n, SemanticsPropertyKey<?> action, String label) {
        // Depth-first and returns the first match, so when labels repeat, the node first in tree
        // order wins.
        SemanticsConfiguration c = n.getConfig();
        // Text and ContentDescription hold lists, which print in brackets: a single text "My
        // Blues" prints as "[My Blues]". A missing property prints as "null" and never matches.
        if (c.contains(action) && (label == null || String.valueOf(c.getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null)).equals("[" + label + "]")
                || String.valueOf(c.getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null)).equals("[" + label + "]"))) return n;
        for (SemanticsNode child : n.getChildren()) {
            SemanticsNode r = find(child, action, label);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Returns v itself or the first view under it, in child order, that is a Compose root.
     */
    static View firstCompose(View v) {
        if (v instanceof RootForTest) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View r = firstCompose(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Preorder, so a RecyclerView that is v itself or nearer the top is found before any nested
     * inside it.
     */
    static RecyclerView firstList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = firstList(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * A view with the id that is not shown is passed over, but its children are still searched.
     */
    static View findShown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View r = findShown(((android.view.ViewGroup) v).getChildAt(i), id);
            if (r != null) return r;
        }
        return null;
    }
}
