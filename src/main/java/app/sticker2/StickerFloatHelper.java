/*
 * Keeps one process-wide pending flag that decides whether a bubble shows, and attaches at most
 * one bubble per activity, found again by its view tag in the content view. A finished download
 * calls show or notifyFloatAsync with downloaded true, which sets the flag; later show calls on
 * any page then make that page's bubble visible. Tapping a bubble clears the flag and opens the
 * Mine deep link.
 */
package app.sticker2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.calrolin.common.utils.DisplayUtils;

import app.analytics2.Analytics;
import log.Logger2;

/**
 * The floating sticker bubble: after stickers are downloaded it floats over the pages that host
 * it (bottom end of the content view) until the user taps it, which opens the Mine tab where the
 * downloaded stickers are.
 */
public abstract class StickerFloatHelper {

    private static final String TAG = "StickerFloatHelper";
    private static final String VIEW_TAG = "sticker_float";
    /**
     * Shared by all activities; volatile so a read on any thread sees the latest write.
     */
    private static volatile boolean pending;
    /**
     * Recorded only for the click log; it changes no behaviour.
     */
    private static String lastPortal;

    /** Adds the (hidden) bubble to the page; it shows once there is something to float. */
    public static void addFloat(Activity activity) {
        View view = ensureView(activity);
        if (view != null) {
            view.setVisibility(pending ? View.VISIBLE : View.GONE);
        }
    }

    public static void removeFloat(Activity activity) {
        View view = findView(activity);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void collapseFloat(Activity activity) {
        hideFloatView(activity);
    }

    public static void hideFloatView(Activity activity) {
        View view = findView(activity);
        if (view != null) {
            // Hiding leaves pending set, so the bubble comes back on the page's next onPageResume
            // or show.
            view.setVisibility(View.GONE);
        }
    }

    public static void onPageResume(Activity activity, String portal) {
        notifyFloat(activity, portal);
    }

    public static void notifyFloat(Activity activity, String portal) {
        show(activity, false, portal);
    }

    public static void notifyFloatAsync(Activity activity, boolean downloaded, String portal) {
        if (activity != null) {
            // Views may only be touched on the main thread, so the whole show, flag update
            // included, runs there.
            activity.runOnUiThread(() -> show(activity, downloaded, portal));
        }
    }

    /** downloaded = true marks new stickers to float; the bubble shows while any are pending. */
    public static void show(Activity activity, boolean downloaded, String portal) {
        if (downloaded) {
            pending = true;
            lastPortal = portal;
        }
        // A call with downloaded false only re-checks the flag and never sets it, so a resume with
        // no new stickers keeps the bubble hidden.
        if (!pending) {
            hideFloatView(activity);
            return;
        }
        View view = ensureView(activity);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private static View findView(Activity activity) {
        // A null or finishing activity gets no lookup and no new bubble, so callers then do
        // nothing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        return content == null ? null : content.findViewWithTag(VIEW_TAG);
    }

    private static View ensureView(Activity activity) {
        View view = findView(activity);
        if (view != null || activity == null || activity.isFinishing()) {
            return view;
        }
        View content = activity.findViewById(android.R.id.content);
        // The bubble relies on FrameLayout gravity for its corner placement, so any other kind of
        // content root gets no bubble.
        if (!(content instanceof FrameLayout)) {
            return null;
        }
        ImageView bubble = new ImageView(activity);
        bubble.setTag(VIEW_TAG);
        bubble.setImageResource(R.mipmap.ic_launcher);
        int size = DisplayUtils.dp2px(56f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, DisplayUtils.dp2px(16f), DisplayUtils.dp2px(96f));
        bubble.setVisibility(View.GONE);
        bubble.setOnClickListener(v -> {
            // Clearing the flag first means pages that later call show or addFloat keep their
            // bubbles hidden.
            pending = false;
            v.setVisibility(View.GONE);
            Logger2.info(TAG, "float click, portal " + lastPortal);
            Analytics.logEvent("Sticker_Float_Click");
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops the
            // activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("deep_link", Uri.parse("https://" + activity.getPackageName() + "/m/mine"));
            activity.startActivity(intent);
        });
        ((FrameLayout) content).addView(bubble, params);
        return bubble;
    }
}
