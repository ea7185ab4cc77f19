package app.lanrono;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.item.LanroNoItem;

import com.bratelio.sticker.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Row of the WhatsApp group entry (LanroNoItem): a tap opens the join dialog, the close mark hides
 * the entry for a day. Both mark the entry as clicked.
 */
public class LanroNoViewHolder extends RecyclerView.ViewHolder {
    private final TextView closeView;

    private LanroNoViewHolder(LinearLayout root, TextView closeView) {
        super(root);
        this.closeView = closeView;
    }

    public static LanroNoViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        Context context = parent.getContext();
        int pad = dp(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        root.setBackground(bg);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_market_join_icon);
        root.addView(icon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        TextView title = new TextView(context);
        title.setText(R.string.join_whatsapp_community_title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setPadding(pad, 0, pad, 0);
        root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setTextColor(Color.DKGRAY);
        close.setPadding(pad, pad, 0, pad);
        root.addView(close);
        return new LanroNoViewHolder(root, close);
    }

    public void bind(LanroNoItem item, Function0<Unit> onJoin, Function0<Unit> onClose) {
        itemView.setVisibility(LanroNoFeedHelper.shouldShowJoinGroup() ? android.view.View.VISIBLE : android.view.View.GONE);
        itemView.setOnClickListener(v -> {
            LanroNoFeedHelper.markJoinClicked();
            LanroNoJoinDialogHelper.showJoinDialog(v.getContext(), onJoin::invoke);
        });
        closeView.setOnClickListener(v -> {
            LanroNoFeedHelper.markJoinClicked();
            itemView.setVisibility(android.view.View.GONE);
            onClose.invoke();
        });
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
