package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;

import app.sticker2.LocalStickerHelper;
import app.sticker2.PackHelper;

import com.bratelio.sticker.moudle.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The Mine tab: my packs and my stickers (Room tables mine_local_pack / mine_local_sticker). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobsTest {

    /** Runs work off the main thread, as the app does for its Room and provider calls. */
    private static void inBackground(Runnable work) throws InterruptedException {
        Thread t = new Thread(work);
        t.start();
        t.join();
    }

    private static View openMineTab(ActivityController<MainActivity> home) throws Exception {
        View root = home.get().getWindow().getDecorView();
        root.findViewWithTag("mine").performClick();
        Screens.idle(Duration.ofSeconds(3));
        Thread.sleep(300);
        Screens.idle(Duration.ofSeconds(1));
        return root;
    }

    @Test
    public void mineTabListsThePackIMade() throws Exception {
        Screens.useServer();
        Screens.callProviderAsApp();
        // What the pack maker does for a new pack: its files, the provider's pack and a row in mine_local_pack.
        inBackground(() -> PackHelper.createLocalPack("My Trip Pack", "me", false));

        ActivityController<MainActivity> home = Screens.startHome();
        View root = openMineTab(home);

        assertEquals("Packs tab of Mine", "Packs", String.valueOf(mineTabs(home).getTabAt(0).getText()));
        Screens.await(() -> Screens.findText(root, "My Trip Pack") != null); // listed from Dispatchers.IO
        assertNotNull("the made pack is listed", Screens.findText(root, "My Trip Pack"));
        Screens.save(home.get(), "mine-packs");
    }

    @Test
    public void stickersPageListsTheStickerIMadeAndOpensIt() throws Exception {
        Screens.useServer();
        Screens.callProviderAsApp();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("sticker_mine1.webp", 0)) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        // What an editor does when it saves a sticker: the file, then its row in mine_local_sticker.
        inBackground(() -> LocalStickerHelper.recordSticker("sticker_mine1.webp", "editor", "", "", ""));
        ActivityController<MainActivity> home = Screens.startHome();
        View root = openMineTab(home);

        Screens.tap(mineTabs(home).getTabAt(1).view);
        Screens.idle(Duration.ofSeconds(2));
        Thread.sleep(300);
        Screens.idle(Duration.ofSeconds(1));
        Screens.await(() -> findStickerList(root) != null); // listed from Dispatchers.IO
        RecyclerView list = findStickerList(root);
        assertNotNull("the stickers page lists my sticker", list);
        Screens.save(home.get(), "mine-stickers");
        Screens.tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent detail = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertNotNull("tapping my sticker opens its detail", detail);
        assertEquals("sticker_mine1", detail.getStringExtra("sticker"));
    }

    /** The Mine tab's Packs / Stickers tab row. */
    private static TabLayout mineTabs(ActivityController<MainActivity> home) {
        return home.get().findViewById(R.id.nav_Mine).findViewById(R.id.tab_layout_x07f1);
    }

    /** The shown sticker grid of the Stickers page (3 columns) holding at least one sticker. */
    private static RecyclerView findStickerList(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) return null;
        if (v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof StaggeredGridLayoutManager
                && ((RecyclerView) v).getChildCount() > 1) { // the sticker and the footer
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findStickerList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
