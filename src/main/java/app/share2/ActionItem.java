package app.share2;

import app.base2.ShareListItem;

/**
 * A share-sheet entry that runs an action of the app (download, save to pack, block, ...)
 * instead of sharing to another app.
 */
public interface ActionItem extends ShareListItem {
    String getKey();

    String getTitle();

    int getIcon();

    void perform();

    /** The name the action's clicks are logged under. */
    default String eventName() {
        return getKey();
    }
}
