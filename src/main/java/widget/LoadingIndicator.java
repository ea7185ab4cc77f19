package widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

/**
 * A spinning progress indicator centred over an activity's content. It is added to the content
 * frame when first shown and stays hidden until setShowing(true).
 */
public class LoadingIndicator {
    private final Activity activity;
    private final ProgressBar progressBar;

    public LoadingIndicator(Activity activity) {
        this.activity = activity;
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    /** Tints the spinner with a colour resource. */
    public void setColor(int colorRes) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, colorRes)));
    }

    public void setShowing(boolean showing) {
        if (showing && progressBar.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) return;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            content.addView(progressBar, params);
        }
        progressBar.setVisibility(showing ? View.VISIBLE : View.GONE);
        if (showing) progressBar.bringToFront();
    }
}
