package com.bratelio.sticker;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DownloadTipsDialog;
import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.stickers.detail.StickerOperationBarView;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NoFill;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import feed.items.FeedItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import sticker.list.StickerItemViewHolder;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Defects found on reachable screens, each driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DefectsJobsTest {

    @After
    public void tearDown() {
        Screens.restoreRemote();
        NoFill.fillWithPlaceholder(null);
    }

    /** The Pack tab's first-visit guide (remote pl_guide_times) spotlights the first pack row; a tap on it opens that pack. */
    @Test
    public void packListGuideSpotlightsTheFirstPack() throws Exception {
        Screens.remote("pl_guide_times", "1");
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        home.get().findViewById(android.R.id.content).findViewWithTag("pack").performClick();
        ViewGroup decor = (ViewGroup) home.get().getWindow().getDecorView();
        Screens.await(() -> decor.findViewById(R.id.arrow) != null);
        assertNotNull("no pack list guide", decor.findViewById(R.id.arrow));
        decor.getChildAt(decor.getChildCount() - 2).performClick(); // the guide's click view, under its spotlight layer
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertEquals(PackDetail2Activity.class.getName(), open.getComponent().getClassName());
    }

    /**
     * Sticker detail: a tap on its sdb1 banner unlocks the watermark (StickerDetailPtrImpl.onAdClicked), so Download asks
     * first through DownloadTipsDialog; its "still" button goes on with the download, "thanks" closes it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadTipsStillButtonGoesOnWithTheDownload() throws Exception {
        JSONObject pos = new JSONObject(FirebaseRemoteConfig.getInstance().getString("ad_pos_conf"));
        Screens.remote("ad_pos_conf", pos.put("sdb1", new JSONArray().put(new JSONObject().put("id", "A:B_SB:unit-sdb1"))).toString());
        NoFill.fillWithPlaceholder(1_000L);
        Screens.useServer();
        ActivityController<StickerDetailStyle1Activity> detail = Robolectric.buildActivity(StickerDetailStyle1Activity.class, openLink("/s/s1")).setup();
        View decor = detail.get().getWindow().getDecorView();
        Screens.await(() -> Screens.firstView(decor, AdView.class) != null && Screens.firstView(decor, AdView.class).getChildCount() > 0);
        Screens.firstView(decor, AdView.class).getChildAt(0).performClick(); // a tap on the banner
        Screens.await(() -> decor.findViewById(R.id.operation_bar_x05c6) instanceof StickerOperationBarView bar && bar.getOnDownloadTap() != null); // the header's bar is wired
        Screens.tap(decor.findViewById(R.id.operation_bar_x05c6).findViewById(R.id.gridBadge)); // Download, a finger's tap
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof DownloadTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue("no download tips", tips instanceof DownloadTipsDialog && tips.isShowing());
        Screens.save(detail.get(), tips, "download-tips");
        Screens.tap(tips.findViewById(R.id.still_btn));
        Screens.idle(Duration.ofSeconds(1));
        Dialog download = ShadowDialog.getLatestDialog(); // the download's progress dialog
        assertTrue("the download did not go on", download != tips && download.isShowing());
        Screens.tap(tips.findViewById(R.id.thanks));
        Screens.idle(Duration.ofMillis(100)); // a tap's click runs on the main looper
        assertFalse(tips.isShowing());
        detail.pause().stop().destroy();
    }

    /** Sticker detail scrolled to its end: rows of the related stickers the server answers for s1 (those sharing a tag). */
    @Test
    public void stickerDetailShowsRelatedStickers() throws Exception {
        Screens.useServer();
        ActivityController<StickerDetailStyle1Activity> detail = Robolectric.buildActivity(StickerDetailStyle1Activity.class, openLink("/s/s1")).setup();
        RecyclerView list = detail.get().findViewById(R.id.recycler_view_x021f);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) list.getAdapter();
        Screens.await(() -> !adapter.getItems().isEmpty());
        list.scrollToPosition(adapter.getItemCount() - 1);
        Screens.idle(Duration.ofSeconds(1));
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            if (row instanceof StickerItemViewHolder) shown.add(((OnlineSticker) ((FeedItem) adapter.getItems().get(row.getBindingAdapterPosition() - 1)).getData()).getId());
        }
        assertEquals(Set.of("s2", "s3", "s7", "s10"), shown);
        detail.pause().stop().destroy();
    }

    /** The screen a fresh home opens for one of the app's links (the "deep_link" extra, as ContentOpener hands it). */
    private static Intent openLink(String path) throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        home.pause().newIntent(new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + path))).resume();
        return Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
    }

}
