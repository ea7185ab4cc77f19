/*
 * Builds and binds the feed row that invites the user to a WhatsApp group. create() makes the card
 * in code, not from a layout file. bind() decides on each bind, through LanroNoFeedHelper, whether
 * the row shows, and wires the two taps, each of which records the click through LanroNoFeedHelper
 * before it acts.
 */
package app.lanrono;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.item.LanroNoItem;

import popup.BaseDialogFragment;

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
        LinearLayout root = BaseDialogFragment.buildCard(parent.getContext(), R.drawable.ic_market_join_icon,
                R.string.join_whatsapp_community_title, 0);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The close mark is the card's last child, so this relies on buildCard placing a TextView
        // there.
        return new LanroNoViewHolder(root, (TextView) root.getChildAt(root.getChildCount() - 1));
    }

    public void bind(LanroNoItem item, Function0<Unit> onJoin, Function0<Unit> onClose) {
        // Recomputed on every bind, so a recycled row follows the helper's current answer rather
        // than an earlier one.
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
}
