/*
 * Supplies the footer row for sticker feed lists: the base adapter calls createFooterViewHolder,
 * which inflates the common feed footer, ties it to the shared listener, clears any error state on
 * a CommonFooterView, and makes it span the full width.
 */
package app.online.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.CommonFooterView;
import com.bratelio.sticker.feed.FooterViewHolder;

import sticker.list.StickerBaseAdapter;

public class FeedFooterAdapter extends StickerBaseAdapter {
    public FeedFooterAdapter(LayoutInflater inflater, ItemActionListener itemActionListener) {
        super(inflater, itemActionListener);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_common_feed_footer, parent, false);
        FooterViewHolder result = new FooterViewHolder(view, listener);
        if (view instanceof CommonFooterView) {
            ((CommonFooterView)view).setHasError(false);
        }
        // Full span keeps the footer from being placed as a single cell when the layout has
        // several columns.
        setFullSpan(result);
        return result;
    }
}
