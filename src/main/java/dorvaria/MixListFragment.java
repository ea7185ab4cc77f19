/*
 * Shows the child tabs of its own page config as swipeable pages with a linked tab strip.
 * onViewCreated builds the pages. Each page change, whether from a swipe or from jumpToPage, marks
 * the page at that position active and every other SelectableTab page inactive. jumpToPage may be
 * called before the view exists: the id then waits in pendingPageId and is applied at the end of
 * onViewCreated.
 */
package dorvaria;

import app.config.TabConfig;
import app.sticker.item.SelectableTab;
import app.sticker.ui3.StickerPagerAdapter;
import base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker tab with child tabs: its tab's children, built by TabConfig, in a ViewPager linked to
 * a TabLayout. jumpToPage opens the child whose page id matches.
 */
public class MixListFragment extends BaseFragment {
    private final List<BaseFragment> pages = new ArrayList<>();
    private ViewPager viewPager;
    private String pendingPageId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_pack_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // Clearing first keeps a recreated view from adding a second set of pages.
        pages.clear();
        pages.addAll(TabConfig.INSTANCE.createPackTabItems(pageConfig().getChildren(), getTabParams()));
        // Keeps every page alive: with 4 pages the limit is 3, so all pages stay within reach of
        // any selected one. With 0 or 1 pages it stays at 1.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        viewPager.setAdapter(new StickerPagerAdapter(getChildFragmentManager(), pages));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActivePage(position);
            }
        });
        // The listener fires only when the page changes, so the first page is marked active here.
        setActivePage(0);
        if (pendingPageId != null) {
            jumpToPage(pendingPageId);
        }
    }

    /** Opens the child tab whose page id matches; before the view exists, once it does. */
    public void jumpToPage(String pageId) {
        if (viewPager == null) {
            pendingPageId = pageId;
            return;
        }
        // An empty id, or one that no page matches, only clears the pending id and leaves the
        // current page as it is.
        pendingPageId = null;
        if (StringUtils.isEmpty(pageId)) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).matchesPageId(pageId)) {
                viewPager.setCurrentItem(i, false);
                // This is called directly as well, because the listener may not fire when page i
                // is already the current one.
                setActivePage(i);
                return;
            }
        }
    }

    private void setActivePage(int position) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof SelectableTab) {
                ((SelectableTab) pages.get(i)).setActive(i == position);
            }
        }
    }
}
