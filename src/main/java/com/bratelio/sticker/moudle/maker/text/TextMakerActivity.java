/*
 * Hosts the text sticker editor: start builds the launch intent, and onCreate pads the container
 * for an immersive status bar, attaches a TextMakerFragment that gets the launch extras as
 * arguments, logs an open event tagged with the entry portal and preloads an ad.
 */
package com.bratelio.sticker.moudle.maker.text;

import app.ads2.AdConfig2;
import app.analytics2.Analytics;
import app.base.BaseActivity;
import app.emoji.TextMakerFragment;
import events.EventParams;

import ads.manager.AdManager;

import viewutils.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;

public class TextMakerActivity extends BaseActivity {

    /**
     * A null context does nothing; the text extra is added only when non-empty, while portal and
     * process are always put, even when null.
     */
    public static void start(Context context, String text, String portal, ToolsMakerProcess processTrace) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TextMakerActivity.class);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        intent.putExtra("portal", portal);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("process", processTrace);
        ContextCompat.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_maker);
        initContent();
        Intent intent = getIntent();
        String portal = intent.getStringExtra("portal");
        // A missing or empty portal is logged as "Unknown" so the event always carries a portal
        // value.
        if (TextUtils.isEmpty(portal)) {
            portal = "Unknown";
        }
        Analytics.logEvent("TextMaker_Open", new EventParams().withPortal(portal));
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("tmb1"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initContent() {
        // In immersive mode the content draws under the status bar, so the container is pushed
        // down by the bar's height.
        if (ScreenUtils.isImmersive()) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            findViewById(R.id.container).setPadding(0, statusBarHeight, 0, 0);
        }
        addTextFragment();
    }

    private void addTextFragment() {
        // After recreation the fragment manager restores the earlier fragment into the container,
        // so adding a new one would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        Fragment fragment = new TextMakerFragment();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = new Bundle();
            String portal = intent.getStringExtra("portal");
            String text = intent.getStringExtra("text");
            ToolsMakerProcess processTrace = intent.getParcelableExtra("process");
            // Empty portal and text are left out of the arguments, so the fragment sees them as
            // absent; the process trace is passed as is.
            if (!TextUtils.isEmpty(portal)) {
                args.putString("portal", portal);
            }
            if (!TextUtils.isEmpty(text)) {
                args.putString("text", text);
            }
            args.putParcelable("process", processTrace);
            fragment.setArguments(args);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
