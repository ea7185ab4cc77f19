/*
 * Header-and-footer adapter base that supplies no header view holder. Its header factory returns
 * null unless a subclass overrides it.
 */
package feed.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.feed.HeaderFooterAdapter;

public abstract class PickerBaseAdapter extends HeaderFooterAdapter {

    public PickerBaseAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

}
