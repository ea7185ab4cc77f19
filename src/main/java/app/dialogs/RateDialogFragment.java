/*
 * Five-star rating dialog, shown only when remote config and stored flags allow it. Tapping a star
 * updates the hint text, highlights the stars up to it and animates them. Submit reports to the
 * listener whether five stars were chosen, and Later reports a cancel. showIfNeeded logs
 * analytics, sends five-star ratings to the store listing and lower ones to a group join dialog,
 * and records stored flags with expiry.
 */
package app.dialogs;

import app.analytics2.Analytics;
import app.config2.RemoteConfigLoader;
import app.diversion.GooglePlayHelper;
import app.storage.PreferenceStore;
import ui.groupjoin.GroupJoinDialog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bratelio.sticker.R;

import java.util.ArrayList;
import java.util.List;

public class RateDialogFragment extends DialogFragment {
    /**
     * True only when the last rating is above 4, that is five stars; submit passes it to the
     * listener.
     */
    private boolean fullRating;
    private RateListener listener;
    private LinearLayout starContainer;
    private TextView hintText;

    public interface RateListener {
        void onCancel();

        void onRate(boolean fullRating);
    }

    /**
     * Returns false whenever app rate control is not 0. Otherwise force alone gives true; without
     * force it needs pack_activated_once set and both app_rated and rate_dlg_showed unset, so an
     * activated, unrated user shown the dialog recently gets false.
     */
    public static boolean shouldShowRate(boolean force) {
        if (RemoteConfigLoader.getInstance().getAppRateControl() == 0) {
            boolean activated = PreferenceStore.getInstance().getBoolean("pack_activated_once", false);
            boolean appRated = PreferenceStore.getInstance().getBoolean("app_rated", false);
            boolean rateDlgShowed = PreferenceStore.getInstance().getBoolean("rate_dlg_showed", false);
            return force ? force : activated && !appRated && !rateDlgShowed;
        }
        return false;
    }

    private void setupButtons(View root) {
        root.findViewById(R.id.btn_submit).setOnClickListener(this::onSubmitClick);
        root.findViewById(R.id.btn_later).setOnClickListener(this::onLaterClick);
    }

    private void bindStars(View root) {
        starContainer = root.findViewById(R.id.star_container);
        hintText = root.findViewById(R.id.tv_rate_hint);
        // The first five children of star_container are the stars; child i sets a rating of i + 1,
        // and rate is a fresh local on each pass so each listener keeps its own value.
        for (int i = 0; i < 5; i++) {
            View childAt = starContainer.getChildAt(i);
            int rate = i + 1;
            childAt.setOnClickListener(v -> onStarClick(rate, v));
        }
    }

    private TextView titleText;

    private void initViews(View root) {
        bindStars(root);
        setupButtons(root);
        titleText = root.findViewById(R.id.tv_title);
        // The title text is formatted with the app name.
        titleText.setText(getResources().getString(R.string.txt_title_rate, getResources().getString(R.string.app_name)));
    }

    private void onSubmitClick(View view) {
        RateListener rateListener = this.listener;
        if (rateListener != null) {
            // With no listener set, the click still dismisses the dialog.
            rateListener.onRate(this.fullRating);
        }
        dismiss();
    }

    private void onLaterClick(View view) {
        RateListener rateListener = this.listener;
        if (rateListener != null) {
            rateListener.onCancel();
        }
        dismiss();
    }

    private void onStarClick(int rate, View view) {
        updateRating(rate, false);
    }

    private void updateRating(int rating_p, boolean reset) {
        int rating = rating_p;
        // For example, 4 stars sets false and 5 sets true.
        this.fullRating = rating > 4;
        if (reset) {
            // Reset mode shows the prompt, formatted with the app name twice; otherwise the thanks
            // text is chosen by fullRating.
            this.hintText.setText(getResources().getString(R.string.txt_please_rate, getResources().getString(R.string.app_name), getResources().getString(R.string.app_name)));
        } else {
            this.hintText.setText(getResources().getString(this.fullRating ? R.string.txt_thanks_rate_4 : R.string.txt_thanks_rate_3));
        }
        List highlighted = new ArrayList();
        for (int i = 0; i < 5; i++) {
            View starView = starContainer.getChildAt(i);
            // Stars with index below the rating light up, so rating 3 activates indexes 0 to 2,
            // and only those three are animated.
            boolean activated = i < rating;
            starView.setActivated(activated);
            if (activated) {
                highlighted.add(starView);
            }
        }
        animateStars(highlighted);
    }

    public static void showIfNeeded(final FragmentActivity activity, boolean force) {
        if (!shouldShowRate(force)) {
            return;
        }
        // The show is logged before the dialog is built, so each call that passes the gate is
        // counted even if show later fails.
        Analytics.logEvent("Rate_Show");
        RateDialogFragment dialog = new RateDialogFragment();
        dialog.setListener(new RateListener() {
            @Override
            public void onCancel() {
                Analytics.logEvent("Rate_Cancel");
            }

            @Override
            public void onRate(boolean toGooglePlay) {
                Analytics.logEvent("Rate_OK");
                // app_rated expires after seven times the span used for rate_dlg_showed.
                PreferenceStore.getInstance().putWithExpiry("app_rated", 7 * 86400000, Boolean.TRUE);
                if (!toGooglePlay) {
                    Analytics.logEvent("Rate_OK_WA");
                    // A rating below five opens the group join dialog at once through showNow,
                    // with an empty listener, and returns before the store listing is opened.
                    GroupJoinDialog joinDialog = new GroupJoinDialog();
                    joinDialog.setListener(() -> {

                    });
                    joinDialog.showNow(activity.getSupportFragmentManager(), "lanrono_join_dialog");
                    return;
                }
                Analytics.logEvent("Rate_OK_GP");
                // Five stars opens the store listing for this app's own package.
                GooglePlayHelper.openStoreListing(activity, activity.getPackageName());
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "grade");
        // Stored after show; while it reads true, shouldShowRate returns false unless forced.
        PreferenceStore.getInstance().putWithExpiry("rate_dlg_showed", 86400000, Boolean.TRUE);
    }

    private void animateStars(final List<View> list) {
        // Scales every highlighted star from 1.0 up to 1.3 and back, applying the same value to X
        // and Y on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.3f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float scale = (Float) valueAnimator.getAnimatedValue();
                for (View uiUtil : list) {
                    uiUtil.setScaleX(scale);
                    uiUtil.setScaleY(scale);
                }
            }
        });
        animator.start();
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, used with the CallReminderDialog theme.
        setStyle(1, R.style.CallReminderDialog);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_rating_flow, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
        // initViews must run first, since it assigns starContainer and hintText; starting at 5 in
        // reset mode lights all stars and sets fullRating, so submitting without a tap reports a
        // full rating.
        updateRating(5, true);
    }
}
