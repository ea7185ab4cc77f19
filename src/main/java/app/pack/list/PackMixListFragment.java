/*
 * Hosts a ViewPager of child tab fragments built from the page config's children, paired with a
 * TabLayout. setupViews fills tabFragments, wires the pager adapter and listeners, and then
 * selects the default page. On every page change, updateTabSelection keeps each SelectableTab's
 * active flag in step with the current page. selectPageById finds the first tab that matches a
 * page id. When that tab is itself a PackMixListFragment, the id is forwarded so the nested pager
 * selects too, and analytics events name the current tab on page change and on resume.
 */
package app.pack.list;

import base.BaseFragment;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.config.TabConfig;
import app.event.EventBus;
import app.event.MsgEvent;
import app.sticker.item.SelectableTab;
import app.sticker.ui3.StickerPagerAdapter;

import support.ReflectUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.LinkedList;
import java.util.List;

import log.Logger2;

public class PackMixListFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Shared by the pager adapter and the selection helpers. Index i here is page i of the
     * ViewPager, so the list must not be reordered after the adapter is built.
     */
    private List tabFragments = new LinkedList();
    private StickerPagerAdapter pagerAdapter;

    /**
     * Static accessors let the anonymous page-change listener reach this fragment's private state.
     */
    static List getTabFragments(PackMixListFragment packMixListFragment) {
        return packMixListFragment.tabFragments;
    }

    static void onPagerSelected(PackMixListFragment packMixListFragment, int i) {
        packMixListFragment.updateTabSelection(i);
    }

    private void trackCurrentPackTab() {
        // Skipped before setupViews has run or when no tabs were created, since getCurrentItem
        // would otherwise index an empty list.
        if (this.viewPager == null || this.tabFragments.isEmpty()) {
            return;
        }
        Analytics.trackWithParams("PackMixList_" + ((BaseFragment) this.tabFragments.get(this.viewPager.getCurrentItem())).getTabName() + "_Tab", AnalyticsParams.fromSource(getSource()));
    }

    private void setupViews(View view) {
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Clearing first keeps a second onViewCreated from doubling the tab list.
        this.tabFragments.clear();
        this.tabFragments.addAll(TabConfig.INSTANCE.createTabItems(pageConfig().getChildren(), getTabParams()));
        this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), this.tabFragments);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                PackMixListFragment.onPagerSelected(PackMixListFragment.this, i);
                // Any failure while tracking is swallowed so that analytics cannot break page
                // switching. The event fires only while this fragment is visible.
                try {
                    if (PackMixListFragment.this.isVisible()) {
                        Analytics.track("PackMixList_" + ((BaseFragment) PackMixListFragment.getTabFragments(PackMixListFragment.this).get(i)).getTabName() + "_Tab");
                    }
                } catch (Exception unused) {
                }
            }
        });
        // Keeps every tab page created. For example, with 4 tabs the limit is 3, so no page is
        // ever torn down. Values below 1 fall back to ViewPager's default.
        this.viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
        this.viewPager.setAdapter(this.pagerAdapter);
        // setupWithViewPager creates the tab views, so the margins can only be applied after this
        // call.
        this.tabLayout.setupWithViewPager(this.viewPager);
        applyTabMargins();
        // onTabSelected here does not call super, so this listener only clears a badge on
        // selection. Reselecting the current tab posts a bus event instead of changing page.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                EventBus.getInstance().post(new MsgEvent(201, "top"));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }
            }
        });
        // Runs last, so the tab list, adapter and listeners are all in place before a page is
        // chosen.
        selectPageById(defaultPageId);
    }

    private void selectPage(int i) {
        // Out-of-range indexes, including -1 and any index on an empty pager, are ignored rather
        // than passed to the ViewPager.
        if (i < 0 || i >= this.pagerAdapter.getCount()) {
            return;
        }
        // Switches without animation. updateTabSelection is also called directly so that the
        // active flags do not depend on the page-change listener firing.
        this.viewPager.setCurrentItem(i, false);
        updateTabSelection(i);
    }

    /**
     * Marks only the SelectableTab at selectedIndex active and every other one inactive. Pages that are
     * not selectable are skipped.
     */
    private void updateTabSelection(int selectedIndex) {
        if (CollectionUtils.isEmpty(this.tabFragments)) {
            return;
        }
        try {
            // Example: for tabs [A, B, C] where only A and C are SelectableTab and selectedIndex
            // is 2, A becomes inactive, B is skipped and C becomes active.
            for (int i = 0; i < this.tabFragments.size(); i++) {
                if (this.tabFragments.get(i) instanceof SelectableTab) {
                    ((SelectableTab) this.tabFragments.get(i)).setActive(i == selectedIndex);
                }
            }
        } catch (Exception unused) {
        }
    }

    // The tab views sit inside TabLayout's internal strip, which is only reachable by reflection.
    private void applyTabMargins() {
        try {
            // Reads the TabLayout field named slidingTabIndicator. If the field cannot be read or
            // is not a LinearLayout, nothing changes, and any exception is swallowed.
            Object strip = ReflectUtils.getField(this.tabLayout, "slidingTabIndicator");
            if (strip instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) strip;
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (linearLayout.getChildAt(i) instanceof TabLayout.TabView) {
                        TabLayout.TabView tabView = (TabLayout.TabView) linearLayout.getChildAt(i);
                        if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                            marginLayoutParams.setMarginStart(ActivityUtils.getDimensionPixelSize(R.dimen.q_small_perfect));
                            marginLayoutParams.setMarginEnd(ActivityUtils.getDimensionPixelSize(R.dimen.q_small_perfect));
                            // Start and end margins both use the q_small_perfect dimension.
                            // setLayoutParams is called again so that the edited params take
                            // effect.
                            tabView.setLayoutParams(marginLayoutParams);
                        }
                    }
                }
            }
        } catch (Exception unused) {
        }
    }

    public void selectPageById(String pageId) {
        // An empty id does nothing. Only the first matching tab is selected, and the loop returns
        // right after it.
        if (!StringUtils.isEmpty(pageId)) {
            for (int i = 0; i < this.tabFragments.size(); i++) {
                if (((BaseFragment) this.tabFragments.get(i)).matchesPageId(pageId)) {
                    Logger2.info("Main.Pack.Mix", "PageId : " + pageId + " -> " + i);
                    selectPage(i);
                    // A nested mix fragment receives the same id, so its own pager can select the
                    // matching child page.
                    if (this.tabFragments.get(i) instanceof PackMixListFragment) {
                        ((PackMixListFragment) this.tabFragments.get(i)).selectPageById(pageId);
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_pack_viewpager, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the current tab with the stored source, then resets the source to null so that
        // later resumes do not repeat it.
        trackCurrentPackTab();
        setSource(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews needs the inflated view, so it runs here rather than in onCreateView.
        setupViews(view);
    }

}
