/*
 * Hosts a ViewPager holding a single "New" TagStickerFragment for the tag passed in the arguments,
 * and shows a banner ad for the stb1 placement above or below it. onViewCreated builds the pager
 * and picks the ad container; onActivityCreated then registers the ad listener, whose results are
 * rendered on the UI thread until onDestroy unregisters it.
 */
package app.sticker.ui2;

import app.config2.RemoteConfigLoader;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.sticker.item.SelectableTab;
import app.sticker.ui3.StickerPagerAdapter;
import app.analytics2.Analytics;

import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.listener.AdListener2;

import base.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.LinkedList;
import java.util.List;

public class TagPagerFragment extends BaseFragment {

    private ViewGroup adContainer;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    /**
     * Pages in pager order; the same list backs the pager adapter, tab activation and tab
     * analytics.
     */
    private final List<Fragment> fragments = new LinkedList<>();

    private void onAdLoaded(AdWrapper adWrapper) {
        ThreadUtils.runOnUi(() -> showAdOnUi(adWrapper));
    }

    private AdListener2 adListener = new AdListener2() {

        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
            TagPagerFragment.this.onAdLoaded(adWrapper);
        }
    };

    private void initViews(View fragView) {
        viewPager = fragView.findViewById(R.id.multi_list);
        // An ad position of 0 uses the top container, any other value the bottom one.
        adContainer = fragView.findViewById(RemoteConfigLoader.getInstance().getAdStb1Pos() == 0 ? R.id.banner_ad_container_top : R.id.banner_ad_container_bottom);

        Bundle args = getArguments();
        // Without arguments no pager adapter or page is created.
        if (args == null) {
            return;
        }

        // A missing tag becomes an empty string, for which TagStickerFragment loads nothing.
        String tagName = args.getString("tag", "");
        TagStickerFragment newFragment = new TagStickerFragment();
        newFragment.setTitle(getString(R.string.tag_string_new));
        newFragment.setTabKey("New");
        newFragment.setTag(tagName);
        newFragment.setPage(1);
        fragments.add(newFragment);

        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);

                try {
                    // The event name is built from the page's tab name; a page that is not a
                    // BaseFragment is skipped silently.
                    Analytics.logEvent("STag_" + ((BaseFragment) fragments.get(position)).getTabName() + "_Tab");
                } catch (Exception ignored) {
                }
            }
        });

        // Keeps every page alive; with one page the limit is 0, which ViewPager raises to its
        // minimum of 1.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        selectTab(0);
    }

    private void selectTab(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(position, false);

        updateTabs(position);
    }

    private void showAdOnUi(AdWrapper adWrapper) {
        renderAdView(adWrapper);
    }

    private void loadPreferredAd() {
        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo("stb1"), adListener);
    }

    private void updateTabs(int position) {
        // Only the page at position is set active and all other SelectableTab pages inactive;
        // errors are swallowed.
        if(!CollectionUtils.isEmptyCollection(fragments)) {
            try {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof SelectableTab) {
                        ((SelectableTab) fragments.get(i)).setActive(i == position);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void renderAdView(AdWrapper adWrapper) {
        // Renders only into an enabled container while the activity is still there; old views are
        // removed first so a new ad replaces the previous one.
        if (adContainer.isEnabled() && !ActivityUtils.isActivityGone(getContext())) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            View adView = View.inflate(getContext(), R.layout.layout_tab_ad_banner, null);
            AdRenderer.renderInto(getContext(), adContainer, adView, adWrapper, "stb1");
        }
    }

    /**
     * Registration waits until the activity exists; ads arriving before onDestroy are drawn into
     * adContainer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPreferredAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tab_with_host, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().unregisterLoadListener(adListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
