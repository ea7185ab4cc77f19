/*
 * Shows a sticker preview as a bottom sheet that slides up, hosting one of several preview
 * fragments. The static starters put the sticker list and options into intent extras, and
 * startPreviewWithPack also stores the pack in the shared AppContext map under KEY_PREVIEW_PACK.
 * The report and Telegram buttons read that stored pack, and onDestroy removes it. attachFragment
 * copies the extras into the fragment's arguments and chooses the fragment class from a push
 * source check and the remote-config preview style. onCreate animates the background, preloads ads
 * for some styles and logs an open event.
 */
package com.bratelio.sticker.moudle.detail;

import app.sticker2.StickerFloatHelper;
import app.sticker2.TelegramHelper;
import app.ads2.AdConfig2;
import app.analytics2.Analytics;
import app.config2.RemoteConfigLoader;
import app.sylatia.GuideManager;
import app.lifecycle.ActivityBase;
import app.sticker4.PageTransformFragment;
import previewstyle.StickerPreviewFragment3;
import ads.manager.AdManager;
import log.Logger2;
import core.AppContext;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerPreviewStyle1Activity extends ActivityBase {
    public static final String KEY_PREVIEW_PACK = "preview_online_sticker_pack";
    /**
     * Registered in a field initializer, since result launchers must be registered before the
     * activity reaches STARTED. A result code of 222 from the launched screen opens MainActivity.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleResult(result));

    private void showReportButton() {
        // The report button appears only when an OnlineStickerPack is stored under the key.
        // startPreview stores none, so it stays hidden unless a pack is already there.
        Object pack = AppContext.get(StickerPreviewStyle1Activity.KEY_PREVIEW_PACK);
        if (!(pack instanceof OnlineStickerPack)) return;
        View reportView = findViewById(R.id.title_report);
        reportView.setVisibility(View.VISIBLE);
        reportView.setOnClickListener((view) -> onReportClicked(pack, view));
    }

    private void addTelegramButton() {
        String telegramName = resolveTelegramName();
        // Nothing is added without a Telegram name or when TelegramHelper reports Telegram
        // disabled.
        if (StringUtils.isEmpty(telegramName) || !TelegramHelper.isEnabled()) return;
        FrameLayout host = (FrameLayout) findViewById(R.id.content_root);
        if (host == null) return;
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.icon_preview_telegram);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setContentDescription(getString(R.string.telegram));
        button.setOnClickListener((view) -> onTelegramClicked(telegramName, view));
        // A 32dp square pinned to the top-end corner of content_root. Being added after the
        // fragment, it draws above earlier children of the FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DisplayUtils.dp2px(32f),
                DisplayUtils.dp2px(32f),
                Gravity.END | Gravity.TOP);
        // Preview style 2 moves the button 8dp down and 32dp in from the end edge.
        if (RemoteConfigLoader.getInstance().getStickerPreviewStyle() == 2) {
            lp.topMargin = DisplayUtils.dp2px(8f);
            lp.setMarginEnd(DisplayUtils.dp2px(32f));
        }
        host.addView(button, lp);
    }


    private void bindHeader() {
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.menu_sticker_pack_preview);
        findViewById(R.id.title_close).setOnClickListener((view) -> onCloseClicked(view));
    }

    private void setupViews() {
        bindHeader();
        attachFragment();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onReportClicked(Object pack, View view) {
        Analytics.logEvent("StickerPreview_Report_Clicked");
        Intent intent = ReportPageActivity.Factory.createStickerPackIntent(this, (OnlineStickerPack) pack);
        resultLauncher.launch(intent);
    }

    private void onTelegramClicked(String telegramName, View view) {
        Analytics.logEvent("StickerPreview_TgItem_Click");
        TelegramHelper.openTelegram(this, telegramName, null);
    }


    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == 222) {
            openMainActivity();
        }
    }


    /**
     * Does nothing for an empty list. An out-of-range position falls back to 0; for example, pos 5
     * with 3 stickers starts at 0. The pack, even null, replaces whatever is stored under
     * KEY_PREVIEW_PACK. Any exception while building or starting the intent is only logged.
     */
    public static void startPreviewWithPack(Context context, int pos, List stickers, String source, boolean isAnim, String ralreLin, OnlineStickerPack pack, String pushStyle, String pushLabel, String pushSource) {
        try {
            if (CollectionUtils.isEmptyCollection(stickers)) {
                return;
            }
            if (pos < 0 || pos >= stickers.size()) {
                pos = 0;
            }
            AppContext.put(KEY_PREVIEW_PACK, pack);
            Intent intent = new Intent(context, StickerPreviewStyle1Activity.class);
            // The raw list is copied into an ArrayList because the extra requires one. Its
            // elements must be Parcelable.
            intent.putParcelableArrayListExtra("stickers", new ArrayList<>(stickers));
            intent.putExtra("pos", pos);
            intent.putExtra("portal", source);
            intent.putExtra("isAnim", isAnim);
            intent.putExtra("ralreLin", ralreLin);
            intent.putExtra("push_label", pushLabel);
            intent.putExtra("push_style", pushStyle);
            intent.putExtra("preview_telegram_name", pack == null ? null : pack.getTelegramName());
            intent.putExtra("push_source", pushSource);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            androidx.core.content.ContextCompat.startActivity(context, intent, null);
        } catch (Exception e) {
            Logger2.debug("StickerPreviewActivity", e.getMessage());
        }
    }

    /**
     * Same as startPreviewWithPack but carries withCollection and no pack, push fields or Telegram
     * name.
     */
    public static void startPreview(Context context, int pos, List stickers, String source, boolean isAnim, boolean withCollection, String ralreLin) {
        try {
            if (CollectionUtils.isEmptyCollection(stickers)) {
                return;
            }
            if (pos < 0 || pos >= stickers.size()) {
                pos = 0;
            }
            Intent intent = new Intent(context, StickerPreviewStyle1Activity.class);
            intent.putParcelableArrayListExtra("stickers", new ArrayList<>(stickers));
            intent.putExtra("pos", pos);
            intent.putExtra("portal", source);
            intent.putExtra("withCollection", withCollection);
            intent.putExtra("isAnim", isAnim);
            intent.putExtra("ralreLin", ralreLin);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            androidx.core.content.ContextCompat.startActivity(context, intent, null);
        } catch (Exception e) {
            Logger2.debug("StickerPreviewActivity", e.getMessage());
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity in the task, so it comes
        // back to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The intent extra wins. The stored pack is the fallback, and null means no Telegram button.
     */
    private String resolveTelegramName() {
        String fromIntent = getIntent().getStringExtra("preview_telegram_name");
        if (!StringUtils.isEmpty(fromIntent)) return fromIntent;
        Object pack = AppContext.get(StickerPreviewStyle1Activity.KEY_PREVIEW_PACK);
        if (pack instanceof OnlineStickerPack) {
            return ((OnlineStickerPack) pack).getTelegramName();
        }
        return null;
    }

    private void attachFragment() {
        String source = getIntent().getStringExtra("portal");
        Fragment fragment;
        // A push-opened pack detail uses this package's StickerPreviewFragment. Otherwise style 3
        // and style 2 pick their own fragments, and any other value uses the app.sticker4
        // fragment.
        if (RemoteConfigLoader.getInstance().isPushPdReceiveOpen() && StringUtils.equalsText(source, "PackDetailPush")) {
            fragment = new StickerPreviewFragment();
        } else {
            int style = RemoteConfigLoader.getInstance().getStickerPreviewStyle();
            if (style == 3) {
                fragment = new PageTransformFragment();
            } else if (style == 2) {
                fragment = new StickerPreviewFragment3();
            } else {
                fragment = new app.sticker4.StickerPreviewFragment();
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Missing booleans default to false and missing strings stay null. For example,
        // startPreview leaves the push fields null and startPreviewWithPack leaves withCollection
        // false.
        bundle.putInt("pos", getIntent().getIntExtra("pos", 0));
        bundle.putParcelableArrayList("stickers", getIntent().getParcelableArrayListExtra("stickers"));
        bundle.putString("source", getIntent().getStringExtra("portal"));
        bundle.putBoolean("withCollection", getIntent().getBooleanExtra("withCollection", false));
        bundle.putBoolean("isAnim", getIntent().getBooleanExtra("isAnim", false));
        bundle.putString("ralreLin", getIntent().getStringExtra("ralreLin"));
        bundle.putString("push_label", getIntent().getStringExtra("push_label"));
        bundle.putString("push_style", getIntent().getStringExtra("push_style"));
        bundle.putString("push_source", getIntent().getStringExtra("push_source"));
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment);
        // The Telegram button is added only once the fragment transaction has committed.
        // commitAllowingStateLoss avoids an exception if state was already saved.
        transaction.runOnCommit(() -> addTelegramButton());
        transaction.commitAllowingStateLoss();
    }


    private void setupSheetAndInsets() {
        StickerPreviewSheetLayout sheet = findViewById(R.id.sheet_layout);
        // isSpAdaptiveHeight from remote config decides the sheet's expanded state, with
        // WRAP_CONTENT passed as the height.
        sheet.setExpanded(RemoteConfigLoader.getInstance().isSpAdaptiveHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
        View root = findViewById(R.id.root_container);
        root.setOnClickListener((view) -> onBackClicked(view));
        // The root is padded by system bar and cutout insets and consumes them, so no child
        // receives insets.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * With add, it waits 350ms and then runs for 250ms from preview_bg to the transparent color.
     * Without add, reverse plays the same range backwards at once.
     */
    public void animateBackground(boolean add) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(
                (View) findViewById(R.id.root_container),
                "backgroundColor",
                new ArgbEvaluator(),
                getResources().getColor(R.color.preview_bg),
                getResources().getColor(R.color.preview_bg_transparent)
        );
        objectAnimator.setDuration(250);
        if (!add) {
            objectAnimator.reverse();
        } else {
            objectAnimator.setStartDelay(350);
            objectAnimator.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_slide_down_out);
    }

    @Override
    public void onBackPressed() {
        // A showing guide is dismissed and consumes the back press; the sheet stays open.
        if (GuideManager.INSTANCE.dismissPreviewGuideIfShowing(this)) return;
        animateBackground(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_slide_up_in, 0);
        setContentView(R.layout.activity_sp1);

        setupSheetAndInsets();
        setPageName("StickerPreview");

        animateBackground(true);
        com.bratelio.sticker.utils.DisplayUtils.setStatusBarBackground(getWindow(), androidx.core.content.ContextCompat.getColor(this, R.color.preview_bg));
        setupViews();

        String source = getIntent().getStringExtra("portal");
        // Repeats the push-route condition from attachFragment, so ads for spn1 are preloaded only
        // when style 2 or 3 fragments are actually shown. The two checks must stay in step.
        boolean openPpd = RemoteConfigLoader.getInstance().isPushPdReceiveOpen() && StringUtils.equalsText(source, "PackDetailPush");
        int style = RemoteConfigLoader.getInstance().getStickerPreviewStyle();
        if (!openPpd && (style == 2 || style == 3)) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("spn1"));
        }
        StickerFloatHelper.addFloat(this);
        Map<String, String> params = new HashMap<>();
        String pushStyle = getIntent().getStringExtra("push_style");
        String label = getIntent().getStringExtra("push_label");
        String pushSource = getIntent().getStringExtra("push_source");
        // Only non-empty push fields go into the open event, so an ordinary open logs no params.
        if (!StringUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!StringUtils.isEmpty(label)) {
            params.put("push_label", label);
        }
        if (!StringUtils.isEmpty(pushSource)) {
            params.put("push_source", pushSource);
        }
        Analytics.logEventWithParams("StickerPreview_Open", params);
        showReportButton();
    }

    @Override
    protected void onDestroy() {
        GuideManager.INSTANCE.closePreviewGuide(this, true);
        super.onDestroy();
        // Clearing the stored pack keeps a later preview opened through startPreview from showing
        // a report button for this pack.
        AppContext.remove(KEY_PREVIEW_PACK);
        StickerFloatHelper.collapseFloat(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StickerFloatHelper.notifyFloat(this, "StickerPreview");
    }
}
