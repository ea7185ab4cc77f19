/*
 * Exercises the home screen's user journeys under Robolectric with native graphics: the bottom
 * tabs, header search with suggestions and history, tag pages, the GIF tab, collections, settings
 * and feedback, tester sign-in, the message list, reporting, blocking collections, the header's
 * rotating words, remotely named pack tabs and the way back from pack editing. Tests set remote
 * values with Screens.remote, usually call Screens.useServer, start the home with
 * Screens.startHome and follow each started intent with open, which checks its class and builds
 * it. Assertions read fragments, adapters and view trees through recursive helpers and poll with
 * await until background loads settle. The after-hook closes the home and restores remote config.
 */
package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.base.LoginDialog;
import app.collection.data.CollectionManager;
import app.collection.data.StickerItem;
import app.collection.data.StickerManager;
import app.push2.UserMessageHelper;
import app.search.TenorSearchFragment;
import app.search.TenorTrendingFragment;
import app.search4.SearchStickerFragment;
import app.storage.PreferenceStore;
import app.sticker.item.OnlineBookmarkItem;

import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.moudle.feedback.FeedbackEditActivity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.acticity.SettingsActivity;
import com.bratelio.sticker.moudle.main.style.bookmark.StyleBookmarkDetailActivity;
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean;
import com.bratelio.sticker.moudle.message.list.NotificationListActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.moudle.search.SearchActivity;
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerNewActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.TenorSearchResult;
import com.bratelio.sticker.pojo.TenorTrendingResult;
import com.calrolin.uc.UserCenter;

import feed.items.FeedItem;
import tenor.BookmarkApi;
import tenor.SearchApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The home screen's jobs: tabs, search, GIF search, collection, settings and messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * Runs after each test, failing ones too, so neither an open home nor remote values carry into
     * the next test.
     */
    @After
    public void restoreConfig() {
        Screens.closeHome();  // within the test's own looper: a home left open can't be closed from the next test
        Screens.restoreRemote();
    }

    @Test
    public void eachBottomTabOpensItsPage() throws Exception {
        // Six navigations in a known order plus one hover entry, so every tab tag tapped below is
        // in the bottom bar.
        Screens.remote("main_content_conf", "{\"navigations\":[{\"name\":\"tenor\"},{\"name\":\"pack\"},{\"name\":\"sticker\"},"
                + "{\"name\":\"collection\"},{\"name\":\"mine\"},{\"name\":\"maker\"}],\"hovers\":[{\"name\":\"Meme\"}]}");
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        // A LinkedHashMap keeps the tap order; each tag maps to the container id its fragment is
        // placed in.
        Map<String, Integer> tabs = new LinkedHashMap<>();
        tabs.put("tenor", R.id.nav_Default);
        tabs.put("pack", R.id.nav_Pack);
        tabs.put("sticker", R.id.nav_Sticker);
        tabs.put("collection", R.id.nav_Collection);
        tabs.put("mine", R.id.nav_Mine);
        tabs.put("maker", R.id.nav_Tool);
        View nav = home.get().findViewById(R.id.nav_container);
        Map<String, Integer> openColour = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> tab : tabs.entrySet()) {
            Screens.tap(nav.findViewWithTag(tab.getKey()));
            Screens.idle(Duration.ofSeconds(1));
            Fragment shown = home.get().getSupportFragmentManager().findFragmentById(tab.getValue());
            // A tab counts as open only when the fragment in its container is found, visible and
            // resumed.
            assertTrue(tab.getKey(), shown != null && shown.isVisible() && shown.isResumed());
            assertEquals(View.VISIBLE, home.get().findViewById(R.id.pager_view).getVisibility());
            // The maker tab's colour is not recorded: it is tapped last and stays open, leaving no
            // closed state to compare against. So five colours are kept, each read while its own
            // tab was selected.
            if (!tab.getKey().equals("maker")) openColour.put(tab.getKey(), iconColour(nav.findViewWithTag(tab.getKey())));
            Screens.save(home.get(), "home_" + tab.getKey());
        }
        // The maker tab is open now: every other tab's icon looks otherwise than while its own page was open.
        for (Map.Entry<String, Integer> tab : openColour.entrySet()) {
            // Each of those five icons, read again now that they are closed, must differ from its
            // open colour.
            assertNotEquals(tab.getKey() + "'s icon looks the same open and closed", (int) tab.getValue(),
                    iconColour(nav.findViewWithTag(tab.getKey())));
        }
    }

    /** The colour of a bottom-bar item's icon as it shows now: the shape under its word that its selector picks for the item's state. */
    private static int iconColour(View item) {
        // getCurrent gives the drawable the icon's state selector picks now; the casts need it to
        // be a LayerDrawable whose first layer is a GradientDrawable, and any other shape throws
        // ClassCastException.
        Drawable shown = ((ImageView) item.findViewById(R.id.iv_icon)).getDrawable().getCurrent();
        return ((GradientDrawable) ((LayerDrawable) shown).getDrawable(0)).getColor().getDefaultColor();
    }

    @Test
    public void searchFromTheHomeHeaderShowsServerResultsSuggestionsAndHistory() throws Exception {
        // Remote takes key and value pairs; SEARCH_SHOWN as feature_switch turns search on, so the
        // home header has a search card to tap.
        Screens.remote("main_search_suggest_style", "style_latest_view",  // the header shows the (empty) history: a tap opens the suggestions
                "feature_switch", SEARCH_SHOWN);
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        tapSearchCard(home.get());
        ActivityController<SearchActivity> search = open(home.get(), SearchActivity.class);
        View root = search.get().getWindow().getDecorView();
        await(() -> texts(root).contains("meme"));  // the server's popular tags as suggestions
        Screens.save(search.get(), "search_suggestions");

        // Setting the text and then firing IME_ACTION_SEARCH runs the search the way the
        // keyboard's search key would.
        EditText input = search.get().findViewById(R.id.input_field_x06f8);
        input.setText("cat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> {  // the cat stickers (next to the caption templates filled with the word), no others
            // Looked up again on each poll because the result fragment and its list appear
            // asynchronously; every item is read as an app.sticker.list2.StickerItem.
            List<Object> items = listed(find(search.get().getSupportFragmentManager(), SearchStickerFragment.class));
            Set<String> ids = new HashSet<>();
            if (items != null) for (Object item : items) ids.add(((app.sticker.list2.StickerItem) item).getOnlineSticker().getId());
            return ids.containsAll(Set.of("s1", "s2", "s3")) && !ids.contains("s7");
        });
        await(() -> SearchApi.loadHistory().contains("cat"));  // recorded on Dispatchers.IO, beside the search
        // The newest word comes first, so "cat" is at index 0.
        assertEquals("cat", SearchApi.loadHistory().get(0));
        Screens.save(search.get(), "search_results");

        search.get().onBackPressed();  // back to the suggestions, the word now in the history
        await(() -> texts(search.get().findViewById(R.id.history_container)).contains("cat"));
        Screens.save(search.get(), "search_history");
        search.pause().stop().destroy();
    }

    @Test
    public void tagFromTheSearchSuggestionsListsItsStickers() throws Exception {
        // Turns on the search page's tag frame, which the test reads below.
        Screens.remote("search_tag_enable", "true");
        Screens.remote("main_search_suggest_style", "style_latest_view",  // the header shows the (empty) history: a tap opens the suggestions
                "feature_switch", SEARCH_SHOWN);
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        tapSearchCard(home.get());
        ActivityController<SearchActivity> search = open(home.get(), SearchActivity.class);
        View tags = search.get().findViewById(R.id.tag_frame);
        await(() -> texts(tags).contains("cat"));  // the server's recommended tags
        Screens.save(search.get(), "search_tags");
        Screens.tap(Screens.findText(tags, "cat"));  // the tag's card, under its name
        Screens.idle(Duration.ofMillis(100));
        // The tag card's tap started the tag page from the search activity, and open takes that
        // intent.
        ActivityController<TagStickerNewActivity> page = open(search.get(), TagStickerNewActivity.class);
        // The whole set is compared, so a missing sticker or an extra one fails.
        await(() -> Set.of("s1", "s2", "s3").equals(pagedStickerIds(page.get().getWindow().getDecorView())));
        Screens.save(page.get(), "tag_stickers");
        page.pause().stop().destroy();
        search.pause().stop().destroy();
    }

    /** The ids of the stickers a paged list under root holds. */
    static Set<String> pagedStickerIds(View root) {
        Set<String> ids = new HashSet<>();
        // Only a RecyclerView with a ConcatAdapter is read; each PagingDataAdapter inside adds the
        // ids of its snapshot's loaded items, read as OnlineSticker, and the other adapters
        // (headers, footers) add nothing.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof ConcatAdapter) {
            for (Object a : ((ConcatAdapter) ((RecyclerView) root).getAdapter()).getAdapters()) {
                if (a instanceof PagingDataAdapter) {
                    for (Object item : ((PagingDataAdapter<?, ?>) a).snapshot().getItems()) ids.add(((OnlineSticker) item).getId());
                }
            }
        }
        // Every child is searched whatever root was, so lists at any depth add their ids; a view
        // that is not a ViewGroup ends the recursion.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ids.addAll(pagedStickerIds(((ViewGroup) root).getChildAt(i)));
        }
        return ids;
    }

    @Test
    public void gifTabShowsTrendingAndSearchesTheGifApi() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        Screens.tap(home.get().findViewById(R.id.nav_container).findViewWithTag("tenor"));
        Screens.idle(Duration.ofSeconds(1));
        Fragment tab = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_Default);
        // Compared as an ordered list: the trending GIFs must appear as g3, g1, g4, g2, g5, in the
        // order the page lists them.
        await(() -> List.of("g3", "g1", "g4", "g2", "g5").equals(gifIds(find(tab.getChildFragmentManager(), TenorTrendingFragment.class))));
        Screens.save(home.get(), "gif_trending");

        EditText input = tab.getView().findViewById(R.id.input_x026d);
        // The field takes focus before the text is set and the search action fired.
        input.requestFocus();
        input.setText("cat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "cat" must list exactly g1 then g5, in that order.
        await(() -> List.of("g1", "g5").equals(gifIds(find(tab.getChildFragmentManager(), TenorSearchFragment.class))));
        Screens.save(home.get(), "gif_results");
    }

    /** The ids of the GIFs page lists, most shared first. */
    private static List<String> gifIds(Fragment page) {
        List<String> ids = new ArrayList<>();
        List<Object> items = listed(page);
        if (items != null) {
            for (Object item : items) {
                Object gif = ((FeedItem) item).getData();
                // Anything that is not a trending result is read as a search result.
                ids.add(gif instanceof TenorTrendingResult ? ((TenorTrendingResult) gif).getId() : ((TenorSearchResult) gif).getId());
            }
        }
        return ids;
    }

    @Test
    public void stickersAddedToANewCollectionAreStoredAndListedInTheCollectionTab() throws Exception {
        // Only the sticker and collection tabs, so the Collection tab tag exists for the check at
        // the end.
        Screens.remote("main_content_conf", "{\"navigations\":[{\"name\":\"sticker\"},{\"name\":\"collection\"}],"
                + "\"hovers\":[{\"name\":\"Meme\"}]}");
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        // The sticker detail's "save to": a new collection for the first sticker, then the list of collections.
        saveTo(home.get(), "s1");
        // With no collection yet, saving the first sticker shows the create dialog, found by its
        // tag.
        View create = home.get().getSupportFragmentManager().findFragmentByTag("dialog_bookmark_create").getView();
        ((EditText) create.findViewById(R.id.new_edt)).setText("Lazy cats");
        Screens.tap(create.findViewById(R.id.done_btn));
        Screens.idle(Duration.ofSeconds(1));
        // Four more stickers go into the same collection: with s1 that makes the five asserted
        // below.
        for (String id : List.of("s2", "s3", "s7", "s8")) {
            saveTo(home.get(), id);
            View select = home.get().getSupportFragmentManager().findFragmentByTag("dialog_bookmark_select").getView();
            await(() -> texts(select).contains("Lazy cats"));  // the collections, listed
            Screens.tap(Screens.findText(select, "Lazy cats"));
            Screens.tap(select.findViewById(R.id.complete));
            Screens.idle(Duration.ofSeconds(1));
        }
        // The last toast shown must be the success text.
        assertEquals(home.get().getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals(5, CollectionManager.INSTANCE.getStickersInCollection("Lazy cats").size());

        // Shared online (the collection allows search), it shows in the Collection tab with its five stickers.
        home.get().findViewById(R.id.nav_container).findViewWithTag("collection").performClick();
        // One idle second lets the Collection tab's fragment attach before it is looked up.
        Screens.idle(Duration.ofSeconds(1));
        Fragment tab = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_Collection);
        // Polls until the tab's list has an OnlineBookmarkItem named "Lazy cats", the collection
        // as listed online.
        await(() -> listed(tab) != null && listed(tab).stream().anyMatch(item -> item instanceof OnlineBookmarkItem
                && ((OnlineBookmarkItem) item).getData().getName().equals("Lazy cats")));
        Screens.save(home.get(), "collection-tab");
        Screens.idle(Duration.ofMillis(100));  // the layout pass the drawing asked for, before the next test closes this home
    }

    @Test
    public void settingsFromTheMineTabSendsFeedback() throws Exception {
        // No server here: settings and feedback are local screens.
        ActivityController<MainActivity> home = Screens.startHome();
        home.get().findViewById(R.id.nav_container).findViewWithTag("mine").performClick();
        Screens.idle(Duration.ofSeconds(1));
        // The settings entry is found by the drawable it shows, searched over the whole window.
        withImage(home.get().getWindow().getDecorView(), R.drawable.settings_svg).performClick();
        ActivityController<SettingsActivity> settings = open(home.get(), SettingsActivity.class);
        Screens.save(settings.get(), "settings");
        Screens.tap(settings.get().findViewById(R.id.privacyItem));  // "Feedback"
        Screens.idle(Duration.ofSeconds(1));
        ActivityController<FeedbackEditActivity> feedback = open(settings.get(), FeedbackEditActivity.class);
        ((EditText) feedback.get().findViewById(R.id.et_title)).setText("More cat stickers please");
        Screens.save(feedback.get(), "feedback");
        Screens.tap(feedback.get().findViewById(R.id.tv_right));
        Screens.idle(Duration.ofSeconds(1));

        // The send button must start an ACTION_SENDTO intent whose text begins with the typed
        // title, and then finish the feedback page.
        Intent mail = shadowOf(feedback.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More cat stickers please"));
        assertTrue(feedback.get().isFinishing());
        settings.pause().stop().destroy();
    }

    /** With tester login on (remote config), the tester account set in the app's settings signs in by name and password from Settings' login sheet. */
    @Test
    public void testerSignsInWithTheAccountFromSettings() throws Exception {
        // Turns on tester login before the home starts.
        Screens.remote("tester_login", "true");
        ActivityController<MainActivity> home = Screens.startHome();
        // The tester account is stored after the home starts and before the login sheet reads it.
        PreferenceStore.getInstance().put("tester_name", "qa");
        PreferenceStore.getInstance().put("tester_password", "qa-pass-1");
        home.get().findViewById(R.id.nav_container).findViewWithTag("mine").performClick();
        Screens.idle(Duration.ofSeconds(1));
        withImage(home.get().getWindow().getDecorView(), R.drawable.settings_svg).performClick();
        ActivityController<SettingsActivity> settings = open(home.get(), SettingsActivity.class);
        // Not signed in before the sheet, so the sign-in afterwards is the sheet's doing.
        assertFalse(UserCenter.getInstance().isLoggedIn());
        settings.get().findViewById(R.id.avatarView).performClick();
        Screens.idle(Duration.ofSeconds(1));
        View sheet = ((LoginDialog) settings.get().getSupportFragmentManager().findFragmentByTag("user_login")).requireView();
        // The name sign-in entry is either of two buttons; whichever is visible gets clicked.
        sheet.findViewById(sheet.findViewById(R.id.name_btn).getVisibility() == View.VISIBLE ? R.id.name_btn : R.id.name_btn2).performClick();
        ((TextView) sheet.findViewById(R.id.user_name_input)).setText("qa");
        ((TextView) sheet.findViewById(R.id.password_input)).setText("qa-pass-1");
        sheet.findViewById(R.id.name_sign_in_btn).performClick();
        Screens.idle(Duration.ofSeconds(1));
        // One idle second after the sign-in button, the user center must report a signed-in user.
        assertTrue("the tester is not signed in", UserCenter.getInstance().isLoggedIn());
        settings.pause().stop().destroy();
    }

    @Test
    public void notificationsListShowsTheKeptMessages() throws Exception {
        // A message stamped with the current time, saved before the home starts.
        UserMsgPushBean message = new UserMsgPushBean();
        message.setId("m1");
        message.setPushTitle("Your pack got 10 downloads");
        message.setPushTime(System.currentTimeMillis());
        UserMessageHelper.Store.saveMessage(message);  // as the push handler keeps it
        ActivityController<MainActivity> home = Screens.startHome();
        home.get().findViewById(R.id.nav_container).findViewWithTag("mine").performClick();
        Screens.idle(Duration.ofSeconds(1));
        // A message newer than the last look at the list: the bell shows its unread dot.
        withImage(home.get().getWindow().getDecorView(), R.drawable.drawable_x02b1).performClick();
        // The bell's click started the message list, which open checks and builds.
        ActivityController<NotificationListActivity> list = open(home.get(), NotificationListActivity.class);
        // Waits for the saved title among the list's shown texts.
        await(() -> texts(list.get().findViewById(R.id.recycler_view)).contains("Your pack got 10 downloads"));
        Screens.save(list.get(), "notifications");
        list.pause().stop().destroy();
    }

    @Test
    public void reportedStickerReachesTheServer() throws Exception {
        Screens.useServer();
        Screens.startHome();
        // An OnlineSticker with only its id is enough to build the sticker report intent.
        OnlineSticker sticker = new OnlineSticker();
        sticker.setId("s10");
        Intent report = ReportPageActivity.Factory.createStickerIntent(RuntimeEnvironment.getApplication(), sticker);
        ActivityController<ReportPageActivity> page = Robolectric.buildActivity(ReportPageActivity.class, report).setup();
        ViewGroup sections = page.get().findViewById(R.id.section_container);
        Screens.idle(Duration.ofSeconds(1));
        // Picks the first report reason before submitting.
        Screens.tap(sections.getChildAt(0));
        Screens.idle(Duration.ofMillis(200));
        Screens.save(page.get(), "report");
        Screens.tap(page.get().findViewById(R.id.submit_button));
        // Polls the server's records for a request whose path holds s10 and whose body mentions
        // report.
        await(() -> server.StickerServer.instance().records().stream().anyMatch(r -> r.get("path").getAsString().contains("s10")
                && r.get("body").toString().contains("report")));
        page.pause().stop().destroy();
    }

    /** Two collections blocked from their pages' menus (a /b/ link opens each) are both kept as reported ids, which the collection list leaves out. */
    @Test
    public void blockedCollectionsAreAllKeptAsReported() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        for (String id : new String[]{"b1", "b2"}) {
            home.pause().newIntent(new Intent(home.get(), MainActivity.class)
                    .putExtra("deep_link", android.net.Uri.parse("https://" + home.get().getPackageName() + "/b/" + id))).resume();
            ActivityController<StyleBookmarkDetailActivity> page = Robolectric.buildActivity(StyleBookmarkDetailActivity.class,
                    Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup();
            Screens.idle(Duration.ofSeconds(1));
            Screens.resetComposeFrames();
            Screens.tap(page.get().findViewById(R.id.more_btn));
            Screens.idle(Duration.ofSeconds(1));
            // The page's more button shows its menu under the "sticker_menu" tag.
            Fragment menu = page.get().getSupportFragmentManager().findFragmentByTag("sticker_menu");
            assertTrue(Screens.clickCompose(menu.getView(), "Block"));
            Screens.idle(Duration.ofMillis(500));
            // Blocking finishes the collection page.
            assertTrue(page.get().isFinishing());
            page.pause().stop().destroy();
        }
        // Both ids must be kept under the REPORT source, so the second block adds to the first
        // rather than replacing it.
        await(() -> BookmarkApi.INSTANCE.getCollectionIds(BookmarkApi.CollectionSource.REPORT).containsAll(List.of("b1", "b2")));
    }

    @Test
    public void searchHeaderRotatesTheServersTopWordsAndSearchesTheShownOne() throws Exception {
        Screens.remote("feature_switch", SEARCH_SHOWN);
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        android.widget.ViewFlipper words = home.get().findViewById(R.id.vf_search_words);
        await(() -> words.getChildCount() > 1);  // the server's search suggestions, one per flipper page
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) {
            shown.add(((TextView) words.getChildAt(i).findViewById(R.id.tv_flipper_item)).getText().toString());
        }
        tapSearchCard(home.get());
        Intent search = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The searched word is the one shown at the tap, looked up by the flipper's displayed
        // index among the words collected above.
        assertEquals(shown.get(words.getDisplayedChild()), search.getStringExtra("searchWord"));
        assertEquals("topword", search.getStringExtra("from"));
    }

    @Test
    public void remoteMainTabConfigNamesThePackTabs() throws Exception {
        // Two pack tabs, whose titles must appear in the Pack tab in this order.
        Screens.remote("main_tab_config", "{\"packs\":[{\"title\":\"Cats\",\"key\":\"cats\",\"url\":\"/r/p/tabs/news\"},"
                + "{\"title\":\"Most shared\",\"key\":\"top_share\",\"url\":\"/r/p/tabs/top/shares\",\"hotStyle\":2}]}");
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        Screens.tap(home.get().findViewById(R.id.nav_container).findViewWithTag("pack"));
        Screens.idle(Duration.ofSeconds(1));
        Fragment tab = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_Pack);
        // The first TabLayout under the Pack fragment's view holds the configured tabs.
        com.google.android.material.tabs.TabLayout tabs = Screens.firstView(tab.getView(), com.google.android.material.tabs.TabLayout.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("Cats", "Most shared"), titles);
    }

    @Test
    public void packEditBackReturnsHomeToTheStickerTab() throws Exception {
        // Sticker, pack and mine tabs; the Pack tab is opened, then the pack edit page on top of
        // the home.
        Screens.remote("main_content_conf", "{\"navigations\":[{\"name\":\"sticker\"},{\"name\":\"pack\"},{\"name\":\"mine\"}],"
                + "\"hovers\":[{\"name\":\"Meme\"}]}");
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        Screens.tap(home.get().findViewById(R.id.nav_container).findViewWithTag("pack"));
        Screens.idle(Duration.ofSeconds(1));
        ActivityController<com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity> edit = Robolectric.buildActivity(
                com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity.class,
                com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity.createIntent(home.get(), "Mine", null)).setup();
        Fragment stickers = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_Sticker);
        // The sticker tab is not visible before the tap, so its being shown later comes from the
        // add cell.
        assertTrue(stickers == null || !stickers.isVisible());
        RecyclerView grid = edit.get().findViewById(R.id.sticker_grid);
        await(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();  // no sticker of mine yet: the add cell goes back to the stickers
        // Polls until the home's sticker tab fragment is present and visible.
        await(() -> {
            Fragment shown = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_Sticker);
            return shown != null && shown.isVisible();
        });
        // Going back to the stickers also finishes the edit page.
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
    }

    /** Remote config's feature switches (their defaults) with the search header turned on. */
    static final String SEARCH_SHOWN = "{\"wa_pack\":false,\"wa_sticker\":false,\"show\":false,\"group\":false,"
            + "\"search\":true,\"pop_banner\":false,\"wa_load_flag\":1}";

    /** Taps the home header's search card, which the shown tab (sticker or pack list) has when search is on. */
    static void tapSearchCard(MainActivity home) {
        View card = home.findViewById(R.id.search_card);
        // The card must be shown and laid out with a height above zero, or a tap would hit
        // nothing.
        assertTrue("no search card shown", card.isShown() && card.getHeight() > 0);
        Screens.tap(card);
        Screens.idle(Duration.ofMillis(100));
    }

    /** The started activity that from opened, checked to be of type, set up. */
    static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from, Class<T> type) {
        // Each call takes the oldest started intent not yet taken, so calls follow the order the
        // activities were started; the class must be type's.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The shown ImageView under root drawing the drawable resource res. */
    private static View withImage(View root, int res) {
        // A match is a shown ImageView whose drawable Robolectric records as created from res.
        if (root instanceof android.widget.ImageView && root.isShown() && ((android.widget.ImageView) root).getDrawable() != null
                && shadowOf(((android.widget.ImageView) root).getDrawable()).getCreatedFromResId() == res) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first: the first match is returned, and null when no view under root
                // matches.
                View hit = withImage(((ViewGroup) root).getChildAt(i), res);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void saveTo(MainActivity home, String stickerId) {
        // Shows the sticker's save dialog on a FrameLayout made for the call; the idle second lets
        // its dialog fragment be added before the test looks for it by tag.
        StickerManager.getInstance().showStickerDialog(home.getSupportFragmentManager(), new FrameLayout(home), 1,
                new StickerItem(stickerId, 0, ""), 2147483646, null);
        Screens.idle(Duration.ofSeconds(1));
    }

    /** Clicks the view that holds the shown text: the nearest clickable ancestor, or a clickable child of one. */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = (View) v.getParent()) {
                if (v.isClickable()) { v.performClick(); return; }
                for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                    if (((ViewGroup) v).getChildAt(i).isClickable()) { ((ViewGroup) v).getChildAt(i).performClick(); return; }
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Screens.await's result is asserted, so a timeout fails the test instead of going on.
        assertTrue(Screens.await(done));
    }

    static Fragment find(androidx.fragment.app.FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // Depth-first over each fragment and then its children; the first instance of type
            // wins, and null means none.
            Fragment hit = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The texts of the shown TextViews under root. */
    private static Set<String> texts(View root) {
        Set<String> out = new HashSet<>();
        // Only shown TextViews count; the set drops repeated texts.
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The ids of the stickers listed in the first RecyclerView under root. */
    /** The items of the first list (a HeaderFooterAdapter) shown in page, null before it has a view. */
    private static List<Object> listed(Fragment page) {
        // A page without a fragment or view gives null, which callers treat as not loaded yet.
        return page == null ? null : listed(page.getView());
    }

    private static List<Object> listed(View root) {
        // The first HeaderFooterAdapter found depth-first gives a copy of its items, so callers
        // keep a fixed list while the adapter updates; null when there is none.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof HeaderFooterAdapter) {
            return new ArrayList<Object>(((HeaderFooterAdapter) ((RecyclerView) root).getAdapter()).getItems());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                List<Object> items = listed(((ViewGroup) root).getChildAt(i));
                if (items != null) return items;
            }
        }
        return null;
    }

}
