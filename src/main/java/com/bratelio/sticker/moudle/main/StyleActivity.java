/*
 * Hosts the home screen: a pager indicator built from StickerConstants.iconResIds, one container
 * per tab id, a maker button and an optional ad container. onCreate builds the layout through
 * bindViews and then initPager, subscribes to the event bus and starts the launch and quit-ad
 * helpers. Tab changes go through showTab, which attaches the chosen tab's fragment and detaches
 * the rest in one transaction. onResume refreshes the new-sticker badge, routes a "deep_link"
 * extra to a tab and decides whether to preload a quit ad, and onCleanup removes the fragments,
 * the subscription and the helpers.
 */
package com.bratelio.sticker.moudle.main;

import app.listeners.StringCallback;
import app.quit.QuitAdManager;
import launch.LaunchHelper;
import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.permission.PermissionType;
import app.sticker2.LocalStickerHelper;
import app.sticker2.WhatsAppHelper;
import app.analytics2.Analytics;
import app.lifecycle.ActivityBase;
import app.lifecycle.StickerConstants;
import app.sticker.cloud.GlobalSettingsHelper;
import app.config2.RemoteConfigLoader;
import app.packs.PackListFragment;
import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;
import base.BaseFragment;
import viewutils.RecyclerUtils;
import core.AppContext;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import log.Logger2;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.DebugToast;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.MainPagerIndicator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class StyleActivity extends ActivityBase {
    /**
     * Tab container ids; an index into this array is the position used by the indicator, by
     * selectedIndex and by the click listener.
     */
    private final int[] tabIds = StickerConstants.iconResIds;
    /**
     * Holds the fragments added in initPager so onCleanup can remove them.
     */
    private final Set pendingFragments = new LinkedHashSet();
    private int exitPressCount;
    /**
     * Starts at -1 so the first showTab call can never take the reselect branch.
     */
    private int selectedIndex = -1;
    private View overlayView;
    private MainPagerIndicator pagerIndicator;
    private Fragment currentFragment;
    private FrameLayout makerButton;
    private FrameLayout adContainer;
    /**
     * Collects the event-bus subscription so disposeSubscription can cancel it; null once
     * disposed.
     */
    private CompositeDisposable eventSubscription;
    private MainPagerIndicator.IndicatorClickListener tabClickListener;
    private QuitAdManager homeHelper;
    private LaunchHelper launchHelper;

    public StyleActivity() {
        // Indicator taps are translated from position to tab id through tabIds; double taps do
        // nothing.
        tabClickListener = new MainPagerIndicator.IndicatorClickListener() {
            @Override
            public void onIndicatorClick(View view, int index) {
                selectTab(tabIds[index]);
            }

            @Override
            public void onIndicatorDoubleClick(View view, int index) {

            }
        };
    }

    private void bindViews() {
        this.overlayView = findViewById(R.id.pager_overlay);
        this.makerButton = findViewById(R.id.btn_maker);
        makerButton.setOnClickListener(v -> onMakerClick(v));
    }

    private void setupLayout() {
        this.bindViews();
        // initPager shows makerButton and overlayView, so bindViews has to run first.
        this.initPager();
    }

    private void onStoragePermissionResult(PermissionResult result) {
        if (!result.isGrantedAll()) {
            return;
        }
        // Opens the gallery only when every requested permission was granted; a partial grant does
        // nothing.
        StickerGalleryActivity.start(this);
    }

    private void onMakerClick(View v) {
        // Repeated taps within the fast-click window are dropped before any logging or permission
        // request.
        if (ActivityUtils.isFastClick(v)) {
            return;
        }
        Analytics.logEvent("Main_Maker");
        PermissionRequester.request(this, getSupportFragmentManager(), PermissionType.STORAGE, "Home", false, result -> onStoragePermissionResult(result));
    }

    private void refreshBadgeDeferred() {
        refreshBadge();
    }

    private void updateTabBadge(int tab, boolean visible) {
        applyTabBadge(tab, visible);
    }

    private void resetExitPressCount() {
        exitPressCount = 0;
    }

    private void postRefreshBadge() {
        // This and postTabBadge hand their view update to ThreadUtils.post instead of running it
        // inline.
        ThreadUtils.post(() -> refreshBadgeDeferred());
    }

    private void refreshBadge() {
        boolean e = LocalStickerHelper.hasNewStickers();
        // INVISIBLE rather than GONE keeps the badge's space in the layout while hidden.
        findViewById(R.id.icon_setup_badge).setVisibility(e ? View.VISIBLE : View.INVISIBLE);
    }

    private void postTabBadge(int tab, boolean visible) {
        ThreadUtils.post(() -> updateTabBadge(tab, visible));
    }

    private void applyTabBadge(int tab, boolean show) {
        // an unknown tab falls back to the last position
        int pos = 0;
        for (int i = 0; i < tabIds.length; i++) {
            pos = i;
            if (tab == tabIds[i]) {
                break;
            }
        }
        // The position is used as a child index of the indicator, so it only lines up if children
        // were added in tabIds order.
        View v = pagerIndicator.getChildAt(pos);
        v.findViewById(R.id.indicator_dot_view).setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    private void onTabSwitched(int tab) {
    }

    private void subscribeEvents() {
        eventSubscription = new CompositeDisposable();
        EventBus.getInstance()
                .observe(MsgEvent.class)
                .subscribe(new NoOpSubscriber<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Each disposable is kept in the composite so disposeSubscription can stop
                        // delivery.
                        eventSubscription.add(disposable);
                    }

                    @Override
                    public void onNext(Object msg) {
                        handleEvent((MsgEvent) msg);
                    }

                    public void handleEvent(MsgEvent event) {
                        // Only this event code triggers a badge refresh; every other event is
                        // ignored.
                        if (event.getCode() != 400001) {
                            return;
                        }
                        postRefreshBadge();
                    }
                });
    }

    private void disposeSubscription() {
        if (this.eventSubscription == null) {
            return;
        }
        // The field is nulled in every non-null case, so a second call returns at the null check.
        if (!this.eventSubscription.isDisposed()) {
            this.eventSubscription.clear();
            this.eventSubscription.dispose();
        }
        this.eventSubscription = null;
    }

    private void handleDeepLink(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            // The extra is type-checked as a Uri before it is read into a Uri variable, so any
            // other Parcelable returns quietly instead of failing the cast.
            Object param = intent.getParcelableExtra("deep_link");
            if (!(param instanceof Uri)) {
                return;
            }
            Uri uri = intent.getParcelableExtra("deep_link");
            // Expected shape: two or more path segments with "m" first; a path /m/mine?tab=x gives
            // segments ["m","mine"] and leads to showTab(R.id.tab_mine, "x").
            if (uri.getPathSegments().size() < 2) {
                return;
            }
            if (!StringUtils.equalsText(uri.getPathSegments().get(0), "m")) {
                return;
            }
            // Clearing the intent stops the same link from being routed again on the next resume;
            // the rest of onResume then reads a null intent.
            this.setIntent(null);
            String path = uri.getPathSegments().get(1);
            String tabExtra = uri.getQueryParameter("tab");
            if (StringUtils.equalsText(path, "style")) {
                showTab(R.id.tab_style, tabExtra);
                return;
            }

            if (StringUtils.equalsText(path, "mine")) {
                showTab(R.id.tab_mine, tabExtra);
                return;
            }
        } catch (Exception e) {
            Logger2.error("MainActivity", e);
        }
    }

    private void initPager() {
        pagerIndicator = findViewById(R.id.icon_indicator);
        this.pagerIndicator.setIndicatorClickListener(this.tabClickListener);
        this.pagerIndicator.setEnableText(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int tab : this.tabIds) {
            Fragment fragment = null;
            // Only the maker and style ids get an indicator, only the style id gets a fragment,
            // and any other id adds nothing.
            if (tab != R.id.tab_maker) {
                if (tab == R.id.tab_style) {
                    this.pagerIndicator.addIndicator(R.drawable.ic_nav_explore, R.string.app_name);
                    fragment = new PackListFragment();
                }
            } else {
                this.pagerIndicator.addIndicatorWithState(R.drawable.ic_nav_create, 0, false);
                this.makerButton.setVisibility(View.VISIBLE);
                this.overlayView.setVisibility(View.VISIBLE);
            }

            if (fragment == null) {
                continue;
            }

            pendingFragments.add(fragment);

            transaction.replace(tab, fragment);
            // Fragments are capped at STARTED here; showTab raises the selected one to RESUMED.
            transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }

        // commitNow makes the fragments findable by findFragmentById before selectTab runs below.
        transaction.commitNow();

        boolean e = false;
        // Hides the style tab's indicator dot through a posted update.
        postTabBadge(R.id.tab_style, e);

        selectTab(R.id.tab_style);
    }

    public void selectTab(int tab) {
        this.showTab(tab, null);
    }

    public void showTab(int tab, String extras) {
        try {
            int i = 0;
            int pos = 0;
            // an unknown tab falls back to the last position
            for (i = 0; i < this.tabIds.length; i++) {
                pos = i;
                if (tab == this.tabIds[i]) {
                    break;
                }
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Choosing the tab already shown switches nothing: its fragment gets onSelectTab
            // again, the style tab also posts a refresh event, and the transaction begun above is
            // never committed.
            if (pos == this.selectedIndex) {
                Fragment fragment = fm.findFragmentById(tab);
                if (fragment instanceof StringCallback) {
                    ((StringCallback) fragment).onSelectTab(extras);
                }

                if (tab == R.id.tab_style) {
                    EventBus.getInstance().post(new MsgEvent(100, "refresh"));
                }

                return;
            }

            // For a real switch, the new position is recorded and logged before any view changes.
            this.selectedIndex = pos;
            Analytics.logEvent("Main_" + this.launchHelper.getTabName(tab));
            this.pagerIndicator.setCurrentItem(pos);
            this.onTabSwitched(tab);
            // Every tab container is visited: the chosen one is shown and its fragment attached
            // and resumed, each other container is made INVISIBLE and its fragment detached.
            for (i = 0; i < this.tabIds.length; i++) {

                int d = this.tabIds[i];
                boolean visible = tab == d;

                View c = findViewById(d);

                if (visible) {
                    RecyclerUtils.show(c, null);
                } else {
                    c.setVisibility(View.INVISIBLE);
                }

                Fragment fragment = fm.findFragmentById(d);
                if (fragment == null) {
                    continue;
                }

                if (visible) {
                    // onBackPressed gives this fragment the first chance to consume a back press.
                    currentFragment = fragment;
                    transaction.attach(fragment);
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                    if (fragment instanceof StringCallback) {
                        ((StringCallback) fragment).onSelectTab(extras);
                    }

                    continue;
                }

                transaction.detach(fragment);
            }
            transaction.commitNow();
            return;
        } catch (Exception e) {
            Logger2.error("MainActivity", e);
        }
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();

        this.launchHelper.onDestroy();

        this.homeHelper.detach();
        this.disposeSubscription();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Removes the fragments added by initPager; unlike the commitNow used when adding them,
        // commit here is asynchronous.
        Iterator<BaseFragment> it = pendingFragments.iterator();
        while (it.hasNext()) {
            Fragment item = it.next();
            transaction.remove(item);
        }
        transaction.commit();
        this.pendingFragments.clear();
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment).interceptBack()) {
            return;
        }

        if (exitPressCount > 0) {
            Analytics.logEvent("Main_Exited");
            finish();
            return;
        }

        // A shown quit ad consumes the press and leaves exitPressCount at 0.
        boolean adShown = homeHelper.showQuitAd();
        if (adShown) {
            return;
        }

        // Arms the exit for 2000 ms: a second press in that window logs Main_Exited and finishes,
        // otherwise the count returns to 0.
        exitPressCount++;
        DebugToast.showShortToast(AppContext.getContext(), "Press once again to exit");
        ThreadUtils.postDelayed(this::resetExitPressCount, 2000L);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        GlobalSettingsHelper.updateFirstInState();

        setStatusBarVisible(false);

        launchHelper = new LaunchHelper(this);
        homeHelper = new QuitAdManager(this);

        setupLayout();
        subscribeEvents();

        launchHelper.onCreate();

        // The open event and the package report are handed to ThreadUtils.postDeferred instead of
        // running inside onCreate.
        ThreadUtils.postDeferred(() -> {
            Analytics.logEvent("Main_Open");
            WhatsAppHelper.reportExistingPackages();
        });

        adContainer = findViewById(R.id.main_ad_container);

        // The ad container is shown only when the default category is the style one and remote
        // config enables the pop banner.
        boolean didFirstInShow = (StickerConstants.defaultCategory.isStyle() && RemoteConfigLoader.getInstance().isPopBannerEnabled());
        adContainer.setVisibility(didFirstInShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.launchHelper = null;
        this.homeHelper = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent so the deep-link and launch handling in onResume see it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume as well as on the matching event-bus message.
        postRefreshBadge();

        launchHelper.onResume();

        // Deep links are handled before launchHelper.handleIntent; a handled link clears the
        // intent, so the code below gets null.
        handleDeepLink(getIntent());

        Intent intent = getIntent();
        launchHelper.handleIntent(intent);

        // A missing "enable_ad" extra counts as true and preloads the quit ad; an explicit false
        // skips preloading once and is set back to true, so the next resume preloads.
        if (intent == null || intent.getBooleanExtra("enable_ad", true)) {
            this.homeHelper.preloadAd();
        } else {
            intent.putExtra("enable_ad", true);
        }
    }
}
