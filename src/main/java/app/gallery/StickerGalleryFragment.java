/*
 * Hosts a tabbed pager with two image-picker pages, Library and Gallery, plus a DIY
 * AnimTemplateFragment page when the default category is animated. It also shows a native ad for
 * placement "sgb1". On resume it registers a load listener and starts auto refresh. Loaded ads are
 * rendered on the UI thread into adContainer, a failed non-preload load schedules another refresh,
 * and a shown ad triggers a preload. On pause the listener is unregistered and refresh stops. Page
 * changes are pushed to each SelectableTab page through setActive, and the selected tab's text is
 * made bold.
 */
package app.gallery;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.analytics2.Analytics;
import app.listeners.StringCallback;
import app.sticker.item.SelectableTab;
import app.sticker.ui3.StickerPagerAdapter;
import app.lifecycle.StickerConstants;
import app.sticker2.LocalStickerHelper;
import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads2.AdLoadException;
import imagepicker.ImagePickerFragment;
import ads.listener.AdListener2;
import base.BaseFragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import log.Logger2;

public class StickerGalleryFragment extends BaseFragment implements StringCallback {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Pages in pager order: index 0 is Library, 1 is Gallery, and 2 is DIY only when the default
     * category is animated. The jumps to index 2 below depend on this order.
     */
    private final List fragments = new ArrayList<>();
    private final String tag = "StickerGalleryFragment";
    private ViewGroup adContainer;
    private ViewGroup adPlaceholder;



    public StickerGalleryFragment() {
        super();
    }

    @Override
    public void onSelectTab(String result) {
        if(StringUtils.equalsText(result, "template")) {
            viewPager.setCurrentItem(2);
        }
    }

    private void showAdLater(AdWrapper wrapper){
        // Rendering is posted to the UI thread with ThreadUtils, so view changes happen there
        // whatever thread the load callback runs on.
        ThreadUtils.runOnUiThread(() -> {
            showAdInternal(wrapper);
        });
    }

    private final AdListener2 adListener = new AdListener2() {

         @Override
         public void onAdLoaded(AdInfo adInfo, AdWrapper object, boolean preload) {
             showAdLater(object);
         }

         @Override
         public void onAdLoadFailed(AdInfo adInfo, boolean preload, AdLoadException e) {
             // Preload failures are ignored. A failed display load goes back to autoRefresh with a
             // first delay argument of 2000 and the configured refresh interval.
             if (preload) return;
             Logger2.d(tag, "onAdLoadFailed: " + adInfo.getPid());
             AdManager.getInstance().autoRefresh(adInfo, 2000, AdConfig2.getAdRefreshInterval());
         }

         @Override
         public void onAdShown(AdWrapper wrapper) {
             // Once an ad is shown, the next ad for the same "sgb1" placement is preloaded.
             AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("sgb1"));
         }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        adContainer = view.findViewById(R.id.ad_container);
        adPlaceholder = view.findViewById(R.id.ad_placeholder);

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        fragments.clear();
        BaseFragment library = ImagePickerFragment.newInstance(null);
        library.setTitle("Library");
        library.setPageName("Library");
        fragments.add(library);
        BaseFragment gallery = ImagePickerFragment.newInstance(ImagePickerFragment.picturesDir);
        gallery.setTitle("Gallery");
        gallery.setPageName("Gallery");
        fragments.add(gallery);
        if (StickerConstants.defaultCategory.isAnimated()) {
            BaseFragment diyFragment = new AnimTemplateFragment();
            diyFragment.setTitle("DIY");
            diyFragment.setPageName("DIY");
            fragments.add(diyFragment);
        }
        // Keeps every page except the current one alive. For example, 3 pages give a limit of 2,
        // so no page is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        StickerPagerAdapter pageAdapter = new StickerPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        // Swipes and setCurrentItem calls both reach notifyTabSelected here, so each SelectableTab
        // learns whether it is the current page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyTabSelected(position);
            }
        });

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            public void onTabUnselected(TabLayout.Tab tab) {
                applyTabStyle(tab, Typeface.NORMAL);
            }

            public void onTabSelected(TabLayout.Tab tab) {
                applyTabStyle(tab, Typeface.BOLD);
                // smoothScroll is false, so a tab tap jumps straight to its page.
                viewPager.setCurrentItem(tab.getPosition(), false);
                Analytics.logEvent("StickerGallery_Tab_select_" + tab.getPosition());
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setupWithViewPager(viewPager);
        // Clearing removes every tab listener, including any installed by setupWithViewPager.
        // After the re-add, only tabSelectedListener handles taps, and it switches pages itself.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // With no new stickers and an animated category, the pager opens on DIY at index 2;
        // otherwise it opens on Library at 0. The new-sticker marks are cleared only after they
        // have chosen the start page.
        boolean hasNew = LocalStickerHelper.hasNewStickers();
        int pos = 0;
        if (!hasNew && StickerConstants.defaultCategory.isAnimated()) {
            pos = 2;
        }
        viewPager.setCurrentItem(pos, false);
        if (hasNew) {
            LocalStickerHelper.clearNewStickerMarks();
        }
    }

    private void showAdInternal(AdWrapper wrapper) {
        renderAd(wrapper);
    }

    private void registerAd() {
        AdInfo adInfo = AdConfig2.getAdInfo("sgb1");
        AdManager.getInstance().registerLoadListener(adInfo, adListener);
        // Starts refreshing with a delay of 0 at the configured interval. onPause undoes both this
        // and the listener registration.
        AdManager.getInstance().autoRefresh(adInfo, 0, AdConfig2.getAdRefreshInterval());
    }

    /**
     * 通知各页面当前选中的是哪个TAB
     */
    private void notifyTabSelected(int pos) {
        // Exactly the page at pos gets setActive(true), and every other SelectableTab gets false.
        // An exception from a page is logged and ends the loop for the pages after it.
        if (CollectionUtils.isEmptyCollection(fragments)) {
            return;
        }
        try {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof SelectableTab) {
                    ((SelectableTab) fragments.get(i)).setActive(i == pos);
                }
            }
        } catch (Exception e) {
            Logger2.e(tag, "notifyTabSelected: ", e);
        }
    }


    private void renderAd(AdWrapper wrapper) {
        // Skips rendering when the container is disabled or the fragment is not added, since
        // requireContext throws when the fragment is not attached.
        if(!adContainer.isEnabled() || !isAdded()) {
            return ;
        }
        // Old ad views are removed before the new one is rendered, and the placeholder is hidden
        // once an ad is shown.
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        adPlaceholder.setVisibility(View.GONE);

        View contentView = View.inflate(requireContext(), R.layout.style_ad_native_sticker_base, null);
        AdRenderer.renderInto(requireContext(), adContainer, contentView, wrapper, "sgb1");
    }


    private void applyTabStyle(TabLayout.Tab tab, int style) {
        if (StringUtils.isNullOrEmptyObject(tab.getText())) {
            return;
        }
        String tabText = tab.getText().toString();
        SpannableString spannableString = new SpannableString(tabText);
        // Wraps the full text in one style span; for example, "Gallery" gets a span over 0 to 7.
        // Null or empty text is left untouched.
        spannableString.setSpan(new StyleSpan(style), 0, tabText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tab.setText(spannableString);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both steps of registerAd, so the listener and refresh are active only between
        // onResume and onPause.
        AdManager.getInstance().unregisterLoadListener(adListener);
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("sgb1"));
    }

    @Override
    public void onResume() {
        super.onResume();
        registerAd();
    }
}
