/*
 * Exit dialog that offers a shortcut to search or to the maker tools and shows either a supplied
 * native ad or a remote recommendation image. The remote QuitRecConfig is read once per dialog and
 * sets which action the middle button takes and how it is styled. setAd must be called before
 * creation for the ad branch to run. onCreate first inserts the styled button layout via
 * bindStyle, then sets labels and click handlers, then fills the ad area. The analytics event
 * names depend on whether an ad is present.
 */
package app.dialogs2;

import app.ads2.AdRenderer;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.config2.RemoteConfigLoader;
import app.dialog2.BaseDialog;

import ads.manager.AdPlacement;
import ads.model.AdWrapper;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.ad.QuitRecConfig;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.utils.ImageLoadUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class QuitDialog extends BaseDialog {

    private View.OnClickListener clickListener;
    /**
     * Read at construction. When it is null the defaults below apply, and with no ad either,
     * onCreate dismisses the dialog at once.
     */
    private final QuitRecConfig quitConfig = RemoteConfigLoader.getInstance().getQuitRecConfig();
    private AdWrapper ad;


    public QuitDialog(Context context) {
        super(context, 2131951870);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, the card view is shaken instead of any extra action being
        // taken.
        shakeIcon();
    }

    @Override
    protected void initView() {
        contentView = View.inflate(getContext(), 2131558554, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The defaults are action SEARCH (0) and style 0 (plain) when the config or a field is
        // null. Any action value other than MAKE's 1 behaves as search.
        int btnAction = MainMode.Mode.SEARCH.getValue();
        if (quitConfig != null && quitConfig.getBtnAction() != null) {
            btnAction = quitConfig.getBtnAction();
        }
        int btnStyle = 0;
        if (quitConfig != null && quitConfig.getUiBtnStyle() != null) {
            btnStyle = quitConfig.getUiBtnStyle();
        }
        // bindStyle inserts the button layout into contentView, so it must run first for its
        // btn_label to be found by the lookups below.
        bindStyle(btnAction, btnStyle);


        TextView titleText = this.contentView.findViewById(R.id.title);
        View middleButton = this.contentView.findViewById(R.id.middle_button);
        TextView btnText = this.contentView.findViewById(R.id.btn_label);
        if (btnAction == MainMode.Mode.MAKE.getValue()) {
            if (titleText != null) {
                titleText.setText(2131886320);
            }
            if (btnText != null) {
                btnText.setText(2131886494);
            }
        } else {
            if (titleText != null) {
                titleText.setText(2131887465);
            }
            if (btnText != null) {
                btnText.setText(btnStyle == 1 ? 2131887571 : 2131887026);
            }
        }
        // The click goes on middle_button when it exists, otherwise on the label. The action is
        // copied to an effectively final local for the lambda.
        if (btnText != null || middleButton != null) {
            int action = btnAction;
            (middleButton != null ? middleButton : btnText).setOnClickListener(v -> onModeClicked(action, v));
        }

        View closeBtn = this.contentView.findViewById(R.id.close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(v -> onQuitClick(v));
        }

        // There are three outcomes. With an ad, the ad is rendered. With no ad but a config,
        // ad_root is hidden, the recommendation image from config.getImg is shown and the show
        // event is logged. With neither, the dialog dismisses itself.
        if (hasAd()) {
            View adContainer = this.contentView.findViewById(R.id.ad_container);
            // A remote flag flips the container to right-to-left, which mirrors the order of its
            // children.
            adContainer.setLayoutDirection(RemoteConfigLoader.getInstance().isAdMainQuitReverse() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            FrameLayout adLayout = this.contentView.findViewById(R.id.ad_layout);
            View adView = LayoutInflater.from(getContext()).inflate(2131558498, null);
            AdRenderer.renderInto(getContext(), adLayout, adView, ad, AdPlacement.quitDialog());
            (this.contentView.findViewById(R.id.ad_label)).setVisibility(View.GONE);
            // The ad is destroyed on any dismissal, but this is only registered on the ad branch.
            setOnDismissListener(v -> onDismissed(v));
        } else if (quitConfig != null) {
            this.contentView.findViewById(R.id.ad_root).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.ad_image_layout).setVisibility(View.VISIBLE);
            ImageLoadUtils.loadCenterCropUrl((ImageView) this.contentView.findViewById(R.id.rec_img), quitConfig.getImg());
            Analytics.logEvent("Quit_Dlg_Show");
        }else {
            dismiss();
        }
    }

    private void bindStyle(int btnAction, int style) {
        // Style 1 is the bold variant: a card with 12 dp corners and a button layout with a
        // leading icon chosen by the action. Any other style uses the plain layout with square
        // corners.
        boolean bold = style == 1;
        int res;
        if (bold) {
            res = 2131559147;
        } else {
            res = 2131559146;
        }

        CardView cardView = contentView.findViewById(R.id.card_view);
        cardView.setRadius(DisplayUtils.dpToPx(bold ? 12.0F : 0.0F));

        View child = getLayoutInflater().inflate(res, null);

        FrameLayout layout = contentView.findViewById(R.id.layout);

        if (bold) {
            TextView btn = child.findViewById(R.id.btn_label);
            if (btn != null) {
                if (btnAction == MainMode.Mode.MAKE.getValue()) {
                    btn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), 2131231435), null, null, null);
                } else {
                    btn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), 2131231436), null, null, null);
                }
            }
        }
        // If the layout container is missing, the inflated child is dropped and no button layout
        // is shown.
        if (layout != null) {
            layout.addView(child);
        }
    }

    private void onModeClicked(int btnAction, View v) {
        // Dismisses before navigating; action 1 (MAKE) opens the tools maker, and anything else
        // opens search.
        dismiss();
        if (btnAction == MainMode.Mode.MAKE.getValue()) {
            openTools(getContext());
        } else {
            openSearch(getContext());
        }
    }

    private void shakeIcon() {
        if (contentView == null || contentView.findViewById(R.id.card_view) == null) return;
        // Rotates the card 0, 5, 0, -5, 0 degrees in 150 ms, and repeat count 2 makes three runs
        // (450 ms). A null interpolator makes ObjectAnimator interpolate linearly.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView.findViewById(R.id.card_view), "rotation", 0f, 5f, 0f, -5f, 0f)
                .setDuration(150);
        animator.setRepeatCount(2);
        animator.setInterpolator(null);
        animator.start();
    }

    private boolean hasAd() {
        return ad != null;
    }

    private void openTools(Context context) {
        // Finds the hosting FragmentActivity either directly or by unwrapping one
        // ContextThemeWrapper layer. If none is found, nothing is logged or opened, even though
        // the dialog is already dismissed.
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else if (getContext() instanceof ContextThemeWrapper) {
            Context ctx = ((ContextThemeWrapper) getContext()).getBaseContext();
            if (ctx instanceof FragmentActivity) {
                activity = (FragmentActivity) ctx;
            }
        }
        if (activity != null) {
            if (hasAd()) {
                Analytics.logEvent("Main_Quit_Tool_Click");
            } else {
                Analytics.logEvent("Quit_Dlg_Btn_Click", AnalyticsParams.of("Tool"));
            }
            ToolsMakerProcess.create().openGalleryFromActivity(activity, "QuitAD");
        }
    }

    private void openSearch(Context context) {
        // Resolves the activity the same way as openTools. The ad and recommendation variants log
        // different events before opening search with source "QuitAD".
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else if (getContext() instanceof ContextThemeWrapper) {
            Context ctx = ((ContextThemeWrapper) getContext()).getBaseContext();
            if (ctx instanceof FragmentActivity) {
                activity = (FragmentActivity) ctx;
            }
        }
        if (activity != null) {
            if (hasAd()) {
                Analytics.logEvent("Main_Quit_Search");
            } else {
                Analytics.logEvent("Quit_Dlg_Btn_Click", AnalyticsParams.of("Search"));
            }
            ToolsMakerProcess.create().openSearch(activity, "QuitAD", null);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void onQuitClick(View v) {
        // Close dismisses, logs the event for the ad or recommendation variant, and then passes
        // the click to the listener set through setClickListener, if there is one.
        dismiss();
        if (hasAd()) {
            Analytics.logEvent("Main_Quit_OK");
        } else {
            Analytics.logEvent("Quit_Dlg_Btn_Click", AnalyticsParams.of("Quit"));
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }


    private void onDismissed(DialogInterface dialog) {
        AdRenderer.destroy(ad);
    }

    public void setAd(AdWrapper ad) {
        this.ad = ad;
    }
}
