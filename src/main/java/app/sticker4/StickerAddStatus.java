/*
 * Three add states, each able to set a status label and log analytics events. NONE does nothing in
 * every method, while SUCCESS and FAIL each map to their own text and event names.
 */
package app.sticker4;

import android.view.View;
import android.widget.TextView;

import app.analytics2.Analytics;

public enum StickerAddStatus {
    NONE,
    SUCCESS,
    FAIL;

    public void applyStatusText(TextView view) {
        if (view == null) return;
        // Zero means no text for this state; the view is then left untouched, so NONE neither
        // hides nor changes it.
        int resId = 0;
        switch (this) {
            case SUCCESS: {
                resId = 2131886191;
                break;
            }
            case FAIL: {
                resId = 2131887431;
                break;
            }
            default:
                break;
        }
        if (resId != 0) {
            view.setText(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logging is kept apart from applyStatusText, so setting the text does not log anything by
     * itself.
     */
    public void trackStatusShown() {
        switch (this) {
            case SUCCESS: {
                Analytics.logEvent("StickerDetail_PeltaRex_Succ_Show");
                break;
            }
            case FAIL: {
                Analytics.logEvent("StickerDetail_PeltaRex_Fail_Show");
                break;
            }
            default:
                break;
        }
    }

    public void trackRetryClick() {
        switch (this) {
            case SUCCESS: {
                Analytics.logEvent("StickerDetail_PeltaRex_ReAdd_Click");
                break;
            }
            case FAIL: {
                Analytics.logEvent("StickerDetail_PeltaRex_Retry_Click");
                break;
            }
            default:
                break;
        }
    }
}
