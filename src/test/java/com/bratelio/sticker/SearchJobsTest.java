package com.bratelio.sticker;

import static com.bratelio.sticker.HomeJobsTest.find;
import static com.bratelio.sticker.Screens.firstView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import aisearch.AiGenerateResultFragment;
import aisearch.SearchAiViewModel;
import app.search.template.SearchTemplateFragment;
import app.search4.SearchPackFragment;
import app.sticker.list2.StickerPackAdapter;
import app.sticker.list2.StickerPackItem;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.anim.AnimMakerActivity;
import com.bratelio.sticker.moudle.search.SearchActivity;
import com.bratelio.sticker.moudle.search.SearchFragment;
import com.bratelio.sticker.moudle.search.model.SearchTab;
import com.bratelio.sticker.moudle.tag.ui.sticker.MultiTagSticker1Activity;
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerNewActivity;
import com.bratelio.sticker.pojo.OnlineStickerMix;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tag.TagTab;

/**
 * Search jobs beyond the first results tab: the results pager's Pack, AI Generated and Tag tabs, searched from the
 * home's header; the template tab opening the maker; the sticker tab's tag header (a super tag's
 * multi-tag page, a tag's sticker page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the Compose pages recompose on drawn frames
public class SearchJobsTest {
    private static final List<SearchTab> TABS = List.of(SearchTab.All, SearchTab.Sticker, SearchTab.Pack, SearchTab.AIGenerated,
            SearchTab.Template, SearchTab.Tag);
    private ActivityController<SearchActivity> search;

    @After
    public void close() {
        if (search != null) search.pause().stop().destroy();
        Screens.closeHome();
        Screens.restoreRemote();
    }

    @Test
    public void packTabListsTheMatchingPacks() throws Exception {
        RecyclerView list = firstView(searchAndShow("meme", SearchTab.Pack, SearchPackFragment.class).getView(), RecyclerView.class);
        await(() -> list.getAdapter() != null && List.of("p2").equals(packIds(((StickerPackAdapter) list.getAdapter()).getItems())));
    }

    @Test
    public void aiTabMixesTheServersTemplatesWithTheWord() throws Exception {
        Fragment tab = searchAndShow("meme", SearchTab.AIGenerated, AiGenerateResultFragment.class);
        SearchAiViewModel ai = new ViewModelProvider(tab).get(SearchAiViewModel.class);
        await(() -> ai.getState().getValue() instanceof SearchAiViewModel.SearchState.Success);
        Set<String> ids = new HashSet<>();
        for (OnlineStickerMix mix : ((SearchAiViewModel.SearchState.Success) ai.getState().getValue()).getItems()) ids.add(mix.getId());
        assertEquals(Set.of("s4", "s5", "s6"), ids);  // the caption templates tagged meme
        RecyclerView list = firstView(tab.getView(), RecyclerView.class);
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void templateTabListsTemplatesAndOpensTheMakerOnOne() throws Exception {
        Fragment tab = searchAndShow("meme", SearchTab.Template, SearchTemplateFragment.class);
        await(() -> Screens.clickCompose(tab.getView(), "image description"));  // a template cell
        Intent maker = Screens.awaitStarted(search.get(), Duration.ofSeconds(5));
        assertEquals(AnimMakerActivity.class.getName(), maker.getComponent().getClassName());
        assertTrue(maker.getStringExtra("uri"), maker.getStringExtra("uri").matches(".*/img/s[456]\\.webp"));
    }

    @Test
    public void tagTabListsTheWordsTagsAndOpensOnesStickers() throws Exception {
        Fragment tab = searchAndShow("meme", SearchTab.Tag, TagTab.class);
        await(() -> Screens.clickCompose(tab.getView(), "#meme"));
        ActivityController<TagStickerNewActivity> page = HomeJobsTest.open(search.get(), TagStickerNewActivity.class);
        await(() -> Set.of("s4", "s5", "s6").equals(HomeJobsTest.pagedStickerIds(page.get().getWindow().getDecorView())));
        page.pause().stop().destroy();
    }

    @Test
    public void superTagOfTheStickerTabListsItsChildTagsStickers() throws Exception {
        ActivityController<MultiTagSticker1Activity> page = HomeJobsTest.open(tapStickerTabTag("Feelings"), MultiTagSticker1Activity.class);
        // the stickers of its child tags happy and sad, from the server's multi-tag list
        await(() -> Set.of("s1", "s6", "s7", "s10", "s12").equals(HomeJobsTest.pagedStickerIds(page.get().getWindow().getDecorView())));
        page.pause().stop().destroy();
    }

    @Test
    public void tagOfTheStickerTabListsItsStickers() throws Exception {
        ActivityController<TagStickerNewActivity> page = HomeJobsTest.open(tapStickerTabTag("Sleepy"), TagStickerNewActivity.class);
        await(() -> Set.of("s3", "s9").equals(HomeJobsTest.pagedStickerIds(page.get().getWindow().getDecorView())));
        page.pause().stop().destroy();
    }

    /** Home > Sticker tab > its "animate" page, whose tag header remote config fills: taps the tag shown as text. */
    private static MainActivity tapStickerTabTag(String text) throws Exception {
        MainActivity home = start().get();
        View root = home.getWindow().getDecorView();
        Screens.tap(root.findViewWithTag("sticker"));
        Screens.idle(Duration.ofSeconds(1));
        View animate = Screens.findText(root, home.getString(2131887043));  // the title TabConfig gives the "animate" tab
        while (!(animate instanceof TabLayout.TabView)) animate = (View) animate.getParent();
        tapTab((TabLayout.TabView) animate);
        androidx.viewpager.widget.ViewPager pages = root.findViewById(R.id.view_pager);
        // the tag shown, and the pages settled on it (a finger on a sliding pager stops it instead of tapping)
        assertTrue(Screens.await(() -> {
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)));  // the pages slide on drawn frames
            return Screens.findText(root, text) != null && pages.getScrollX() == pages.getCurrentItem() * pages.getWidth();
        }));
        Screens.save(home, "sticker_tab_tags");
        Screens.tap(Screens.findText(root, text));
        Screens.idle(Duration.ofMillis(100));
        return home;
    }

    /** The app from its start, with the remote config these jobs read once (tabs of the results pager, tag headers). */
    private static ActivityController<MainActivity> start() throws Exception {
        Screens.remote("search_tab_config", "{\"tabs\":[\"All\",\"Sticker\",\"Pack\",\"AIGenerated\",\"Template\",\"Tag\"]}",
                "main_search_suggest_style", "style_latest_view",  // the header opens the suggestions
                "feature_switch", HomeJobsTest.SEARCH_SHOWN,
                "main_content_conf", "{\"navigations\":[{\"name\":\"sticker\"},{\"name\":\"pack\"},{\"name\":\"mine\"}],\"hovers\":[{\"name\":\"Meme\"}]}",
                "editor_choice_header_config", "[{\"enable\":true,\"type\":\"sticker\",\"key\":\"animate\",\"tags\":[{\"imagUrl\":\"\","
                        + "\"text\":\"Feelings\",\"tag\":\"feelings\",\"isSuperTag\":true,\"childTags\":[\"happy\",\"sad\"]},{\"imagUrl\":\"\",\"text\":\"Sleepy\",\"tag\":\"sleepy\"}]}]");
        Screens.useServer();
        Screens.resetComposeFrames();
        ShadowChoreographer.setPaused(true);  // frames run as the clock moves (the pages' refresh spinners animate)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Screens.startHome();
    }

    /** From the home's search header: searches word, taps the results pager's tab, returns its page (of type). */
    private Fragment searchAndShow(String word, SearchTab tab, Class<? extends Fragment> type) throws Exception {
        ActivityController<MainActivity> home = start();
        HomeJobsTest.tapSearchCard(home.get());
        search = HomeJobsTest.open(home.get(), SearchActivity.class);
        EditText input = search.get().findViewById(R.id.input_field_x06f8);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> find(search.get().getSupportFragmentManager(), type) != null);  // the results pager holds every tab's page
        TabLayout tabs = firstView(find(search.get().getSupportFragmentManager(), SearchFragment.class).getView(), TabLayout.class);
        tapTab(tabs.getTabAt(TABS.indexOf(tab)).view);
        Fragment page = find(search.get().getSupportFragmentManager(), type);
        androidx.viewpager.widget.ViewPager pages = firstView(find(search.get().getSupportFragmentManager(), SearchFragment.class).getView(),
                androidx.viewpager.widget.ViewPager.class);
        await(() -> page.getView() != null && page.getView().isShown()
                && pages.getCurrentItem() == TABS.indexOf(tab) && pages.getScrollX() == pages.getCurrentItem() * pages.getWidth());
        Screens.save(search.get(), "search_" + tab.name());
        return page;
    }

    /** Scrolls a tab row until the tab is on screen, as a finger would, and taps it. */
    private static void tapTab(TabLayout.TabView view) {
        TabLayout tabs = (TabLayout) view.getParent().getParent();
        tabs.scrollTo(Math.max(0, view.getRight() - tabs.getWidth()), 0);
        Screens.tap(view);
        Screens.idle(Duration.ofMillis(100));
    }

    private static List<String> packIds(List<?> items) {
        List<String> ids = new java.util.ArrayList<>();
        for (Object item : items) if (item instanceof StickerPackItem) ids.add(((StickerPackItem) item).getPack().getIdentifier());
        return ids;
    }

    /** Waits for done, drawing the search screen meanwhile (its Compose pages recompose on drawn frames). */
    private void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(20);
            if (search != null) Screens.save(search.get(), "search");
        }
        assertTrue(done.getAsBoolean());
    }
}
