/*
 * Builds a card row in code the first time show() runs with visible true, swaps it into the
 * ViewStub's place in the parent and reuses it on later calls. The close mark, found as the card's
 * last child, hides the card and reports onCancel; a tap on the card reports onConfirm. Both pass
 * the id from the latest show().
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An in-page popup put in place of a ViewStub: icon, title, content and a close mark. A tap on the
 * popup confirms, the close mark cancels; both hide it and tell the listener.
 */
public class BaseDialogFragment {
    private final ViewStub stub;
    private final SearchResultFragment listener;
    /**
     * Set on the first visible show(); later calls reuse it.
     */
    private View view;
    /**
     * Overwritten by each show(), so the listener hears the id of the latest call.
     */
    private int id;

    public BaseDialogFragment(ViewStub stub, SearchResultFragment listener) {
        this.stub = stub;
        this.listener = listener;
    }

    /** Shows the popup when [visible] is true; otherwise nothing appears. */
    public void show(int id, int iconRes, int titleRes, int contentRes, boolean visible) {
        // A call with visible false leaves an already shown card as it is; dismiss() is what hides
        // it.
        if (!visible || stub == null) {
            return;
        }
        this.id = id;
        // Icon, title and content come from the first visible call only; later calls keep the
        // built card and change just the id.
        if (view == null) {
            view = build(stub.getContext(), iconRes, titleRes, contentRes);
            ViewGroup parent = (ViewGroup) stub.getParent();
            if (parent == null) {
                return;
            }
            // The card takes the stub's index and layout params, so it sits where the stub was
            // declared; removeViewInLayout skips a separate layout request for the removal.
            int index = parent.indexOfChild(stub);
            parent.removeViewInLayout(stub);
            parent.addView(view, index, stub.getLayoutParams());
        }
        view.setVisibility(View.VISIBLE);
    }

    public void dismiss(boolean byConfirm) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private View build(Context context, int iconRes, int titleRes, int contentRes) {
        LinearLayout root = buildCard(context, iconRes, titleRes, contentRes);
        // The close mark is the last child because buildCard adds it last.
        root.getChildAt(root.getChildCount() - 1).setOnClickListener(v -> {
            dismiss(false);
            if (listener != null) {
                listener.onCancel(id);
            }
        });
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(id);
            }
        });
        return root;
    }

    /**
     * A white card row: icon, title with an optional content line (contentRes 0: none) and, as its last child, a
     * close mark. Also the WhatsApp-group row of the sticker feed (LanroNoViewHolder).
     */
    public static LinearLayout buildCard(Context context, int iconRes, int titleRes, int contentRes) {
        int pad = dp(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        root.setBackground(bg);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        root.addView(icon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(title);
        if (contentRes != 0) {
            TextView content = new TextView(context);
            content.setText(contentRes);
            content.setTextColor(Color.DKGRAY);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(content);
        }
        // Width 0 with weight 1 lets the texts column take all space left between the 40dp icon
        // and the close mark.
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setTextColor(Color.DKGRAY);
        close.setPadding(pad, pad, 0, pad);
        root.addView(close);
        return root;
    }

    private static int dp(Context context, float value) {
        // Converts dp to pixels with the screen density and truncates. Example: 12dp at density
        // 2.0 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
