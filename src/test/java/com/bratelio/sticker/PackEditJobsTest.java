package com.bratelio.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.createpack.CreatePackSheetDialogFragment;
import app.sticker2.LocalStickerHelper;
import com.calrolin.uc.UserCenter;

import com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity;
import com.bratelio.sticker.moudle.main.MainActivity;

import gallery.GalleryDialogFragment;
import gallery.PackEditAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

/** Editing a pack on the pack edit screen the Mine tab opens: stickers added and removed, the pack named and made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackEditJobsTest {
    static ActivityController<PackEditPageActivity> edit;

    @After
    public void closeEditScreen() {
        if (edit != null) edit.pause().stop().destroy();
        edit = null;
    }

    @Test
    public void editAPackAddRemoveAndName() throws Exception {
        Screens.useServer();
        makePackOnEditScreen(Screens.startHome(), "My Edits");
    }

    /**
     * With gallery access granted and a sticker downloaded before (the grid then starts with the add-from-gallery
     * cell), a tap on that cell opens the gallery sheet with the gallery in view, not the no-access footer. The screen
     * is then recreated with the sheet open (the device rotates): a photo picked and done still reach the pack.
     */
    @Test
    public void addFromGalleryShowsTheGalleryWhenAccessIsGranted() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(90, 160, 220));
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("saved_cat.webp", 0)) {
            b.compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        LocalStickerHelper.markOnlineStickersDownloaded("saved_cat"); // what a download leaves: <id>.webp, marked
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        dir.mkdirs();
        Photos.photo = new File(dir, "p0.png");
        try (FileOutputStream out = new FileOutputStream(Photos.photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        edit = Robolectric.buildActivity(PackEditPageActivity.class, PackEditPageActivity.createIntent(home.get(), "Mine", null)).setup();
        RecyclerView grid = edit.get().findViewById(R.id.sticker_grid);
        assertTrue("my sticker is not in the grid", Screens.await(() -> grid.getAdapter() != null
                && grid.getAdapter().getItemCount() >= 3 && grid.findViewHolderForAdapterPosition(0) != null)); // add, mine, more
        Screens.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        assertTrue("the add cell opens no gallery sheet", Screens.await(() -> gallerySheet() != null));
        View root = gallerySheet().getView(); // its frame holds the gallery list; its footer is for no access
        assertTrue("with access the gallery is hidden", root.findViewById(R.id.frame).findViewById(R.id.recyclerView).isShown());
        assertFalse("with access the no-access footer shows", root.findViewById(R.id.footer).isShown());
        edit.recreate(); // the device rotates with the sheet open
        assertTrue("the recreated sheet lists no photo", Screens.await(() -> firstPhoto() != null));
        firstPhoto().findViewById(R.id.card).performClick(); // picks it
        Screens.idle(Duration.ofMillis(300));
        RecyclerView chosen = edit.get().findViewById(R.id.selected_sticker_list);
        int before = chosen.getAdapter().getItemCount();
        gallerySheet().requireView().findViewById(R.id.shadowCard).performClick(); // done
        assertTrue("the photo picked after the rotation is dropped", Screens.await(() -> chosen.getAdapter().getItemCount() == before + 1));
    }

    /** The resumed gallery sheet of the edit screen, or null. */
    private static Fragment gallerySheet() {
        return edit.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryDialogFragment && f.isResumed() && f.getView() != null).findFirst().orElse(null);
    }

    /** The first photo cell laid out in the gallery sheet's list, or null. */
    private static View firstPhoto() {
        Fragment sheet = gallerySheet();
        RecyclerView list = sheet == null ? null : sheet.getView().findViewById(R.id.frame).findViewById(R.id.recyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof PackEditAdapter.GalleryViewHolder) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * On the pack edit screen the app opens from the Mine tab: adds four suggested stickers, removes one, names the pack
     * and makes it; checks the provider holds it with its three stickers and returns its id (the screen stays open).
     */
    static String makePackOnEditScreen(ActivityController<MainActivity> home, String name) throws Exception {
        Intent open = PackEditPageActivity.createIntent(home.get(), "Mine", null);
        edit = Robolectric.buildActivity(PackEditPageActivity.class, open).setup();
        RecyclerView grid = edit.get().findViewById(R.id.sticker_grid);
        for (int i = 0; i < 120 && grid.getChildCount() < 6; i++) { // the suggested stickers come from the server
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        Screens.save(edit.get(), "pack-edit");
        for (int i = 0; i < 4; i++) { // the suggested stickers end the grid before its footer: a tap adds one
            Screens.tap(grid.getChildAt(grid.getChildCount() - 2));
            Screens.idle(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        RecyclerView chosen = edit.get().findViewById(R.id.selected_sticker_list);
        for (int i = 0; i < 120 && chosen.getAdapter().getItemCount() < 4; i++) { // they download into my stickers
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertEquals(4, chosen.getAdapter().getItemCount());
        Screens.await(() -> chosen.getChildCount() == 4); // laid out on the next frame
        Screens.save(edit.get(), "pack-edit-selected");
        Screens.tap(chosen.getChildAt(0)); // a tap in the selection removes that sticker
        Screens.idle(Duration.ofMillis(300));
        assertEquals(3, chosen.getAdapter().getItemCount());
        Screens.tap(edit.get().findViewById(R.id.make_pack_button));
        androidx.fragment.app.DialogFragment sheet = null;
        for (int i = 0; i < 30 && (sheet == null || sheet.getView() == null); i++) {
            Screens.idle(Duration.ofMillis(200));
            sheet = (androidx.fragment.app.DialogFragment) edit.get().getSupportFragmentManager()
                    .findFragmentByTag(CreatePackSheetDialogFragment.class.getName());
            Thread.sleep(50);
        }
        assertNotNull("no name sheet", sheet);
        Screens.typeCompose(sheet.getView(), name);
        Screens.idle(Duration.ofMillis(300));
        if (!UserCenter.getInstance().isLoggedIn()) // signed out: untick "Allow search" (it asks to sign in first)
            clickDescribed(((androidx.compose.ui.node.RootForTest) PackJobsTest.firstCompose(sheet.getView())).getSemanticsOwner().getRootSemanticsNode(), "check_tos");
        Screens.idle(Duration.ofMillis(300));
        assertTrue(Screens.clickCompose(sheet.getView(), ((CreatePackSheetDialogFragment) sheet).getTitle()));
        android.content.ContentResolver resolver = edit.get().getContentResolver();
        Screens.callProviderAsApp();
        String made = Screens.awaitProviderPack(resolver, name);
        assertNotNull("the edited pack is not in the provider", made);
        try (android.database.Cursor c = resolver.query(android.net.Uri.parse("content://" + Screens.STICKER_PROVIDER + "/stickers/" + made), null, null, null, null)) {
            assertEquals("the removed sticker stays out", 3, c.getCount());
        }
        return made;
    }

    /** The device's MediaStore as the gallery sheet reads it: every file query answers the one photo, which it opens. */
    public static class Photos extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (projection == null || !uri.getPath().contains("/file")) return null;
            MatrixCursor c = new MatrixCursor(projection);
            c.newRow().add("_id", 1L).add("_display_name", photo.getName()).add("_data", photo.getPath()).add("width", 512)
                    .add("height", 512).add("_size", photo.length()).add("mime_type", "image/png");
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** Clicks the first Compose node under n whose content description is label (the terms box has no text). */
    private static boolean clickDescribed(androidx.compose.ui.semantics.SemanticsNode n, String label) {
        androidx.compose.ui.semantics.SemanticsConfiguration c = n.getConfig();
        if (c.contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick()) && String.valueOf(c.getOrElseNullable(
                androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getContentDescription(), () -> null)).equals("[" + label + "]")) {
            c.get(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
            return true;
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : n.getChildren()) if (clickDescribed(child, label)) return true;
        return false;
    }
}
