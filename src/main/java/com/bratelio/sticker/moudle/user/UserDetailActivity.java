/*
 * Shows a user's profile. start serializes a User to JSON under "info", along with the portal and
 * valid extras. onCreate parses that JSON back and closes the screen when the extra is missing or
 * does not parse. A successful parse sets the title to the user's name and hosts a
 * UserProfileFragment, which gets a copy of all intent extras. Each opening is logged with its
 * portal, which defaults to "Other".
 */
package com.bratelio.sticker.moudle.user;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.BaseActivity;
import app.online.list.UserProfileFragment;
import titlebar.TitleBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.data.ModelParser;
import com.calrolin.uc.User;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import log.Logger2;

public class UserDetailActivity extends BaseActivity {

    /**
     * Falls back to a default profile title string when StringUtils.isEmpty reports the name
     * empty.
     */
    private void setupTitleBar(String title) {
        TitleBar titleBar = (CustomTitleBar) findViewById(R.id.toolbar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.title_bar_bg))
                .setTitleColor(getResources().getColor(R.color.title_bar_text))
                .setBackClickListener(this::onBackClicked)
                .setBackIcon(R.drawable.ic_left_back)
                .setShowBack(true)
                .build());
        titleBar.setTitle(StringUtils.isEmpty(title) ? getString(R.string.user_cate_profile_profile_default_title) : title);
    }

    private void showUserFragment(User user) {
        setupTitleBar(user.getName());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new UserProfileFragment();
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void start(Context ctx, User user, String portal, boolean valid) {
        // A null user is dropped silently, since there would be nothing to serialize into the info
        // extra.
        if (user == null) return;
        try {
            Intent intent = new Intent(ctx, UserDetailActivity.class);
            intent.putExtra("info", ModelParser.model2Json(user));
            intent.putExtra("portal", portal);
            intent.putExtra("valid", valid);
            intent.putExtra("portal", portal);
            ContextCompat.startActivity(ctx, intent, new Bundle());
        } catch (Exception e) {
            // Failures from serialization or from the launch are logged and swallowed, so the
            // caller is not told.
            Logger2.error("User.Detail", "open failed: ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("info")) {
            finish();
            return;
        }
        
        // Rebuilds the user from the JSON that start wrote. A null result means the payload could
        // not become a User, and the screen closes without logging.
        User user = ModelParser.createModel(intent.getStringExtra("info"), User.class);
        if (user != null) {
            showUserFragment(user);
        } else {
            finish();
            return;
        }

        String portal = intent.getStringExtra("portal");
        // A null or empty portal is reported as "Other", so this event never records a blank
        // source.
        Analytics.logEventWithExtras("User_Open", AnalyticsParams.portal(TextUtils.isEmpty(portal) ? "Other" : portal));
    }

}
