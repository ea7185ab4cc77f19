/*
 * Builds the dialog's layout in code: a vertical layout with a 24 dp close icon above a
 * full-width, centered unlock label. The constructor attaches no click handlers, so neither
 * control does anything until the host passes listeners through the two setters after
 * construction. The dialog only wires views, and the host decides what closing and unlocking mean.
 */
package app.reward;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelio.sticker.R;
import com.calrolin.common.utils.DisplayUtils;

/**
 * The dialog offering a rewarded video when the free downloads are used up: a close button and
 * an unlock button; the host decides what each does.
 */
public class RewardDialog extends Dialog {
    private final ImageView closeButton;
    private final TextView rewardButton;

    public RewardDialog(Context context) {
        super(context);
        // The 16 dp value is converted to pixels once and pads both the whole layout and the
        // unlock label.
        int padding = DisplayUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        root.addView(closeButton, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24)));
        rewardButton = new TextView(context);
        rewardButton.setText(R.string.unlock);
        rewardButton.setGravity(Gravity.CENTER);
        rewardButton.setPadding(padding, padding, padding, padding);
        root.addView(rewardButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Replaces any listener set earlier on the close icon.
     */
    public void setOnCloseClick(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Replaces any listener set earlier on the unlock label.
     */
    public void setOnRewardClick(View.OnClickListener listener) {
        rewardButton.setOnClickListener(listener);
    }
}
