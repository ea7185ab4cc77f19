/*
 * Keeps item views that have left a WheelView's visible range, so they can be reused instead of
 * created again. recycleItems walks a layout's children and moves each one outside the given
 * ItemVisibility into one of two lists, removing it from the layout. pollAbove and pollBelow
 * return cached views oldest first, and clearCache empties both lists.
 */
package app.wheel;

import android.view.View;
import android.widget.LinearLayout;

import com.bratelio.sticker.widgets.tiger.WheelView;

import java.util.LinkedList;
import java.util.List;

public class WheelItemRecycler {
    private List cachedAbove;
    private List cachedBelow;
    private WheelView wheelView;

    public WheelItemRecycler(WheelView wheel) {
        this.wheelView = wheel;
    }

    private List addToList(View item, List list) {
        if (list == null) {
            list = new LinkedList();
        }
        list.add(item);
        return list;
    }

    /**
     * Takes from the head, and addToList appends at the tail, so views come back first in, first
     * out; returns null when the list is null or empty.
     */
    private View takeFromList(List list) {
        if (list != null && list.size() > 0) {
            View view = (View) list.get(0);
            list.remove(0);
            return view;
        }
        return null;
    }

    /**
     * On a non-cyclic wheel, an index outside 0 to count-1 sends the view to cachedBelow. Any
     * other view goes to cachedAbove.
     */
    private void cacheItem(View view, int itemIndex) {
        int itemCount = this.wheelView.getViewAdapter().getItemsCount();
        if ((itemIndex < 0 || itemIndex >= itemCount) && !this.wheelView.isCyclic()) {
            this.cachedBelow = this.addToList(view, this.cachedBelow);
            return;
        }
        // Wrap negative indices into the adapter range
        while (itemIndex < 0) {
            itemIndex += itemCount;
        }
        int i = itemIndex % itemCount;
        this.cachedAbove = this.addToList(view, this.cachedAbove);
    }

    public void clearCache() {
        List above = this.cachedAbove;
        if (above != null) {
            above.clear();
        }
        List below = this.cachedBelow;
        if (below != null) {
            below.clear();
        }
    }

    public View pollBelow() {
        return this.takeFromList(this.cachedBelow);
    }

    public View pollAbove() {
        return this.takeFromList(this.cachedAbove);
    }

    /**
     * Returns the adapter index of the first child left in the layout. Example: children at
     * indices 5 to 8 with 6 and 7 visible. Index 5 is removed at i 0, so the result becomes 6;
     * indices 6 and 7 are kept; index 8 is removed later. The result is 6.
     */
    public int recycleItems(LinearLayout layout, int indexAboveWheel, ItemVisibility visibility) {
        int i = 0;
        int index = indexAboveWheel;
        while (i < layout.getChildCount()) {
            if (!visibility.contains(index)) {
                this.cacheItem(layout.getChildAt(i), index);
                // i is not advanced after a removal, because the next child has shifted into slot
                // i.
                layout.removeViewAt(i);
                if (i == 0) {
                    indexAboveWheel++;
                }
            } else {
                i++;
            }
            index++;
        }
        return indexAboveWheel;
    }
}
