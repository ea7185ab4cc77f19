/*
 * Shows a user's profile: name, avatar and follow button above a tab pager for uploaded packs,
 * downloaded packs and stickers. The user arrives as a serialized "info" argument. When the
 * "valid" flag is false, onResume fetches the user on a background thread and then redraws the
 * header on the UI thread; if the user cannot be loaded, the activity finishes. setupTabs gives
 * each child fragment the user id and a key through buildArguments. The follow button toggles the
 * follow state and redraws the header.
 */
package app.online.list;


import tenor.UserApi;

import base.BaseFragment;

import app.dialog2.ProgressDialog2;

import app.sticker.ui3.StickerPagerAdapter;

import app.sticker2.UserFollowHelper;

import app.analytics2.Analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.User;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.LinkedList;
import java.util.List;

public class UserProfileFragment extends BaseFragment {
    /**
     * Parsed from the "info" argument and replaced by the fetched copy; null leads to a failure
     * toast or to the activity finishing.
     */
    private User user;
    /**
     * True when the arguments say the user data is complete, or after a successful fetch; it
     * decides whether onResume fetches and whether the content shows at once.
     */
    private boolean valid;

    private View contentView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View followButton;
    private TextView followText;

    /**
     * The keys "user_id" and "key" are the ones UserPackListFragment.readArguments reads.
     */
    private Bundle buildArguments(String user_id, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("key", key);
        return bundle;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String userInfo = arguments.getString("info");
        user = ModelParser.createModel(userInfo, User.class);
        valid = arguments.getBoolean("valid", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();
        bindViews(view);
        setupTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Every resume either redraws from the current user or, while the data is still not valid,
        // fetches again.
        if (valid) {
            updateUiAsync();
        } else {
            loadUserAsync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog from fetchUserFromServer that is still showing.
        ProgressDialog2.dismissCurrent(getActivity());
    }

    private void setupTabs() {
        List<BaseFragment> fragments = new LinkedList<>();

        // Without a user the tabs get an empty id, and UserPackListFragment then never sends a
        // request.
        String userId = user == null ? "" : user.getId();

        UserPackListFragment uploadFragment = new UserPackListFragment();
        uploadFragment.setArguments(buildArguments(userId, "upload"));
        uploadFragment.setTabTitle(getString(R.string.online_user_pack_title));
        uploadFragment.setPageName("Packs");
        fragments.add(uploadFragment);

        UserPackListFragment downloadFragment = new UserPackListFragment();
        downloadFragment.setArguments(buildArguments(userId, "download"));
        downloadFragment.setTabTitle(getString(R.string.online_user_download_title));
        downloadFragment.setPageName("Download");
        fragments.add(downloadFragment);

        OnlineStickerFragment stickerFragment = new OnlineStickerFragment();
        // The sticker tab also receives the "download" key.
        stickerFragment.setArguments(buildArguments(userId, "download"));
        stickerFragment.setTabTitle(getString(R.string.online_user_stickers_title));
        stickerFragment.setPageName("Stickers");
        fragments.add(stickerFragment);

        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // Logs only while this fragment is visible; for example, position 0 logs
                    // "User_Packs_Tab". Exceptions from the lookup are swallowed.
                    if (isVisible()) {
                        Analytics.logEvent("User_"+ fragments.get(position).getPageName()+ "_Tab");
                    }
                } catch (Exception e) {
                }
            }
        });
        viewPager.setCurrentItem(0);
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content);
        avatarView = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.name);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        // Otherwise the content stays hidden until updateUserViews succeeds.
        if (valid) {
            contentView.setVisibility(View.VISIBLE);
        }

        followButton = view.findViewById(R.id.fl_follow);
        followText = view.findViewById(R.id.tv_follow);
    }

    private void loadUserAsync() {
        ThreadUtils.runInBackground(this::fetchUser);
    }
    
    private void fetchUser() {
        fetchUserFromServer();
    }

    private void fetchUserFromServer() {
        // Runs on a background thread. The activity is checked before showing progress and again
        // after the fetch, because it may have gone away in between.
        if (ActivityUtils.isActivityGone(getActivity())) {
            return;
        }
        ProgressDialog2.showProgress(getActivity());

        // With no starting user, or a null fetch result, user becomes null; the code then shows
        // the failure toast and finishes the activity.
        user = user == null ? null : UserApi.fetchUserInfo(user.getId(), true, true, 5000);
        if (ActivityUtils.isActivityGone(getActivity())) {
            return;
        }

        if (user == null) {
            ToastUtils.showToastWithDuration(getActivity(), ActivityUtils.getStringById(R.string.text_getting_user_fail), Toast.LENGTH_SHORT);
            ActivityUtils.finishActivity(getActivity());
            return;
        }

        valid = true;

        updateUiAsync();
    }

    private void updateUiAsync() {
        ThreadUtils.runOnUiThread(this::updateUi);
    }
    
    private void updateUi() {
        updateUserViews();
    }

    private void updateUserViews() {
        if (ActivityUtils.isActivityGone(getActivity())) {
            return;
        }
        // Dismisses the progress dialog shown during the fetch after a 500 ms delay.
        ProgressDialog2.dismissDelayed(getActivity(), 500);

        if (user == null) {
            ActivityUtils.finishActivity(getActivity());
            return;
        }

        contentView.setVisibility(View.VISIBLE);

        nameView.setText(user.getName());
        ImageLoadUtils.loadDraweeImageWithFallback(avatarView, user.getPhotoUrl(), user.getName());

        followButton.setOnClickListener(this::onFollowClick);

        // Following users see a selected button with no icon; others see the follow text with a
        // plus icon on the left.
        if (UserFollowHelper.isFollowing(user)) {
            Analytics.logEvent("User_Follow_Tab");
            followButton.setSelected(true);
            followText.setText(R.string.user_following);
            followText.setCompoundDrawables(null, null, null, null);
        } else {
            Analytics.logEvent("User_UnFollow_Tab");
            followButton.setSelected(false);
            followText.setText(R.string.user_follow);
            followText.setCompoundDrawables(ActivityUtils.getDrawableWithBounds(getActivity(), R.drawable.ic_user_plus), null, null, null);
        }
    }

    private void onFollowClick(View v) {
        // Ignores rapid repeat taps so that one tap cannot toggle the follow state twice.
        if (ActivityUtils.isFastClick(v)) {
            return;
        }

        // PGC users are reported with the location "VUserDetail"; all other users with
        // "UserDetail".
        String loc = user.isPGC() ? "VUserDetail" : "UserDetail";
        UserFollowHelper.toggleFollowUser(user, loc);

        // Redraws the header so the button shows the toggled state.
        updateUiAsync();
    }


}
