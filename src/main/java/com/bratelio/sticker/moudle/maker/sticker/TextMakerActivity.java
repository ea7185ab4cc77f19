/*
 * Hosts one TextMakerFragment inside the maker_layout container of activity_text_maker. start
 * builds the launching intent with a portal string. onCreate inflates the layout, pads the
 * container below the status bar in immersive mode, and adds the fragment. It then reports
 * creation to ActivityTracker and logs an open event. onResume and onDestroy also report to the
 * tracker.
 */
package com.bratelio.sticker.moudle.maker.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.utils.DisplayUtils;
import com.dratetia.personal.R;

import app.emoji.TextMakerFragment;

import app.analytics2.Analytics;

import com.bratelio.sticker.base.ActivityTracker;

import app.base.BaseActivity;
import core.AppContext;

import viewutils.ScreenUtils;

public class TextMakerActivity extends BaseActivity {
    private void showTextFragment() {
        // Skips adding when a fragment already fills the container, for example one restored by
        // the fragment manager after recreation, so a second copy is not stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.maker_layout) != null) {
            return;
        }
        TextMakerFragment fragment = new TextMakerFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.maker_layout, fragment);
        transaction.commit();
    }

    private void setupContent() {
        // Push the content below the status bar when required
        if (ScreenUtils.isImmersive()) {
            findViewById(R.id.maker_layout).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
        showTextFragment();
    }

    /**
     * Stores portal under the "portal" extra and launches with no options bundle.
     */
    public static void start(Context context, String portal) {
        Intent intent = new Intent(context, TextMakerActivity.class);
        intent.putExtra("portal", portal);
        ContextCompat.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_maker);
        // Must follow setContentView, because maker_layout cannot be found until the layout is
        // inflated.
        setupContent();
        ActivityTracker.onActivityCreated(this);
        Analytics.logEvent(AppContext.getContext(), "TextMaker", "Open");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.onActivityDestroyed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }
}
