/*
 * Hosts the sticker detail screen. onCreate counts this instance, reads the open parameters and
 * push data from the launching intent, builds the title bar, attaches one of two detail fragments
 * and logs an open event. A static count shared by all instances is compared with a remotely
 * configured limit to decide whether the bar offers back or home. onBackPressed clicks whichever
 * of these applies, unless the fragment takes the press first. Report screens start through a
 * result launcher whose result can close this screen, and onCleanup removes the fragment after a
 * delay.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import app.base.ContentOpener;

import app.sticker.detail.StickerCallback;
import app.sticker.detail.StickerDetailFragment;
import app.sticker.detail.StickerDetailFragment2;

import app.sticker2.PageChangeAds;
import app.sticker2.StickerFloatHelper;
import app.sticker2.GifProvider;

import titlebar.TitleBar;

import app.lifecycle.ActivityBase;
import app.config2.RemoteConfigLoader;
import app.analytics2.Analytics;
import events.EventParamsBuilder;
import app.push.PushSource;
import app.sticker.shower.ShownItemStrategy;
import app.event.Reporter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import log.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StickerDetailStyle1Activity extends ActivityBase implements StickerCallback  {

    // Currently open Activity count
    private static int openCount = 0;
    /**
     * Read once per instance. Example with a limit of 3: the first two stacked detail screens
     * count 1 and 2 and show back, while the third counts 3 and shows home.
     */
    private final long openLimit =  RemoteConfigLoader.getInstance().getSdOpenTimes();
    /**
     * When true, the back button is always visible and onBackPressed never takes the home route.
     * The home button can still appear next to it at the limit.
     */
    private final boolean fromPushMode = RemoteConfigLoader.getInstance().isDetailBackNavigationEnabled();
    private Fragment contentFragment;
    private OpenStickerDetailParams openParams;
    private String stickerId;
    private AppCompatImageView backButton,homeButton;
    /**
     * Holds string keys and values from buildPushParams; null when the intent carries no
     * OpenStickerDetailParams.
     */
    private Map  pushParams;

    private boolean isOpenLimitReached() {
        return openCount >= openLimit;
    }

    /**
     * The newer fragment type answers with its page-loaded state and the older type with its
     * guide-showing state. A null or other fragment fails both instanceof checks, so the press is
     * never taken.
     */
    private boolean isFragmentHandlingBack() {
        if (contentFragment instanceof StickerDetailFragment2) {
            return ((StickerDetailFragment2) contentFragment).isPageLoaded();
        } else if (contentFragment instanceof StickerDetailFragment) {
            return ((StickerDetailFragment) contentFragment).isGuideShowing();
        }
        return false;
    }

    private boolean isPushSource(String source) {
        return StringUtils.equalsText(source, "push");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        setPageName("StickerDetail");
        // Incremented before initUi, so this instance counts itself when its button visibility is
        // decided; onDestroy decrements it.
        openCount++;
        // An absent extra reads as -1, and that value is logged as the string "-1".
        int isHd = getIntent().getIntExtra("isHd", -1);
        int isAnim = getIntent().getIntExtra("isAnim", -1);
        // Initialize push parameters
        pushParams = buildPushParams();
        // Must run before initUi, because showFragment copies openParams and the push values into
        // the fragment arguments.
        loadOpenParams();
        initUi();
        String pushLabel = null;
        if(openParams != null) {
            pushLabel = openParams.getPushParentLabel();
        }
        // The float is removed again in onDestroy.
        StickerFloatHelper.addFloat(this);
        PageChangeAds.controller.preload();


        // Add event parameters
        EventParamsBuilder.ParamMap paramMap = EventParamsBuilder.of(this)
                .put("isHd", String.valueOf(isHd))
                .put("isAnim", String.valueOf(isAnim));

        // Report the GIF provider for stickers from the tenor portal
        if ("tenor".equals(getIntent().getStringExtra("portal")) && GifProvider.isKlipy()) {
            // The provider id is added only when the portal extra matches this literal and
            // GifProvider.isKlipy passes.
            paramMap.put("portal", GifProvider.getProviderId());
        }

        // Add push parameters
        Map pushParams = this.pushParams;
        // Copies every push entry into the event. The String casts hold because buildPushParams
        // only stores string values.
        if (pushParams != null) {
            Set pushParamsKeys = pushParams.keySet();
            if (!CollectionUtils.isEmptyCollection(pushParamsKeys)) {
                for (Object pushParamsKey : pushParamsKeys) {
                    paramMap.put((String) pushParamsKey, (String) pushParams.get((String) pushParamsKey));
                }
            }
        }

        String strategy = (openParams != null) ? openParams.getStrategy() : null;
        if (!TextUtils.isEmpty(strategy)) {
            paramMap.put("strategy", strategy);
        }
        String type = getIntent().getStringExtra("analytics_type");
        if (!TextUtils.isEmpty(type)) {
            paramMap.put("type", type);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            paramMap.put("push_label", pushLabel);
        }
        String pushStyle = (openParams != null) ? openParams.resolvePushStyle() : null;
        if (!TextUtils.isEmpty(pushStyle)) {
            paramMap.put("push_style", pushStyle);
        }
        String sticker = getIntent().getStringExtra("sticker");
        if (!TextUtils.isEmpty(sticker)) {
            paramMap.put("item_id", sticker);
        }

        // Written under the same type key as the analytics_type extra above.
        String searchType = (openParams != null) ? openParams.getSearchType() : null;
        if (!TextUtils.isEmpty(searchType)) {
            paramMap.put("type", searchType);
        }
        Analytics.logEvent("StickerDetail_Open", paramMap.build());
        // Reporter receives the item once per creation. ShownItemStrategy records it separately on
        // every onResume.
        if(openParams != null && openParams.getServerAnalysisItem() != null) {
            Reporter.getInstance().addItem(openParams.getServerAnalysisItem());
        }
    }

    private void initUi()
    {
        setupTitleBar();
        showFragment();
    }

    /**
     * Builds a new fragment on each call and replaces whatever the container holds. The older
     * StickerDetailFragment is chosen only when isExternalSource is true; otherwise
     * StickerDetailFragment2 is used.
     */
    private void showFragment() {
        if(isExternalSource()){
            contentFragment = new StickerDetailFragment();
        }else{
            contentFragment = new StickerDetailFragment2();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        String fullDataImgUrl = getIntent().getStringExtra("fulldataImgUrl");
        // Kept so onNewIntent can compare a new push sticker id with the one shown here.
        stickerId = getIntent().getStringExtra("sticker");
        bundle.putString("sticker", getIntent().getStringExtra("sticker"));
        bundle.putString("source", getIntent().getStringExtra("portal"));
        bundle.putString("external_source",getIntent().getStringExtra("external_source"));
        bundle.putString("templateId", getIntent().getStringExtra("templateId"));
        bundle.putSerializable("virtualSticker", getIntent().getSerializableExtra("virtualSticker"));
        bundle.putSerializable("mixToolSticker", getIntent().getSerializableExtra("mixToolSticker"));
        bundle.putParcelable("mineLocalSticker", getIntent().getParcelableExtra("mineLocalSticker"));
        bundle.putStringArrayList("tenorTags", getIntent().getStringArrayListExtra("tenorTags"));

        // Missing extras reach the fragment as -1, just as they do in the open event.
        int isAnim = getIntent().getIntExtra("isAnim",-1);
        int isHd = getIntent().getIntExtra("isHd",-1);
        bundle.putInt("isAnim", isAnim);
        bundle.putInt("isHd", isHd);

        if (getIntent().hasExtra("docName")) {
            bundle.putString("docName", getIntent().getStringExtra("docName"));
        }

        // Only non-empty push values are forwarded, so the fragment gets a push key only when
        // buildPushParams set it.
        if( pushParams != null ) {
            //It is from push, and the push style needs to be passed in
            String pushStyle = (String) pushParams.get("push_style");
            if (!TextUtils.isEmpty(pushStyle)) {
                bundle.putString("push_style", pushStyle);
            }

            String pushLabel = (String) pushParams.get("push_label");
            if (!TextUtils.isEmpty(pushLabel)) {
                bundle.putString("push_label", pushLabel);
            }

            String pushSource = (String) pushParams.get("push_source");
            if (!TextUtils.isEmpty(pushSource)) {
                bundle.putString("push_source", pushSource);
            }
        }

        Logger2.info("StickerDetailActivity","onCreate fulldataImgUrl = " + fullDataImgUrl);
        if (!TextUtils.isEmpty(fullDataImgUrl)) {
            bundle.putString("fulldataImgUrl", fullDataImgUrl);
        }
        // May be null when the intent had no OpenStickerDetailParams.
        bundle.putParcelable("openParams", openParams);
        contentFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container,contentFragment);
        fragmentTransaction.commit();
    }

    private void loadOpenParams(){
        Parcelable openParam =  getIntent().getParcelableExtra("openParams");
        if(openParam instanceof OpenStickerDetailParams){
            this.openParams = (OpenStickerDetailParams) openParam;
        }
    }

    private void setupTitleBar()
    {
        CustomTitleBar titleBar = findViewById(R.id.title_bar_x0896);
        TitleBar.TitleBarConfig style = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.activity_bg))
                .titleColor(getResources().getColor(R.color.black))
                .backClickListener(this::onTitleBackClicked)
                .backIcon(R.drawable.ic_back_arrow)
                .showBack(true).build();
        titleBar.setConfig(style);
        titleBar.setTitle(getString(R.string.share_to));
        addTitleBarButtons(titleBar);
    }

    /**
     * The bags container is cleared first, so repeated calls leave a single row. A new row holding
     * the back, home and text views is then inflated into it.
     */
    private void addTitleBarButtons(CustomTitleBar titleBar) {
        LinearLayout bagsLayout = titleBar.findViewById(R.id.bags);
        bagsLayout.removeAllViews();

        // Inflate the item layout
        View itemView = LayoutInflater.from(this).inflate(R.layout.layout_detail_bar_item, bagsLayout, false);

        backButton = itemView.findViewById(R.id.back_img_button);
        // Outside push mode, back and home are mutually exclusive: back shows below the limit and
        // home at or above it. In push mode back is always shown, so both can be visible at once.
        backButton.setVisibility(
                (fromPushMode || !isOpenLimitReached()) ? View.VISIBLE : View.GONE
        );
        backButton.setOnClickListener(this::onBackButtonClicked);

        // Initialize home button
        homeButton = itemView.findViewById(R.id.home_img_button);
        homeButton.setVisibility(
                isOpenLimitReached() ? View.VISIBLE : View.GONE
        );
        homeButton.setOnClickListener(this::onHomeButtonClicked);

        // Initialize text view
        TextView textView = itemView.findViewById(R.id.textView);
        textView.setText(R.string.share_to);

        // Add the inflated layout to title bar
        bagsLayout.addView(itemView);
    }

    private void onBackButtonClicked(View v) {
        finish();
    }

    /**
     * If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
     * above it, which closes this detail stack. The close event records how many detail screens
     * were open.
     */
    private void onHomeButtonClicked(View v) {
        openMainActivity();
        Analytics.logEvent("StickerDetail_Close", EventParamsBuilder.create()
                .put("open_times", String.valueOf(openCount))
                .build());
    }
    private void onTitleBackClicked(View v)
    {
        finish();
    }

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * activity result API requires. Both report methods launch through it.
     */
    ActivityResultLauncher resultLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            onResultReceived(result);
        }
    });
    private void onResultReceived(ActivityResult result) {
        // Only this result code closes the detail screen. Any other result, including a cancel,
        // leaves it open.
        if(222 == result.getResultCode()) {
            finish();
        }
    };

    /**
     * A second call finds the reference null and returns, so the delayed run from onCleanup can
     * repeat without effect.
     */
    private void removeFragment() {
        if (null == contentFragment) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(contentFragment).commit();

        contentFragment = null;
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends the flag to whichever fragment type is shown: setPreviewLoaded for the newer type and
     * setGuideShowing for the older one. onBackPressed passes false here instead of closing the
     * screen.
     */
    private void setFragmentPushMode(boolean isPushMode) {
        if (contentFragment instanceof StickerDetailFragment2) {
            ((StickerDetailFragment2) contentFragment).setPreviewLoaded(isPushMode);
        } else if (contentFragment instanceof StickerDetailFragment) {
            ((StickerDetailFragment) contentFragment).setGuideShowing(isPushMode);
        }
    }

    @Override
    public void reportSticker(OnlineSticker sticker) {
        resultLauncher.launch(ReportPageActivity.Factory.createStickerIntent(this, sticker));
    }

    @Override
    public void reportContent(String contentId, String contentType) {
        resultLauncher.launch(ReportPageActivity.Factory.createTenorIntent(this, contentId, contentType));
    }

    public ViewGroup getContentContainer() {
        return (ViewGroup) findViewById(2131362543);
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Removal is posted 500 ms later rather than done inline. removeFragment's null check
        // makes any later repeat return early.
        ThreadUtils.postDelayed(this::removeFragment, 500L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to every fragment the manager holds, not only contentFragment. A
        // throw from one fragment ends the loop and is logged, not propagated.
        try {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            Logger2.error("StickerDetailActivity", "onActivityResult error : ", throwable);
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment claims the press, the only effect is to reset its state through
        // setFragmentPushMode(false). Otherwise performClick goes through the visible button: home
        // at the limit outside push mode, which also logs the close event, or back, which
        // finishes.
        if (contentFragment != null && isFragmentHandlingBack()) {
            setFragmentPushMode(false);
            return;
        }

        if (!fromPushMode && isOpenLimitReached()) {
            View home = homeButton;
            if(home != null) {
                home.performClick();
            }
        } else {
            View backBtn = backButton;
            if(backBtn != null) {
                backBtn.performClick();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so one open can record the item several times.
        if (openParams != null && openParams.getServerAnalysisItem() != null) {
            ShownItemStrategy.INSTANCE.addItem(openParams.getServerAnalysisItem());
        }
        StickerFloatHelper.onPageResume(this, "StickerDetail");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info("StickerDetailActivity", "onNewIntent: " + intent.toString());
        String pushStickerId = intent.getStringExtra("CongratPushId");
        // TextUtils.equals treats two nulls as equal. A different id opens a new detail screen for
        // it instead of reloading this one, while the same id is ignored.
        if (!TextUtils.equals(stickerId, pushStickerId)) {
            ContentOpener.openStickerDetail(this, pushStickerId, null, null, true, intent.getStringExtra("portal"), null, -1, -1, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the increment in onCreate; because the field is static, it counts across all
        // live instances.
        openCount--;
        StickerFloatHelper.removeFloat(this);
    }

    private boolean isExternalSource(){
        // When this remote switch is off, the older fragment is never chosen, even for push opens.
        // When it is on, either the external_source or the portal extra matching the push name is
        // enough.
        boolean isReceiveOpen = RemoteConfigLoader.getInstance().isPushSdReceiveOpen();
        if(!isReceiveOpen){
            return false;
        }
        String external_source = getIntent().getStringExtra("external_source");
        String portal = getIntent().getStringExtra("portal");
        return isPushSource(external_source) || isPushSource(portal);
    }

    /**
     * Reads the params straight from the intent, because onCreate calls this before
     * loadOpenParams. Example: with a mapped source of fcm or push_recall, pushIsAnim 1 gives anim
     * and any other value gives static. Otherwise a raw source of push_wa or WASession gives
     * wa_anim or wa_static, and any other source gets no style.
     */
    private Map buildPushParams(){
        Parcelable openParam =  getIntent().getParcelableExtra("openParams");
        if(openParam instanceof OpenStickerDetailParams){
            OpenStickerDetailParams openParams = (OpenStickerDetailParams) openParam;
            int pushIsAnim = openParams.getPushIsAnim();
            Map param = new HashMap();
            String external_source = openParams.getExternalSource();
            String push_source_label = openParams.getPushParentLabel();
            String push_source = PushSource.mapSource(external_source);


            if (!TextUtils.isEmpty(push_source)) {
                param.put("push_source", push_source);
            }
            if(!TextUtils.isEmpty(external_source)) {
                if ("fcm".equals(push_source) ||"push_recall".equals(push_source)) {
                    param.put("push_style",  pushIsAnim == 1 ? "anim" : "static");
                }else  if ( "push_wa".equals(external_source) || "WASession".equals(external_source)){
                    param.put("push_style", pushIsAnim == 1 ? "wa_anim" : "wa_static");
                }
            }

            if(!TextUtils.isEmpty(push_source_label)){
                param.put("push_label",  push_source_label);
            }
            return param;
        }
        // Null rather than an empty map tells callers the intent had no params, and each caller
        // checks for null.
        return null;
    }
}
