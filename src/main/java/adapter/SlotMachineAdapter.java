/*
 * Supplies the wheel with one SimpleDraweeView per list item, loading each item's string form as
 * an image URI; getItemsCount tells the wheel how many items there are.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Gives a slot-machine wheel one image view per item; the items are the sticker image URLs.
 */
public class SlotMachineAdapter {
    private final Context context;
    private final List items;

    public SlotMachineAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // The recycled view is reused only if it is already a SimpleDraweeView; any other view is
        // replaced by a new one.
        SimpleDraweeView view = convertView instanceof SimpleDraweeView
                ? (SimpleDraweeView) convertView : new SimpleDraweeView(context);
        view.setImageURI(String.valueOf(items.get(index)));
        return view;
    }
}
