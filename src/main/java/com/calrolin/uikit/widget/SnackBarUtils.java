/*
 * Builds and shows a long snackbar over an activity's content view. alert creates a Builder, whose
 * setters return the builder for chaining, and show makes the Snackbar from what was set.
 */
package com.calrolin.uikit.widget;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** A snackbar at the bottom of an activity, with an optional action: alert(activity).withMessage(..).show(). */
public final class SnackBarUtils {

    /**
     * There are no instances; alert is the entry point.
     */
    private SnackBarUtils() {
    }

    public static Builder alert(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        /**
         * The message defaults to empty text, so show without withMessage still shows a blank
         * message.
         */
        private CharSequence message = "";
        private CharSequence actionMessage;
        private View.OnClickListener listener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder withActionMessage(CharSequence actionMessage) {
            this.actionMessage = actionMessage;
            return this;
        }

        public Builder withOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Does nothing when the activity is gone. */
        public void show() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            // The action button is added only when action text was set; a listener alone adds
            // nothing.
            if (actionMessage != null) {
                snackbar.setAction(actionMessage, listener);
            }
            snackbar.show();
        }
    }
}
