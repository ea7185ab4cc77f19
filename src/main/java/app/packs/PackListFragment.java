/*
 * Builds the packs screen. onCreateView inflates the layout, and onViewCreated binds the pager,
 * tab bar and terms banner, builds the tab fragments and preloads two ads. Which tabs appear
 * depends on remote config switches and on the default sticker category. A selection by swiping,
 * by tapping a tab, or through onSelectTab always reaches notifyTabSelected, which marks only the
 * matching SelectableTab active. The terms banner follows GlobalSettingsHelper and is shown again
 * or hidden whenever the fragment is shown or hidden.
 */
package app.packs;

import app.listeners.StringCallback;

import app.sticker.cloud.GlobalSettingsHelper;

import app.sticker.ui.DalveRoListFragment;

import base.BaseFragment;

import app.sticker.ui3.StickerPagerAdapter;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;

import ads.manager.AdManager;

import java.util.LinkedList;
import java.util.List;

import ralmelor.RalmeLorListFragment;

import app.sticker.online.OnlineStickerFragment;

import app.report3.OnlineStickerListFragment;

import app.lifecycle.StickerConstants;

import app.config2.RemoteConfigLoader;

import app.event.EventBus;
import app.event.MsgEvent;

import app.analytics2.Analytics;

import app.storage.PreferenceStore;

import app.sticker.item.SelectableTab;

import app.ads2.AdConfig2;

import log.Logger2;

/**
 * Hosts the pack tabs in a ViewPager. The order of tabFragments is both the adapter order and the
 * tab index, and onSelectTab selects a tab by key.
 */
public class PackListFragment extends BaseFragment implements StringCallback {

    private StickerPagerAdapter pagerAdapter;
    private View tosView;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Preference key that defaults to true, so the new dot shows until the show tab is first
     * selected.
     */
    private final String showTabKey = "new_tab_the_show";

    private final List tabFragments = new LinkedList();


    /**
     * position is the show tab's index in tabFragments, and the listener compares tabs by that
     * index.
     */
    private void setupShowTabIcon(TabLayout.Tab tab, int position) {
        View tabView = LayoutInflater.from(this.requireContext()).inflate(R.layout.sticker_tap_new_layout, null);
        ImageView iconView = tabView.findViewById(R.id.icon);
        ImageView dot = tabView.findViewById(R.id.dot);

        // Set the initial icon based on the selection state
        iconView.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), tabLayout.getSelectedTabPosition() == 2 ? R.drawable.icon_the_show_on : R.drawable.icon_the_show_off));

        // Show the dot while the tab is still marked as new
        boolean isNew = PreferenceStore.getInstance().getBoolean(showTabKey, true);
        dot.setVisibility(isNew ? View.VISIBLE : View.GONE);

        tab.setCustomView(tabView);

        // Update the "show" tab when the selection changes
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab t) {
                // Check if the selected tab is the "show" tab
                if (t.getPosition() == position) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_the_show_on));
                    dot.setVisibility(View.GONE); // Hide the dot
                    PreferenceStore.getInstance().putBoolean(showTabKey, false); // Mark as not new
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t) {
                // Update the icon when the "show" tab is unselected
                if (t.getPosition() == position) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_the_show_off));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {
            }
        });
    }

    /**
     * tosView is null until setupTosBanner runs, for example if onHiddenChanged comes before the
     * view is bound.
     */
    private void updateTosVisibility() {
        if (tosView == null) {
            return;
        }
        tosView.setVisibility(
                GlobalSettingsHelper.shouldShowMainTosTip() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Pack is always index 0 and Sticker always index 1, then show, sdcard and Anim are added if
     * their conditions hold. Example: a style category that is not animated, with both switches
     * on, gives Pack, Sticker, show, sdcard. An animated category gives Pack, Sticker, Anim,
     * because show needs a category that is not animated.
     */
    private void setupPagerAndTabs() {
        RalmeLorListFragment packTab = new RalmeLorListFragment();
        packTab.setPageSize(110);
        packTab.setTabKey("Pack");
        packTab.setTitle(getString(R.string.sticker));
        packTab.setLoadingMore(StickerConstants.defaultCategory.isAnimated());
        tabFragments.add(packTab);

        OnlineStickerFragment stickerTab = new OnlineStickerFragment();
        stickerTab.setTitle(getString(R.string.tab_stickers));
        stickerTab.setTabKey("Sticker");
        tabFragments.add(stickerTab);

        // check the Show switch and that the category is not animated
        if (RemoteConfigLoader.getInstance().isShowFeatureSwitch()
                && !StickerConstants.defaultCategory.isAnimated()) {
            OnlineStickerListFragment listFragment = new OnlineStickerListFragment();
            listFragment.setTitle("Show");
            listFragment.setTabKey("show");
            tabFragments.add(listFragment);
        }

        //show local whatsapp stickers tab
        if (StickerConstants.defaultCategory.isStyle() && RemoteConfigLoader.getInstance().isDalveRoEnabled()) {
            DalveRoListFragment localWaStickersListFragment = new DalveRoListFragment();
            localWaStickersListFragment.setTitle(getString(R.string.app_stickers));
            localWaStickersListFragment.setTabKey("sdcard");
            tabFragments.add(localWaStickersListFragment);
        }

        //display GIF tab while collection is animated
        if (StickerConstants.defaultCategory.isAnimated()) {
            OnlineStickerFragment giftTab = new OnlineStickerFragment();
            giftTab.setTitle(getString(R.string.gif));
            giftTab.setTabKey("Anim");
            giftTab.setSpanCount(1);
            giftTab.setLoaded(true);
            tabFragments.add(giftTab);
        }

        // The adapter is built from the same list, so adapter position and tab index match
        // tabFragments order.
        pagerAdapter = new StickerPagerAdapter(this.getChildFragmentManager(), this.tabFragments);
        // Swipes and tab taps both change the page, so this listener covers both and keeps the
        // active flags in step.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyTabSelected(position);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps every page alive when it is off screen.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Tapping a tab still changes the page through the listener that setupWithViewPager
        // installs. This one adds the reselect event and the analytics on top of it.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab posts event 101 with "top".
                EventBus.getInstance().post(new MsgEvent(101, "top"));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence tabTitle = tab.getText();
                if(tab.getBadge() != null){
                    tab.removeBadge();;
                }
                if(tabTitle == null){
                    return;
                }
                // The event name is the tab text without spaces; for example the show tab logs
                // "Packs_Show_Tab", and the sdcard tab, whose text is set to "", logs
                // "Packs__Tab".
                Analytics.logEvent(
                        "Packs_" + StringUtils.toStringSafe(tab.getText()).replace(" ", "") + "_Tab"
                );
            }
        });

        // Has to run after setupWithViewPager, because the tabs it customises are created there.
        applyCustomTabViews();
        // Starts on Pack, logging "Packs_Pack_Tab".
        selectTab(0);
    }

    private void setupTosBanner(View rootView) {
        tosView = rootView.findViewById(R.id.fl_tos);
        TextView tosContent = rootView.findViewById(R.id.tv_tos_content);
        tosContent.setText(Html.fromHtml(getString(R.string.main_tos)));
        // LinkMovementMethod makes the links in the HTML text clickable.
        tosContent.setMovementMethod(LinkMovementMethod.getInstance());
        rootView.findViewById(R.id.img_close).setOnClickListener(this::onTosClosed);
        GlobalSettingsHelper.removeMainTosTipCount();
        updateTosVisibility();
    }

    private void bindViews(View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        setupTosBanner(rootView);
        setupPagerAndTabs();
    }

    /**
     * An index out of range is ignored, including the -1 that onSelectTab gives when there is no
     * Anim tab.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(index, false);
        // Called directly because setCurrentItem fires no page change when the index is already
        // current.
        notifyTabSelected(index);
        Analytics.logEvent("Packs_" + ((BaseFragment)tabFragments.get(index)).getTabKey() + "_Tab");
    }

    private void onTosClosed(View view) {
        Analytics.logEvent("Pack_Tos_Closed");
        GlobalSettingsHelper.setMainTosTipDone();
        tosView.setVisibility(View.GONE);
    }

    /**
     * Only tabs that implement SelectableTab are told whether they are active; an error is logged
     * instead of breaking the selection.
     */
    private void notifyTabSelected(int selectedIndex) {
        if (CollectionUtils.isEmptyCollection(tabFragments)) {
            return;
        }
        try {
            for (int i = 0; i < tabFragments.size(); i++) {
                if (tabFragments.get(i) instanceof SelectableTab) {
                    ((SelectableTab) tabFragments.get(i)).setActive(i == selectedIndex);
                }
            }
        } catch (Exception ex) {
            Logger2.error("PackListFragment", "notifyTabSelected: ", ex);
        }
    }

    private void applyCustomTabViews() {
        // Tab i matches tabFragments.get(i) because both come from the same adapter order.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            BaseFragment fragment = (BaseFragment) tabFragments.get(i);
            if (tab == null || fragment == null) {
                continue;
            }
            if (StringUtils.equalsText(fragment.getTabKey(), "sdcard")) {
                // The sdcard tab shows only an icon: its text is cleared and a custom icon layout
                // is used.
                tab.setIcon(R.drawable.ic_menu_local_whatsapp_stickers_small);
                tab.setText("");
                tab.setCustomView(R.layout.view_tab_icon);
            } else if (StringUtils.equalsText(fragment.getTabKey(), "show")) {
                setupShowTabIcon(tab, i);//set icons for the show tab
            }
        }
    }

    @Override
    public void onSelectTab(String tabKey) {
        if (StringUtils.isEmpty(tabKey)) {
            return;
        }
        Logger2.debug("PackListFragment", "onSelectTab: " + tabKey);
        int targetIndex = 0;
        if (StringUtils.equalsText(tabKey, "sticker")) {
            targetIndex = 1;
        }
        if (StringUtils.equalsText(tabKey, "animate")) {
            targetIndex = -1;
            // If more than one tab has the Anim key, the last one wins.
            for (int i = 0; i < tabFragments.size(); i++) {
                if (StringUtils.equalsText(((BaseFragment) tabFragments.get(i)).getTabKey(), "Anim")) {
                    targetIndex = i;
                }
            }
        }
        selectTab(targetIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pack_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateTosVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Preloads the ads configured under "pdb1" and "sdb1" as soon as the view is ready.
        AdManager.getInstance().preloadAds(
                AdConfig2.getAdInfo("pdb1"),
                AdConfig2.getAdInfo("sdb1")
        );
    }
}
