/*
 * Drives the favourites and collection page under Robolectric. Each test starts the app, seeds
 * data through StickerManager or CollectionManager, and opens CollectionDetailActivity from the
 * intent its start method records. It then waits with settle and inspects Compose semantics nodes
 * gathered by walking the decor view. Nodes are matched by exact merged text or by having an
 * onClick action, and clicks invoke that action directly instead of sending touches. The opened
 * page sits in a static field so settle can save screenshots of it and the After hook can finish
 * it.
 */
package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import app.collection.data.CollectionManager;
import app.collection.data.StickerCollection;
import app.collection.data.StickerItem;
import app.collection.data.StickerManager;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.favorite.CollectionDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourites and collections: the collection page (CollectionDetailActivity, FavoritesPageKt) and its sheets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFavoritesJobsTest {
    /**
     * Assigned in openCollection and read by settle. It is cleared after each test so the next
     * test never captures a finished activity.
     */
    private static CollectionDetailActivity pageActivity;

    @Test
    public void favouriteShowsOnTheFavouritesPageAndIsRemovedFromItsSheet() throws Exception {
        ActivityController<MainActivity> home = startApp();
        // The heart of a sticker's detail screen: StickerManager.createCollection(null, 1, item).
        StickerCollection favorites = StickerManager.Companion.getInstance()
                .createCollection(null, 1, new StickerItem("st_fav1", 0, "https://example.invalid/st_fav1.webp"));
        assertNotNull(favorites);

        View page = openCollection(home, favorites.getName());
        // Polls up to 20 settles, each about 1.2 s of idle clock (6 × 200 ms), until the count
        // label shows. The assertion below fails if it never appears.
        for (int i = 0; i < 20 && node(page, "1 stickers") == null; i++) settle("mine-collection-" + favorites.getName()); // read on Dispatchers.IO
        assertNotNull("the favourite is on the page", node(page, "1 stickers"));

        // Index 0 relies on drawing order putting the first sticker cell ahead of every other
        // clickable on the page.
        click(clickables(page).get(0)); // the sticker's cell
        settle("mine-fav-sheet");
        assertNotNull("its preview/edit sheet opened", node(page, "Stickers"));
        List<SemanticsNode> actions = clickables(page);
        // Takes the clickable right after the "Text" button. If "Text" were absent, indexOf gives
        // -1 and this would pick index 0 instead.
        click(actions.get(indexOf(actions, node(page, "Text")) + 1)); // the bookmark toggle beside the sheet's button
        settle("mine-fav-removed");
        for (int i = 0; i < 20 && node(page, "No Stickers in Favorites favorites yet") == null; i++) settle("mine-fav-removed"); // read again on Dispatchers.IO

        // Checks the removal reached the manager, not only the rendered page.
        assertFalse(StickerManager.Companion.getInstance().hasSticker("st_fav1"));
        assertNotNull("the page is empty again", node(page, "No Stickers in Favorites favorites yet"));
    }

    @Test
    public void collectionDetailOpensACollection() throws Exception {
        ActivityController<MainActivity> home = startApp();
        CollectionManager.INSTANCE.createCollectionEntry("Cats", false, false, 2, "");
        for (String id : new String[] {"cat1", "cat2", "cat3"}) {
            CollectionManager.INSTANCE.addStickerToCollections(new StickerItem(id, 0, ""), false, Arrays.asList("Cats"));
        }

        View page = openCollection(home, "Cats");

        for (int i = 0; i < 20 && node(page, "3 stickers") == null; i++) settle("mine-collection-Cats"); // read on Dispatchers.IO
        assertNotNull(node(page, "3 stickers"));
        // The count label must itself be clickable to be found in this list. Its index equals the
        // number of clickables drawn before it, so 3 means one cell precedes it per sticker.
        assertEquals("a cell per sticker", 3, indexOf(clickables(page), node(page, "3 stickers")));
    }

    /** The app from its start; frames run as the clock moves (the page's progress spinners animate forever). */
    private static ActivityController<MainActivity> startApp() throws Exception {
        Screens.useServer();
        // With the choreographer paused and a fixed 16 ms frame delay, frames advance only as
        // Screens.idle moves the clock. This keeps the endlessly animating spinners from running
        // on their own.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Screens.startHome();
    }

    @After
    public void closePage() {
        // Covers tests that fail before openCollection assigns the field.
        if (pageActivity != null) pageActivity.finish();
        pageActivity = null;
    }

    /** Opens the collection page as the app's collection notification does (CollectionDetailActivity.start). */
    private static View openCollection(ActivityController<MainActivity> home, String name) throws Exception {
        Screens.resetComposeFrames();
        CollectionDetailActivity.Companion.start(home.get(), name, "CongratPush");
        // start only records the intent on the shadow. The page is built from that recorded intent
        // so the name and "CongratPush" extras reach it, and the component check stops a wrong
        // activity from being built.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CollectionDetailActivity.class.getName(), next.getComponent().getClassName());
        pageActivity = Robolectric.buildActivity(CollectionDetailActivity.class, next).setup().get();
        settle("mine-collection-" + name);
        return pageActivity.getWindow().getDecorView();
    }

    /** Lets the page load and draw a frame (saved as target/shots/NAME.png). */
    private static void settle(String shot) throws Exception {
        // Each of six rounds advances the clock 200 ms, then sleeps 50 ms of real time so
        // Dispatchers.IO work can finish, then saves under the same shot name.
        for (int i = 0; i < 6; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(50);
            Screens.save(pageActivity, shot);
        }
    }

    /** Clickable Compose nodes on screen (merged tree, drawing order). */
    private static List<SemanticsNode> clickables(View root) {
        List<SemanticsNode> out = new ArrayList<>();
        for (SemanticsNode n : onScreen(root)) {
            if (n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) out.add(n);
        }
        return out;
    }

    /** The on-screen node whose merged text is text, or null. */
    private static SemanticsNode node(View root, String text) {
        for (SemanticsNode n : onScreen(root)) {
            Object t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            // The text property is a list, so a node with the single text "3 stickers" prints as
            // "[3 stickers]". A node merging two texts prints "[A, B]" and does not match, and one
            // without text prints "null".
            if (String.valueOf(t).equals("[" + text + "]")) return n;
        }
        return null;
    }

    private static int indexOf(List<SemanticsNode> nodes, SemanticsNode n) {
        // Matching on semantics ids lets a node from one traversal be found in a list built by
        // another. A null node returns -1.
        for (int i = 0; i < nodes.size(); i++) if (n != null && nodes.get(i).getId() == n.getId()) return i;
        return -1;
    }

    private static void click(SemanticsNode n) {
        // Runs the handler synchronously on the test thread. Callers pass only nodes that carry
        // onClick.
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    private static List<SemanticsNode> onScreen(View root) {
        List<SemanticsNode> out = new ArrayList<>();
        // Compose hosts implement RootForTest. Other ViewGroups are searched child by child, so
        // every Compose root under the decor view contributes nodes.
        if (root instanceof RootForTest) {
            collect(((RootForTest) root).getSemanticsOwner().getRootSemanticsNode(), root.getHeight(), out);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(onScreen(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static void collect(SemanticsNode n, int height, List<SemanticsNode> out) {
        // A node counts as on screen when its vertical bounds overlap 0 to the root's height.
        // Horizontal position is ignored, and children are still visited when their parent is off
        // screen.
        if (n.getBoundsInRoot().getTop() < height && n.getBoundsInRoot().getBottom() > 0) out.add(n);
        for (SemanticsNode child : n.getChildren()) collect(child, height, out);
    }
}
