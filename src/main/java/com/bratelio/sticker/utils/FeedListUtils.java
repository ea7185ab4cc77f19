package com.bratelio.sticker.utils;

import feed.items.FeedItem;
import app.sticker.item.AdItem;
import app.sticker.item.ExtraItem;
import com.bratelio.sticker.feed.LoadMoreAdapter;

import java.util.List;

public abstract class FeedListUtils {
    /**
     * An item that is not in the list still triggers a refresh.
     */
    public static void removeFeedItem(LoadMoreAdapter adapter, FeedItem feedItem) {
        List<Object> items = adapter.getItems();
        int pos = items.indexOf(feedItem);
        if (pos < 0) {
            adapter.notifyDataSetChangedOnUi();
        } else {
            int needLift = -1;

            // move each regular item in front of the preceding run of ad-type items before removing
            for (int i = pos; i < items.size(); ++i) {
                Object tmpItem = items.get(i);
                if (!(tmpItem instanceof AdItem) && !(tmpItem instanceof ExtraItem)) {
                    if (needLift > 0) {
                        items.add(needLift, items.remove(i));
                        needLift = -1;
                    }
                } else if (needLift < 0) {
                    needLift = i;
                }
            }

            // The moves above keep each ad or extra item at the same index after the removal. For
            // example, [F0, Ad, F2] with F0 removed becomes [F2, Ad].
            items.remove(pos);
            adapter.notifyDataSetChangedOnUi();
        }
    }
}
