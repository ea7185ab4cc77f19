/*
 * Opens a CardFragment in the common layout, passes it every extra of the launching intent, and
 * sets the title bar from the "title" extra. The activity closes at once unless the intent carries
 * both "id" and "style", and the open event is logged only when both are present.
 */
package com.bratelio.sticker.moudle.cards;

import com.bratelio.sticker.utils.StringUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import bf.CardFragment;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.analytics2.Analytics;
import titlebar.TitleBar;
import app.base.BaseActivity;
public class CardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        Intent intent = getIntent();
        // Both keys are required; a missing intent or a missing key ends the activity without
        // adding the fragment or logging the event.
        if(intent == null || !(intent.hasExtra("id") && intent.hasExtra("style"))) {
            finish();
        }else{
            final String title = intent.getStringExtra("title");
            showCardFragment(title);
            Analytics.logEvent("Card_Open");
        }
    }

    private void showCardFragment(String title) {
        setupTitleBar(title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        CardFragment fragment = new CardFragment();
        // Copies the whole extras bundle, so the fragment reads id, style and title from its
        // arguments rather than from the intent.
        Bundle bundle = new Bundle(getIntent().getExtras());
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_content, fragment);
        fragmentTransaction.commit();
    }

    private void setupTitleBar(String title) {
        CustomTitleBar cBar = findViewById(R.id.title_bar);
        cBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .setBackListener(this::onBackClick)
                .setBackIcon(R.drawable.thin_back)
                .setShowBack(true)
                .build());
        // A null or empty title falls back to the app name.
        cBar.setTitle(StringUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    private void onBackClick(View v) {
        finish();
    }
}
