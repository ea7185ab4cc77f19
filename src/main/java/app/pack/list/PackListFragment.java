/*
 * Runs the sticker-pack screen: a TabLayout over a ViewPager of page fragments, a two-image banner
 * carousel and a notification tip bar. onViewCreated calls initViews, which binds the views,
 * builds the pages from remote config and TabConfig, and then adds the banners. Pager swipes, tab
 * taps, banner taps and onSelectTab all end in selectPage or notifyTabSelected, which mark exactly
 * one SelectableTab page active. The pages list is shared state: tab positions, pager positions
 * and findPageIndex results are all indices into it. pageTracker is paused in onPause and resumed
 * in onResume, where its elapsed time is logged and then reset.
 */
package app.pack.list;

import app.listeners.StringAction;
import app.listeners.StringCallback;

import app.storage.PreferenceStore;

import app.config2.RemoteConfigLoader;

import base.BaseFragment;
import app.sticker.ui3.StickerPagerAdapter;

import app.sticker2.NotificationUtils;

import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.config.TabConfig;
import app.event.EventBus;
import app.event.MsgEvent;
import app.pack.common.PackTracker;
import app.sticker.item.SelectableTab;
import app.dalvero.WAPackManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DailyOpenTracker;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import log.Logger2;

import me.relex.circleindicator.CircleIndicator;

public class PackListFragment extends BaseFragment implements StringCallback, StringAction {
    /**
     * Tab fragments in tab order. This is rebuilt in setupPages, and every lookup by position
     * relies on that order.
     */
    private final List pages = new LinkedList<>();
    /**
     * Banner views in carousel order, filled by setupBanners; bannerAdapter reads positions
     * straight from this list.
     */
    private final ArrayList bannerViews = new ArrayList();
    /**
     * Each banner view serves as its own page key: instantiateItem adds the view and returns it,
     * so isViewFromObject can compare by identity.
     */
    private final PagerAdapter bannerAdapter = new PagerAdapter() {
        @Override // androidx.viewpager.widget.PagerAdapter
        public int getCount() {
            return PackListFragment.this.bannerViews.size();
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            viewGroup.addView((View) PackListFragment.this.bannerViews.get(i));
            return PackListFragment.this.bannerViews.get(i);
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) PackListFragment.this.bannerViews.get(i));
        }
    };
    /**
     * Accumulates time across pause/resume for the analytics events sent from onResume.
     */
    private final PackTracker pageTracker = new PackTracker();

    public interface DesignerClickListener {
        void onDesignerClick();
    }

    private DesignerClickListener designerListener;
    private View tipBar;
    private StickerPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onString(String pageId) {
        this.pageTracker.setSource(pageId);
        for (int i = 0; i < this.pages.size(); i++) {
            ((BaseFragment) this.pages.get(i)).setSource(pageId);
        }
    }

    @Override
    public void onSelectTab(String pageId) {
        if (StringUtils.isEmpty(pageId)) {
            return;
        }
        int idx = this.findPageIndex(pageId);
        this.selectPage(idx);
        // selectPage returns silently on a bad index, so the bounds must be checked again before
        // pages.get.
        if (idx < 0 || idx >= this.pages.size()) {
            return;
        }
        // A mixed-list page holds its own inner pages, so the same id is forwarded to choose among
        // them.
        if (this.pages.get(idx) instanceof PackMixListFragment) {
            ((PackMixListFragment) this.pages.get(idx)).selectPageById(pageId);
        }
    }

    public void setDesignerListener(DesignerClickListener designerListener) {
        this.designerListener = designerListener;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(2131558637, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-checked on every show and hide, because the notification setting or the close flag
        // may have changed while the screen was away.
        this.updateTipBarVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pageTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pageTracker.resume();
        // Order matters: both events read the elapsed time, so reset must come after them, or they
        // would log the cleared value.
        this.reportSelectedTab();
        this.updateTipBarVisibility();
        Analytics.logEventWithParams("Main_Packs_Open", AnalyticsParams.of(this.pageTracker.getElapsedTime()));
        this.pageTracker.reset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
    }

    /**
     * Can run from onResume or onHiddenChanged before bindTipBar has set tipBar, hence the null
     * guard.
     */
    private void updateTipBarVisibility() {
        if (this.tipBar == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) this.requireActivity().getSystemService("notification");
        int visible = 0;
        boolean entranceClosed = manager.areNotificationsEnabled();
        boolean enabledClosed = PreferenceStore.getInstance().getBoolean("notif_tipbar_closed");
        // The bar is shown only when notifications are disabled and the user has not closed it;
        // for example, notifications off and never closed gives VISIBLE, notifications on gives
        // GONE.
        if (!entranceClosed && !enabledClosed) {
            visible = 1;
        }
        this.tipBar.setVisibility(visible != 0 ? View.VISIBLE : View.GONE);
    }

    private void reportSelectedTab() {
        // tabLayout is null until initViews runs, so nothing is reported before the view exists.
        if (this.tabLayout == null) {
            return;
        }
        // The event name comes from the selected page's tab name, so a tab named X logs
        // "Packs_X_Tab".
        Analytics.logEventWithParams("Packs_" + ((BaseFragment) this.pages.get(this.tabLayout.getSelectedTabPosition())).getTabName() + "_Tab", AnalyticsParams.of(this.pageTracker.getElapsedTime()));
    }

    private void setupBanners(View view) {
        final ViewPager bannerPager = view.findViewById(2131362065);
        // Cleared first so that building the views again does not append duplicate banners.
        this.bannerViews.clear();

        final ImageView designerBanner = new ImageView(this.requireContext());
        designerBanner.setAdjustViewBounds(true);
        designerBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        designerBanner.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), 2131232020));
        designerBanner.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PackListFragment.this.onDesignerBannerClick(v);
            }
        });
        // The designer banner is at position 0 and the pack banner at position 1.
        this.bannerViews.add(designerBanner);

        final ImageView packBanner = new ImageView(this.requireContext());
        packBanner.setAdjustViewBounds(true);
        packBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        packBanner.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), 2131232021));
        packBanner.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PackListFragment.this.onPackBannerClick(v);
            }
        });
        this.bannerViews.add(packBanner);

        // The adapter is set before the indicator is bound to this pager.
        bannerPager.setAdapter(this.bannerAdapter);
        ((CircleIndicator) view.findViewById(2131362721)).setViewPager(bannerPager);
    }

    private void setupPages() {
        // The start page id comes from remote config under "pack", with "new" as the default.
        String initialPageId = RemoteConfigLoader.getInstance().getString("pack", "new");
        DailyOpenTracker.create("pack").markOpened();
        // Pages are rebuilt from scratch, and pagerAdapter and the tabs below are created over
        // this same list.
        this.pages.clear();

        // The WA tab is added only when it is enabled and at least 6 packs exist; in that case it
        // comes first, ahead of the configured tabs.
        if (RemoteConfigLoader.getInstance().isWaPackTabEnabled() && WAPackManager.getPackCount() >= 6L) {
            final BaseFragment waFragment = new WaPackListFragment();
            waFragment.setTitle(this.getString(2131887554));
            waFragment.setPageKey("sdcard");
            this.pages.add(waFragment);
        }

        boolean bottomBarEnabled = ((MainActivity) this.requireActivity()).isBottomBarEnabled();
        this.pages.addAll(TabConfig.INSTANCE.createTabItems(TabConfig.INSTANCE.getStickerTabs(), bottomBarEnabled));

        // Every page gets the same start id.
        for (final Object tab : this.pages) {
            if (tab instanceof BaseFragment) {
                ((BaseFragment) tab).defaultPageId = initialPageId;
            }
        }

        this.pagerAdapter = new StickerPagerAdapter(this.getChildFragmentManager(), this.pages);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyTabSelected(position);
            }
        });
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of size minus 1 keeps every page fragment alive, so switching tabs never
        // destroys one; with 5 pages the limit is 4.
        this.viewPager.setOffscreenPageLimit(this.pages.size() - 1);
        // Tabs are created from the adapter here, so tab i matches pages.get(i) in the loop below.
        this.tabLayout.setupWithViewPager(this.viewPager);

        for (int i = 0; i < this.tabLayout.getTabCount(); ++i) {
            final BaseFragment fragment = (BaseFragment) this.pages.get(i);
            boolean showBadge = fragment instanceof RalmeLorListFragment && ((RalmeLorListFragment) fragment).isTabSelected();
            final TabLayout.Tab tab = this.tabLayout.getTabAt(i);

            // The tab whose text equals the WA title is restyled with an icon and a custom layout,
            // and its text is blanked.
            if (tab != null && StringUtils.isEqualObjects(tab.getText(), this.getString(2131887554))) {
                tab.setIcon(2131231681);
                tab.setText("");
                tab.setCustomView(2131559059);
            }

            // A red badge is shown only on RalmeLorListFragment pages whose isTabSelected returns
            // true; selecting that tab removes it.
            if (showBadge && tab != null) {
                final BadgeDrawable badge = tab.getOrCreateBadge();
                badge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                badge.setVisible(true);
            }
        }

        this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected posts an event with code 101 and "top".
                EventBus.getInstance().post(new MsgEvent(101, "top"));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }

                if (tab.getText() != null) {
                    if (pagerAdapter.getItem(tab.getPosition()) instanceof RalmeLorListFragment) {
                        ((RalmeLorListFragment) pagerAdapter.getItem(tab.getPosition())).resetTab();
                    }

                    // The tab event is logged only while this fragment is visible.
                    if (PackListFragment.this.isVisible()) {
                        Analytics.logEvent("Packs_" + ((BaseFragment) pages.get(tab.getPosition())).getTabName() + "_Tab");
                    }
                }
            }
        });

        // If the start id matches no page, selectPage does nothing and the pager stays on item 0,
        // where setAdapter left it.
        this.selectPage(this.findPageIndex(initialPageId));
    }

    private void bindTipBar(View view) {
        this.tipBar = view.findViewById(2131363229);
        // Tapping the bar opens the notification settings; its close button hides it and keeps it
        // hidden from then on.
        this.tipBar.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PackListFragment.this.onTipBarClick(v);
            }
        });
        ((ImageView)view.findViewById(2131363230)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PackListFragment.this.onTipBarCloseClick(v);
            }
        });
    }

    /**
     * The pager and tab views must be found before setupPages uses them, and tipBar is bound first
     * so that visibility updates can find it.
     */
    private void initViews(View view) {
        this.viewPager = view.findViewById(2131363318);
        this.tabLayout = view.findViewById(2131364097);
        this.bindTipBar(view);
        this.setupPages();
        this.setupBanners(view);
    }

    /**
     * Valid indices are 0 to count-1. The page-change listener does not fire when idx is already
     * the current item, so the direct notify keeps the active flags in step.
     */
    private void selectPage(int idx) {
        if (idx < 0 || idx >= this.pagerAdapter.getCount()) {
            return;
        }
        this.viewPager.setCurrentItem(idx, false);
        this.notifyTabSelected(idx);
    }

    private void onDesignerBannerClick(View view) {
        Analytics.logEvent("Packs_Banner_Designer_Click");
        if (this.designerListener != null) {
            this.designerListener.onDesignerClick();
        }
    }

    private void onPackBannerClick(View view) {
        Analytics.logEvent("Packs_Banner_Pack_Click");
        // Jumps to the page matching "top_share"; if no page matches, nothing happens.
        this.selectPage(this.findPageIndex("top_share"));
    }

    private void onTipBarClick(View view) {
        NotificationUtils.openNotificationSettings(this.getContext());
        Analytics.logEvent("Noti_TipBar_Click");
    }

    private void onTipBarCloseClick(View view) {
        Analytics.logEvent("Noti_TipBar_Close_Click");
        // The stored flag makes updateTipBarVisibility keep the bar hidden on later calls as well.
        PreferenceStore.getInstance().put("notif_tipbar_closed", Boolean.TRUE);
        this.tipBar.setVisibility(View.GONE);
    }

    /**
     * Exactly one SelectableTab page, the one at currentItem, ends up active; pages that are not
     * SelectableTab are skipped.
     */
    private void notifyTabSelected(int currentItem) {
        if (CollectionUtils.isEmptyCollection(this.pages)) {
            return;
        }
        // Failures are logged rather than thrown, so a bad page cannot break a tab switch.
        try {
            for (int i = 0; i < this.pages.size(); i++) {
                if (this.pages.get(i) instanceof SelectableTab) {
                    ((SelectableTab) this.pages.get(i)).setActive(i == currentItem);
                }
            }
        } catch (Exception e) {
            Logger2.error("Main.Pack", "notifyTabSelected: ", e);
        }
    }

    /**
     * Returns the first page whose matchesPageId accepts the id, or -1 for an empty id or when no
     * page matches; callers treat -1 as a no-op.
     */
    private int findPageIndex(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return -1;
        }
        for (int i = 0; i < this.pages.size(); i++) {
            if (((BaseFragment) this.pages.get(i)).matchesPageId(pageId)) {
                Logger2.debug("Main.Pack", "PageId : " + pageId + " -> " + i);
                return i;
            }
        }
        Logger2.debug("Main.Pack", "PageId : " + pageId + " -> 0");
        return -1;
    }
}
