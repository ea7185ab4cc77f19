/*
 * Listener contract for item lists: change notifications with refresh and has-more flags, failures
 * with a message, and selections.
 */
package app.listener;

import java.util.List;

public interface ItemListener {
    void onItemsChanged(boolean refresh, boolean hasMore, List items);

    void onItemsFailed(List items, String message);

    void onItemsSelected(List items);
}
