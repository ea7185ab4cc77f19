/*
 * Runs the app under Robolectric from home through Mine > Packs > From gallery to an album's pack
 * screen. It then checks four flows: adding the pack to WhatsApp, adding one photo from its
 * preview, opening a related pack, and closing the usage guide with back. openAlbum seeds the
 * nested Media provider (image rows in an in-memory SQLite table plus real PNG files) and a
 * com.whatsapp package before starting home. It keeps the pack screen in page and waits on it with
 * settle. awaitWhatsApp and stickerFiles read back what the app asked WhatsApp for and what its
 * sticker provider serves, while photoCells and sidewaysScrollers search the Compose semantics
 * trees inside the view hierarchy.
 */
package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.DialogFragment;

import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo.AlbumPackDetailPageActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.google.android.material.tabs.TabLayout;

import app.storage.PreferenceStore;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Mine > Packs > From gallery: a gallery album of the device becomes a sticker pack (album/pack/detail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos are decoded and made into real WebP stickers
public class AlbumJobsTest {
    /**
     * Authority of the app's sticker provider, which stickerFiles queries for a pack's files.
     */
    private static final String PROVIDER = "com.dratetia.personal.stickercontentprovider";
    /**
     * Set by openAlbum and destroyed in close(). openAlbumPage hands it to the caller, who then
     * has to destroy it.
     */
    private ActivityController<AlbumPackDetailPageActivity> page;

    @Test
    public void galleryAlbumOpensAsAPackAndIsAddedToWhatsApp() throws Exception {
        // Three PNGs are seeded, so the pack screen should show three photo cells.
        View root = openAlbum("Trip", 3);
        assertEquals("the album's photos are the pack's items", 3, photoCells(root).size());

        // Tapping "Add to album" makes the app ask WhatsApp to enable the pack; awaitWhatsApp has
        // already checked the action.
        assertTrue(Screens.clickCompose(root, "Add to album"));
        Intent enable = awaitWhatsApp().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String id = enable.getStringExtra("sticker_pack_id");
        // The pack takes the album's name.
        assertEquals("Trip", enable.getStringExtra("sticker_pack_name"));
        // One sticker file per photo, and stickerFiles also asserts that each file is non-empty.
        assertEquals(3, stickerFiles(id).length);
    }

    @Test
    public void photoPreviewAddsThePhotoToTheBoxPack() throws Exception {
        View root = openAlbum("Cats", 4);
        // The colour check below expects this cell to show photo p1, the one drawn with
        // Media.color("Cats", 1).
        SemanticsNode second = photoCells(root).get(1);
        // Compose nodes are not views, so the cell's semantics onClick action is invoked directly.
        second.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke(); // opens its preview
        settle("album-preview");
        int photo = 0; // the preview's photo pager: the tallest node that scrolls sideways (its thumbnail row is 100dp high)
        // Keeps the greatest height among the sideways-scrolling nodes found after the preview
        // settles.
        for (SemanticsNode n : sidewaysScrollers(root)) photo = Math.max(photo, n.getLayoutInfo().getHeight());
        // For example, a root 1080 px wide needs a pager taller than 540 px.
        assertTrue("the preview shows the photo photo-sized, not " + photo + " px high", photo > root.getWidth() / 2);
        assertTrue(Screens.clickCompose(root, "Add to WhatsApp"));
        Intent enable = awaitWhatsApp().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String id = enable.getStringExtra("sticker_pack_id");
        // A single photo goes to a pack whose id starts with box_separate_static rather than to
        // the album's own pack.
        assertTrue(id.startsWith("box_separate_static"));
        Bitmap sticker = null;
        // Among the pack's files, the one named sticker_gallery_* is decoded from the app's files
        // dir; if several match, the last one wins.
        for (String f : stickerFiles(id)) {
            if (f.startsWith("sticker_gallery_")) sticker = BitmapFactory.decodeFile(new File(page.get().getFilesDir(), f).getPath());
        }
        assertNotNull("the photo is a sticker of the box pack", sticker);
        int got = sticker.getPixel(256, 256), want = Media.color("Cats", 1);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB ints, so alpha is not
        // compared. For example, 0xFF336699 gives 0x99, 0x66 and 0x33. Each channel may differ by
        // up to 8 levels.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals("the sticker is the tapped photo", want >> shift & 0xFF, got >> shift & 0xFF, 8);
        }
    }

    @Test
    public void relatedPackOpensItsDetail() throws Exception {
        View root = openAlbum("Pets", 3);
        // Up to 20 settles of 10 rounds each, stopping once the related pack card's text view
        // exists.
        for (int i = 0; i < 20 && root.findViewById(R.id.text_x0888) == null; i++) settle("album-Pets"); // the server's answer, on Dispatchers.IO
        TextView name = root.findViewById(R.id.text_x0888); // the first related pack's card (server: packs related to a local one)
        assertNotNull("related packs are listed", name);
        ((View) name.getParent()).performClick();
        // Robolectric only records started activities, so the started intent is read back rather
        // than a new screen appearing.
        Intent open = Screens.awaitStarted(page.get(), Duration.ofSeconds(5));
        assertEquals(PackDetail2Activity.class.getName(), open.getComponent().getClassName());
        // The detail screen takes its pack from AppContext under "trans_pack_data", and its name
        // must equal the tapped card's text.
        assertEquals(name.getText().toString(), ((OnlineStickerPack) AppContext.get("trans_pack_data")).getName());
    }

    /**
     * WhatsApp comes back without the pack (the user backed out): the sheet's "how to use" opens the guide, and the
     * guide closed with back is marked shown, as its close button marks it.
     */
    @Test
    public void guideClosedWithBackIsMarkedShown() throws Exception {
        View root = openAlbum("Walk", 3);
        assertTrue(Screens.clickCompose(root, "Add to album"));
        // A RESULT_CANCELED answer to WhatsApp's request stands for the user backing out without
        // adding the pack.
        shadowOf(page.get()).receiveResult(awaitWhatsApp().intent, Activity.RESULT_CANCELED, null);
        Screens.idle(Duration.ofMillis(300));
        // After the cancelled result, the sheet is expected under the tag
        // "SimulateDownloadDialog".
        DialogFragment sheet = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("SimulateDownloadDialog");
        sheet.requireView().findViewById(R.id.how_to_area).performClick(); // "how to use"
        Screens.idle(Duration.ofMillis(300));
        DialogFragment guide = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("GuideDlg");
        assertNotNull("how to use opens no guide", guide);
        // Dismisses the guide through its dialog's back handling, not its close button.
        guide.requireDialog().onBackPressed();
        Screens.idle(Duration.ofMillis(300));
        assertTrue("the guide closed with back is not marked shown", PreferenceStore.getInstance().getBoolean("wa_sticker_guide"));
    }

    /** The album's pack screen from the start, for other test classes (AdsJobsTest: the screen's banner). */
    static ActivityController<AlbumPackDetailPageActivity> openAlbumPage(String album, int photos) throws Exception {
        // A separate instance, so its page can be returned. JUnit runs @After only on the
        // instances it creates, so the caller must destroy the page.
        AlbumJobsTest t = new AlbumJobsTest();
        t.openAlbum(album, photos);
        return t.page;
    }

    /** From the start: photos in Pictures/album, Mine > Packs > From gallery, tap the album; returns the pack screen. */
    private View openAlbum(String album, int photos) throws Exception {
        // Registers Media under the MediaStore authority. This has to come before Media.add,
        // because the static db is created in onCreate.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.add(album, photos);
        // Installs a bare package named com.whatsapp so the app finds WhatsApp on the device.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
        Screens.useServer();
        // With the choreographer paused, frames run only as the clock is advanced, one per 16 ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<MainActivity> home = Screens.startHome();
        View root = home.get().getWindow().getDecorView();
        root.findViewWithTag("mine").performClick();
        Screens.idle(Duration.ofSeconds(2));
        Screens.resetComposeFrames();
        Screens.save(home.get(), "album-mine"); // lays the Mine pages out: the Packs page's tabs are made then
        // Finds the "From gallery" label, then climbs to its enclosing TabView, whose click
        // selects the tab.
        View tab = Screens.findText(root, "Mined title from gallery");
        while (!(tab instanceof TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        boolean clicked = false;
        // Up to 30 rounds of 200 ms until a Compose node carrying the album's name can be clicked.
        for (int i = 0; i < 30 && !clicked; i++) {
            Screens.idle(Duration.ofMillis(200));
            Screens.save(home.get(), "album-list");
            clicked = Screens.clickCompose(root, album);
        }
        assertTrue("the album is listed", clicked);
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertEquals(AlbumPackDetailPageActivity.class.getName(), open.getComponent().getClassName());
        Screens.resetComposeFrames();
        // Builds the pack screen from the intent that home started, since Robolectric does not
        // launch it.
        page = Robolectric.buildActivity(AlbumPackDetailPageActivity.class, open).setup();
        settle("album-" + album);
        // Keeps settling, up to 20 more times, until at least photos cells are shown.
        for (int i = 0; i < 20 && photoCells(page.get().getWindow().getDecorView()).size() < photos; i++) settle("album-" + album); // read on Dispatchers.IO
        return page.get().getWindow().getDecorView();
    }

    @After
    public void close() {
        // page stays null when openAlbum failed before building the screen.
        if (page != null) page.pause().stop().destroy();
        Screens.closeHome();
    }

    private void settle(String shot) throws Exception {
        // Ten rounds each advance the main looper 200 ms and sleep 50 ms of wall time for
        // background threads, passing shot to Screens.save each time.
        for (int i = 0; i < 10; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
            Screens.save(page.get(), shot);
        }
    }

    /** The app's request to WhatsApp to add a pack (request 200, its EXTRA_INTENT an ENABLE_STICKER_PACK). */
    private ShadowActivity.IntentForResult awaitWhatsApp() throws Exception {
        // Polls up to 100 times, about 200 ms of idle plus 50 ms of sleep per round, for a
        // started-for-result request.
        for (int i = 0; i < 100; i++) {
            Screens.idle(Duration.ofMillis(200));
            ShadowActivity.IntentForResult asked = shadowOf(page.get()).getNextStartedActivityForResult();
            // Only request code 200 counts; other started activities are skipped.
            if (asked != null && asked.requestCode == 200) {
                Intent enable = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
                return asked;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("WhatsApp was not asked");
    }

    /** The sticker files of pack id as WhatsApp reads them from the app's provider (each one non-empty). */
    private static String[] stickerFiles(String id) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Queries are answered as though the calling package were com.whatsapp, the caller this
        // provider serves stickers to.
        shadowOf(ShadowContentResolver.getProvider(Uri.parse("content://" + PROVIDER))).setCallingPackage("com.whatsapp");
        // Asks for the stickers of pack id under the /stickers/<id> path.
        try (Cursor c = resolver.query(Uri.parse("content://" + PROVIDER + "/stickers/" + id), null, null, null, null)) {
            // The array is sized by the row count, and rows fill it in cursor order.
            String[] files = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                files[i] = c.getString(c.getColumnIndexOrThrow("sticker_file_name"));
                assertTrue(files[i], new File(RuntimeEnvironment.getApplication().getFilesDir(), files[i]).length() > 0);
            }
            return files;
        }
    }

    /** The photo cells of the pack screen, in order (each shows one photo of the album). */
    private static List<SemanticsNode> photoCells(View v) {
        // Walks the whole view tree. Each Compose root contributes its image-described nodes, and
        // ViewGroups recurse into their children.
        List<SemanticsNode> out = new ArrayList<>();
        if (v instanceof RootForTest) collect(((RootForTest) v).getSemanticsOwner().getRootSemanticsNode(), out);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(photoCells(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The Compose nodes under v that scroll sideways (the photo preview's pager and its thumbnail row). */
    private static List<SemanticsNode> sidewaysScrollers(View v) {
        List<SemanticsNode> out = new ArrayList<>(), todo = new ArrayList<>();
        if (v instanceof RootForTest) todo.add(((RootForTest) v).getSemanticsOwner().getRootSemanticsNode());
        for (int i = 0; i < todo.size(); i++) {
            // A node counts when its semantics carry a horizontal scroll range.
            if (todo.get(i).getConfig().contains(SemanticsProperties.INSTANCE.getHorizontalScrollAxisRange())) out.add(todo.get(i));
            todo.addAll(todo.get(i).getChildren());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(sidewaysScrollers(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> out) {
        // The content description is a list, so a node described only as "image description"
        // prints as "[image description]". A missing description prints as "null" and never
        // matches.
        if (String.valueOf(node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null))
                .equals("[image description]")) out.add(node);
        for (SemanticsNode child : node.getChildren()) collect(child, out);
    }

    /**
     * The device's MediaStore as far as the app reads it: image rows over SQLite, answering the app's selection, sort,
     * group/having and limit arguments, and the image files. Robolectric has no media provider.
     */
    public static class Media extends ContentProvider {
        /**
         * Static, so that add can reach the table created by the provider instance Robolectric
         * sets up; onCreate replaces it with a new empty table.
         */
        private static SQLiteDatabase db;
        /**
         * Static and never reset, so ids keep rising across tests.
         */
        private static long lastId;

        static void add(String album, int count) throws Exception {
            // Each album is a directory under Pictures holding count solid-colour 64×64 PNGs named
            // p0, p1 and so on.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
            dir.mkdirs();
            for (int i = 0; i < count; i++) {
                File f = new File(dir, "p" + i + ".png");
                Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                b.eraseColor(color(album, i));
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                ContentValues row = new ContentValues();
                row.put("_id", ++lastId); // ids stay unique in the JVM, as Glide's caches outlive a test
                // Hashing the directory path gives every photo of one album the same bucket id,
                // which groups them as one album.
                row.put("bucket_id", String.valueOf(dir.getPath().hashCode()));
                row.put("bucket_display_name", album);
                row.put("mime_type", "image/png");
                row.put("date_modified", System.currentTimeMillis() / 1000 - i); // p0 is the newest
                row.put("width", 64);
                row.put("height", 64);
                row.put("_data", f.getPath());
                db.insert("images", null, row);
            }
        }

        static int color(String album, int i) {
            // & binds tighter than |, so the album hash plus i steps is cut to 24 bits and then
            // made opaque. Photos of one album differ by a fixed step per index.
            return 0xFF000000 | (album.hashCode() + i * 0x503020) & 0xFFFFFF;
        }

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that is gone with the JVM.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, bucket_id text, bucket_display_name text, mime_type text,"
                    + " date_modified integer, width integer, height integer, _data text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle a, CancellationSignal signal) {
            // Only image rows are served; any other path, thumbnails included, gets no cursor.
            if (!uri.getPath().contains("/images/media")) return null; // thumbnails: none
            // An explicit SQL sort order wins. Otherwise the sort columns are joined, and " desc"
            // is added when descending. For example, {"date_modified"} descending becomes
            // "date_modified desc".
            String order = a.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
            if (order == null && a.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
                order = String.join(",", a.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS))
                        + (a.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " desc" : "");
            }
            // SQLite's "offset,limit" form. A missing offset reads as 0, so a limit of 50 alone
            // gives "0,50".
            String limit = a.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                    ? a.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + a.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
            // Selection, arguments, group by and having go to SQLite unchanged.
            return db.query(false, "images", projection, a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), a.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY),
                    a.getString(ContentResolver.QUERY_ARG_SQL_HAVING), order, limit);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The legacy signature wraps its arguments in a Bundle, so both query paths share one
            // implementation.
            Bundle a = new Bundle();
            a.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            a.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
            a.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, order);
            return query(uri, projection, a, null);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // The row is looked up by the URI's last segment as _id, and its file is opened
            // read-only. There is no descriptor when the row or the file is missing.
            try (Cursor c = db.query("images", new String[] {"_data"}, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null)) {
                return c.moveToFirst() ? ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY) : null;
            } catch (java.io.FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, the only type add writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns no URI, and delete and update touch no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
