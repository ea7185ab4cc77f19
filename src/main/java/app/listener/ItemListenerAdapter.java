/*
 * Adapter that gives every ItemListener method an empty body, so a subclass overrides only the
 * callbacks it needs and ignores the rest.
 */
package app.listener;

import java.util.List;

public abstract class ItemListenerAdapter implements ItemListener {

    @Override
    public void onItemsChanged(boolean refresh, boolean hasMore, List items) {

    }

    @Override
    public void onItemsSelected(List items) {

    }

    @Override
    public void onItemsFailed(List items, String message) {

    }
}
