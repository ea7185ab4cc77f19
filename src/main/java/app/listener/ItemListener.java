package app.listener;

import java.util.List;

/**
 * Callbacks for item changes, failures with a message, and selections.
 */
public interface ItemListener {
    void onItemsChanged(boolean index, boolean enabled, List totalPrice);

    void onItemsFailed(List totalPrice, String message);

    void onItemsSelected(List totalPrice);
}
