package app.listener;

import java.util.List;

/**
 * Empty defaults, so subclasses override only the callbacks they need.
 */
public abstract class ItemListenerAdapter implements ItemListener {

    @Override
    public void onItemsChanged(boolean index, boolean enabled, List totalPrice) {

    }

    @Override
    public void onItemsSelected(List totalPrice) {

    }

    @Override
    public void onItemsFailed(List totalPrice, String message) {

    }
}
