/*
 * Opens the animated-text maker screen around ObteniaFragment. Callers use start, which puts the
 * style id, the process and the portal into the intent. onCreate sets the layout, pads the
 * container below the status bar in immersive mode and adds the fragment. It then logs an open
 * event and preloads the ad for id atb1. addFragment reuses an ObteniaFragment already in the
 * container, so the fragment keeps its state when the activity is recreated.
 */
package com.bratelio.sticker.moudle.maker.obtenia;

import viewutils.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads2.AdConfig2;
import app.analytics2.Analytics;
import app.base.BaseActivity;
import ads.manager.AdManager;
import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import events.EventParams;

/**
 * Hosts ObteniaFragment and passes it the "portal", "anim_text_style" and "process" extras as
 * fragment arguments.
 */
public class ObteniaMakerActivity extends BaseActivity {
    //动态文字 详情页
    private final String pageName3 = "ObteniaDetailA";
    private ObteniaFragment fragment;

    private void addFragment() {
        // After recreation the FragmentManager restores the earlier fragment into the container.
        // Returning early keeps that instance and its arguments instead of stacking a new one.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.stickers_maker_container);
        if (existing instanceof ObteniaFragment) {
            fragment = (ObteniaFragment) existing;
            return;
        }
        fragment = new ObteniaFragment();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = new Bundle();
            String fromName = intent.getStringExtra("portal");
            // With no extra the style defaults to 0, and that 0 is always passed on as an
            // argument.
            int defaultStyle = intent.getIntExtra("anim_text_style", 0);
            ToolsMakerProcess process = intent.getParcelableExtra("process");
            // An empty portal is left out of the arguments. The "Unknown" fallback in onCreate
            // only affects the analytics event.
            if (!TextUtils.isEmpty(fromName)) {
                args.putString("portal", fromName);
            }
            args.putInt("anim_text_style", defaultStyle);
            // process may be null when the extra is absent, and the null is stored in the
            // arguments as is.
            args.putParcelable("process", process);
            fragment.setArguments(args);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.stickers_maker_container, fragment);
        transaction.commit();
    }

    private void setupWindow() {
        // In immersive mode the content draws under the status bar. Top padding of the status bar
        // height keeps the fragment below it.
        if (ScreenUtils.isImmersive()) {
            findViewById(R.id.stickers_maker_container).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
        // This must run after setContentView, since both steps look up the container view by id.
        addFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_maker);
        setupWindow();
        String portalName = getIntent().getStringExtra("portal");
        if (TextUtils.isEmpty(portalName)) {
            portalName = "Unknown";
        }

        Analytics.logEvent("Obtenia_Maker_Open", new EventParams().withPortal(portalName));
        final String adid = "atb1";
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(adid));
    }

    public static void start(Context context, int styleid, ToolsMakerProcess toolsMakerProcess, final String portalName) {
        // A null context makes the call do nothing, with no error.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ObteniaMakerActivity.class);
        intent.putExtra("anim_text_style", styleid);


        // Starting an activity from a non-activity context such as an application or service needs
        // a new task, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("process", toolsMakerProcess);
        intent.putExtra("portal", portalName);
        ContextCompat.startActivity(context, intent, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
