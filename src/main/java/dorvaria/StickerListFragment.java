/*
 * Builds the sticker screen: a ViewPager of child page fragments with a TabLayout, plus a
 * notification tip bar, a tip button and a tag/search entry. onViewCreated runs initViews, which
 * binds the views and calls loadPages to assemble the page list, install the adapter and tab
 * listeners, and select the remote-configured entrance page. The shared `pages` list is indexed by
 * pager position, and findPageIndex, selectPage and updateSelectedPage all rely on that. Lifecycle
 * callbacks drive pageTracker for timed analytics and switch page activity when the fragment is
 * hidden or shown.
 */
package dorvaria;

import app.listeners.StringAction;
import app.listeners.StringCallback;

import app.pack.common.PackTracker;

import app.config.TabConfig;

import app.config2.ExperimentFlag;
import app.config2.RemoteConfigLoader;

import app.sticker.cloud.GlobalSettingsHelper;

import app.sticker.item.SelectableTab;

import app.sticker.ui3.StickerPagerAdapter;

import base.BaseFragment;

import app.sticker2.NotificationUtils;

import app.storage.PreferenceStore;

import app.state2.PendingSeeAllStore;

import app.event.EventBus;
import app.event.MsgEvent;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;

import app.dalvero.WAScanner;

import app.sticker.ui.DalveRoListFragment;
import app.sticker.ui.OnlineStickerListFragment;

import log.Logger2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.config.Tab;
import com.bratelio.sticker.moudle.stickers.StickerTagListActivity;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DailyOpenTracker;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.SafHelper;
import com.bratelio.sticker.utils.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StickerListFragment extends BaseFragment implements StringCallback, StringAction {

    /**
     * Remote tab tags found in this list are skipped by loadPages, so they never get an extra
     * OnlineStickerListFragment tab.
     */
    private static final List fixedTabTags = Arrays
            .asList("sticker_tab_new", "sticker_tab_foryou", "sticker_tab_trending", "sticker_tab_ralrerix");
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    private View tipButton;
    private View tipLayout;
    private LoadingView loadingView;
    private View notifTipBar;

    /**
     * Position i here is pager and tab position i. Entries are cast to BaseFragment in
     * findPageIndex, reportCurrentPage, onString and the page listener, so any other element type
     * would throw ClassCastException there.
     */
    private List pages = new LinkedList<>();
    /**
     * Times how long the screen is in use between resume and pause. Its elapsed time is attached
     * to analytics events in onResume, and the tracker is reset right after them.
     */
    private final PackTracker pageTracker = new PackTracker();

    /**
     * setupWithViewPager rebuilds the tabs from the adapter's titles, so this must run after
     * setAdapter. Each tab is then decorated: the imported-stickers tab gets an icon and a custom
     * layout with its text cleared, and flagged online pages get a visible badge.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (pagerAdapter.getItem(i) instanceof BaseFragment) {
                BaseFragment item = (BaseFragment) pagerAdapter.getItem(i);
                boolean cloudFun = false;
                if (item instanceof OnlineStickerListFragment) {
                    cloudFun = ((OnlineStickerListFragment) item).isFlagged();
                }
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // The imported tab is found by its title text. The comparison happens before
                // setText(""), so it matches on tabs freshly created by setupWithViewPager.
                if (tab != null && StringUtils.isEqualObjects(tab.getText(), getString(R.string.sticker_tab_imported))) {
                    tab.setIcon(R.drawable.ic_import_stickers_blue);
                    tab.setText("");
                    tab.setCustomView(R.layout.import_stickers_tab_layout);
                }
                // cloudFun is true only for OnlineStickerListFragment pages marked with
                // setFlagged, which loadPages does for every remote tag tab. onTabSelected removes
                // the badge once that tab is picked.
                if (cloudFun && tab != null) {
                    BadgeDrawable tabBadge = tab.getOrCreateBadge();
                    tabBadge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                    tabBadge.setVisible(true);
                }
            }
        }
    }

    /**
     * Activates the page at position and deactivates every other SelectableTab. For example, -1
     * from onHiddenChanged deactivates all of them. Exceptions thrown by a page are swallowed, so
     * one failing page doesn't stop the others from being updated.
     */
    private void updateSelectedPage(int position) {
        if (CollectionUtils.isEmptyCollection(pages)) {
            return;
        }
        try {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i) instanceof SelectableTab) {
                    ((SelectableTab) pages.get(i)).setActive(i == position);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first index whose page accepts pageId through matchesPageId, or -1 for an empty
     * or unmatched id. Callers hand the result to selectPage, which ignores -1, so an unknown id
     * leaves the current page selected.
     */
    private int findPageIndex(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (((BaseFragment) pages.get(i)).matchesPageId(pageId)) {
                Logger2.debug("Main.Sticker", "PageId : " + pageId + " -> " + i);
                return i;
            }
        }
        Logger2.debug("Main.Sticker", "PageId : " + pageId + " -> 0");
        return -1;
    }

    /**
     * Each badge is removed before removeAllTabs, so none stays attached to a discarded tab.
     */
    private void clearTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.removeBadge();
            }
        }
        tabLayout.removeAllTabs();
    }

    /**
     * The bar is shown only when system notifications are off and the user hasn't closed it. For
     * example, enabled=false and closed=false make it visible, while closed=true hides it
     * regardless. It returns early until bindNotifTipBar has set the view.
     */
    private void updateNotifTipBar() {
        if (notifTipBar == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) requireActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = manager.areNotificationsEnabled();
        boolean closed = PreferenceStore.getInstance().getBoolean("notif_tipbar_closed");
        boolean show = !enabled && !closed;
        notifTipBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the current page's portal together with the tracked duration. It reads `pages` at the
     * pager's current item, so that index must exist in the list.
     */
    private void reportCurrentPage() {
        if (viewPager == null) {
            return;
        }
        String page = ((BaseFragment) pages.get(viewPager.getCurrentItem())).getPortal();
        Analytics.logWithExtras("StickerList_" + page + "_Tab", AnalyticsParams.fromDuration(pageTracker.getElapsedTime()));
    }

    private void loadPages() {
        // The entrance id is copied into each page's defaultPageId below and later resolved by
        // findPageIndex to choose the first page shown.
        String pageId = RemoteConfigLoader.getInstance().getPageEntrance("sticker", "new");
        DailyOpenTracker.create("sticker").markOpened();

        // WA sticker entrance
        if (RemoteConfigLoader.getInstance().isDalveRoEnabled()) {
            // On Android 11 and later the imported tab is the fully qualified
            // app.sticker.list.StickerListFragment. Before that, a DalveRoListFragment is added
            // only when WAScanner counts at least 10 items or the debug preference is set. For
            // example, a count of 9 with debug off adds no imported tab.
            if (SafHelper.isAndroid11OrLater()) {
                BaseFragment saf = new app.sticker.list.StickerListFragment();
                saf.setTitle(getString(R.string.sticker_tab_imported));
                saf.setPageName("sdcard");
                pages.add(saf);
            } else {
                int stickerCount = WAScanner.getDalveRoCount();
                if (stickerCount >= 10 || DebugUtils.isDebugPref()) {
                    BaseFragment dalveRo = new DalveRoListFragment();
                    dalveRo.setTitle(getString(R.string.sticker_tab_imported));
                    dalveRo.setPageName("sdcard");
                    pages.add(dalveRo);
                }
            }
        }

        // Requires the host activity to be MainActivity, otherwise this cast throws.
        boolean enableIcons = ((MainActivity) requireActivity()).isBottomBarEnabled();
        pages.addAll(TabConfig.INSTANCE.createPackTabItems(TabConfig.INSTANCE.getPackTabs(), enableIcons));
        // Only the pages added so far (the imported tab and the pack tabs) receive defaultPageId.
        // Remote tag fragments appended below do not.
        for (Object page : pages) {
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).defaultPageId = pageId;
            }
        }
        List<TabTag> stickerTabTags = RemoteConfigLoader.getInstance().getStickerTabTags();
        // Each remote tag outside fixedTabTags becomes a flagged OnlineStickerListFragment
        // appended after the pack tabs, so setupTabs gives it a badge.
        for (TabTag stickerTabTag : stickerTabTags) {
            if (fixedTabTags.contains(stickerTabTag.getTag())) {
                continue;
            }
            OnlineStickerListFragment fragment = new OnlineStickerListFragment();
            fragment.setTab(new Tab(stickerTabTag.getTitle(), stickerTabTag.getTag(), stickerTabTag.getUiStyle(),
                    0, false, "/r/t/tabs/stickers", null, 0, 0, 0, null));
            fragment.setTabTag(stickerTabTag);
            fragment.setFlagged();
            fragment.setParentPortal(getPortal());
            fragment.setTelevisionUi(enableIcons);
            pages.add(fragment);
        }
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), pages);

        // On selection, active state is updated first. Analytics are logged only while the
        // fragment is visible: tag pages log "StickerList_tag_Tab" with a portal parameter and
        // return early, while other pages log an event built from their portal. Exceptions are
        // swallowed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                updateSelectedPage(i);
                try {
                    if (isVisible()) {
                        BaseFragment baseFragment = (BaseFragment) pages.get(i);
                        if (baseFragment instanceof OnlineStickerListFragment) {
                            OnlineStickerListFragment fragment = (OnlineStickerListFragment) baseFragment;
                            if (fragment.isTagPage()) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("portal", fragment.getPortal());
                                Analytics.logWithParams("StickerList_tag_Tab",
                                        map);
                                return;
                            }
                        }

                        Analytics.log("StickerList_" + ((BaseFragment) pages.get(i)).getPortal() + "_Tab");
                    }
                } catch (Exception e) {
                }
            }
        });
        // Keeps every page alive off screen. For example, 6 pages give a limit of 5. With a single
        // page the value is 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        setupTabs();

        // Because onTabSelected here doesn't call super, switching the pager on a tab tap is left
        // to the listener that setupWithViewPager installed. Reselecting a tab posts a MsgEvent
        // with code 201 and "top".
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                EventBus.getInstance().post(new MsgEvent(201, "top"));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                BadgeDrawable badge = tab.getBadge();
                if (badge != null) {
                    tab.removeBadge();
                }
                // Records that the tab titled with the animated string was selected at least once.
                if (StringUtils.isEqualObjects(tab.getText(), getString(R.string.animated))) {
                    PreferenceStore.getInstance().put("tab_sticker_animate_selected", Boolean.TRUE);
                }
            }
        });

        // If the entrance id matches no page, the result is -1, selectPage does nothing, and the
        // pager stays at its initial item.
        int pageIndex = findPageIndex(pageId);
        selectPage(pageIndex);
    }

    private void bindNotifTipBar(View root) {
        notifTipBar = root.findViewById(R.id.notif_tipbar);
        notifTipBar.setOnClickListener(v -> onNotifTipBarClick(v));

        ImageView notifClose = root.findViewById(R.id.notif_tipbar_close);
        notifClose.setOnClickListener(v -> onNotifTipBarClose(v));
    }

    /**
     * The tip layout starts hidden. Its button starts the delayed flow in onTipClick.
     */
    private void initTipView() {
        tipButton = tipLayout.findViewById(R.id.tip_button_layout);
        loadingView = tipLayout.findViewById(R.id.loading);
        tipLayout.setVisibility(View.GONE);
        Analytics.log("StickerList_Tip_Show");
        tipButton.setOnClickListener(v -> onTipClick(v));
    }

    /**
     * When tag-more is disabled, both the entry and the icon are hidden, the START_OF rule is
     * dropped and end padding is zeroed, so the tabs span the full width. The cast assumes the tab
     * layout's parent is a RelativeLayout.
     */
    private void initSearchView(View root) {
        View layoutSearch = root.findViewById(R.id.sticker_tag_more_click);
        View icon = root.findViewById(R.id.ic_search);
        if (RemoteConfigLoader.getInstance().isStickerTagMoreEnabled()) {
            if (ExperimentFlag.MAIN_SEARCH_STYLE.isValueOne() || ExperimentFlag.MAIN_SEARCH_STYLE.isValueTwo()) {
                icon.setVisibility(View.GONE);
            }
            layoutSearch.setOnClickListener(v -> onTagMoreClick(v));
        } else {
            layoutSearch.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) tabLayout.getLayoutParams());
            lp.removeRule(RelativeLayout.START_OF);
            tabLayout.setLayoutParams(lp);
            tabLayout.setPaddingRelative(tabLayout.getPaddingStart(), tabLayout.getPaddingTop(), 0,
                    tabLayout.getPaddingBottom());
        }
    }

    /**
     * The view references must be assigned before loadPages, which uses viewPager and tabLayout.
     * initSearchView then adjusts the already populated tab layout.
     */
    private void initViews(View root) {
        viewPager = root.findViewById(R.id.view_pager);
        tabLayout = root.findViewById(R.id.tab_layout);
        tipLayout = root.findViewById(R.id.layout_tip);
        initTipView();
        bindNotifTipBar(root);
        loadPages();
        initSearchView(root);
    }

    /**
     * Inserts a DalveRoListFragment at position 0 and calls setAdapter again, so the pager and its
     * tabs rebuild. setupTabs then re-decorates the tabs: the imported title matches, so the new
     * tab gets the custom import layout. The page at 0 is then selected.
     */
    private void showFallbackTab() {
        clearTabs();

        BaseFragment dalveRo = new DalveRoListFragment();
        dalveRo.setTitle(getString(R.string.sticker_tab_imported));
        pagerAdapter.addPage(dalveRo, 0);
        viewPager.setAdapter(pagerAdapter);
        setupTabs();
        selectPage(0);
    }

    /**
     * The bounds check uses the adapter count, not `pages`. Out-of-range values such as -1 are
     * ignored.
     */
    private void selectPage(int position) {
        boolean valid = (position >= 0 && position < pagerAdapter.getCount());
        if (valid) {
            viewPager.setCurrentItem(position, false);
            updateSelectedPage(position);
        }
    }

    // <editor-fold desc="Actions">
    private void onNotifTipBarClick(View view) {
        NotificationUtils.openNotificationSettings(getContext());
        Analytics.log("Noti_TipBar_Click");
    }

    private void onNotifTipBarClose(View view) {
        Analytics.log("Noti_TipBar_Close_Click");
        PreferenceStore.getInstance().put("notif_tipbar_closed", Boolean.TRUE);
        notifTipBar.setVisibility(View.GONE);
    }

    /**
     * Runs 3000 ms after a tip click. It hides the tip, enables the local sticker setting, then
     * swaps in the fallback imported tab.
     */
    private void onTipTimeout() {
        Analytics.log("StickerList_Tip_Click");
        tipLayout.setVisibility(View.GONE);
        GlobalSettingsHelper.enableStickerLocal();
        showFallbackTab();
    }

    private void onTipClick(View view) {
        // Hide the button and show the loading view
        tipButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();

        ThreadUtils.runDelayed(() -> onTipTimeout(), 3000L);
    }

    private void onTagMoreClick(View view) {
        Analytics.log("StickerList_Tag_More_Clicked");
        startActivity(new Intent(getContext(), StickerTagListActivity.class));
    }
    // </editor-fold>

    public boolean selectGroupPage(String groupName, Collection groups) {
        if (StringUtils.isEmpty(groupName)) {
            return false;
        }
        int index = findPageIndex(groupName);
        if (index < 0 || index >= pages.size()) {
            return false;
        }
        PendingSeeAllStore.putGroup(groupName, groups, "sl_gp_group", groupName);
        selectPage(index);

        // 滑动
        if (pages.get(index) instanceof MixListFragment) {
            ((MixListFragment) pages.get(index)).jumpToPage(groupName);
        }
        return true;
    }

    // <editor-fold desc="Interfaces">

    @Override
    public void onString(String pageId) {
        // The source id goes to the tracker and to every page, each of which must be a
        // BaseFragment.
        pageTracker.setSource(pageId);
        for (int i = 0; i < pages.size(); i++) {
            ((BaseFragment) pages.get(i)).setSource(pageId);
        }
    }

    @Override
    public void onSelectTab(String pageId) {
        if (StringUtils.isEmpty(pageId)) {
            return;
        }
        // selectPage already ignores an invalid index. The explicit check below is still needed so
        // that pages.get isn't called with -1.
        int index = findPageIndex(pageId);
        selectPage(index);
        if (index < 0 || index >= pages.size()) {
            return;
        }
        // 滑动
        if (pages.get(index) instanceof MixListFragment) {
            ((MixListFragment) pages.get(index)).jumpToPage(pageId);
        }

    }

    // </editor-fold>

    // <editor-fold desc="Overrides">
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to all child fragments, so each child receives request codes
        // it did not start as well.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewPager != null) {
            // When hidden, -1 deactivates all pages. When shown again, only the current item is
            // reactivated.
            updateSelectedPage(hidden ? -1 : viewPager.getCurrentItem());
        }
        updateNotifTipBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageTracker.pause();
    }

    @Override
    public void onResume() {
        // The order matters here. The tracker resumes, then the current-page event and
        // Main_Stickers_Open both read the elapsed time, and only then is the tracker reset so the
        // next measurement starts from zero.
        super.onResume();
        pageTracker.resume();
        reportCurrentPage();
        updateNotifTipBar();
        Analytics.logWithExtras("Main_Stickers_Open", AnalyticsParams.fromDuration(pageTracker.getElapsedTime()));
        pageTracker.reset();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view rebuilds the views, pages, adapter and listeners from scratch through
        // initViews.
        initViews(view);
    }
    // </editor-fold>
}
