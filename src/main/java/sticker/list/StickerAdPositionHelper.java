/*
 * Finds where a sticker sits among only the OnlineStickerItem entries of a feed list. Ads, share
 * rows and other item types are ignored when counting. The result feeds impression tracking in
 * StickerBaseAdapter, and it is logged in debug mode.
 */
package sticker.list;

import app.sticker.item.OnlineStickerItem;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.DebugUtils;

import log.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class StickerAdPositionHelper {
    public static final StickerAdPositionHelper instance = new StickerAdPositionHelper();

    private StickerAdPositionHelper() {
    }

    // position of the sticker among the online sticker items only
    public static final int indexOfSticker(List items, OnlineSticker data) {
        // Stays -1 when the list is null or the sticker is not found.
        int index = -1;
        if (items != null) {
            Iterable iterable = (Iterable) items;
            Collection onlineItems = (Collection) (new ArrayList());

            for (Object element : iterable) {
                if (element instanceof OnlineStickerItem) {
                    onlineItems.add(element);
                }
            }

            Iterator iterator = ((Iterable) ((List) onlineItems)).iterator();
            int i = 0;

            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                Object item = iterator.next();
                // This is an identity comparison, so an equal but distinct OnlineSticker object is
                // not found. Example: for [ad, onlineA, share, onlineB] with data being onlineB's
                // object, the result is 1, not 3.
                if (((OnlineStickerItem) item).getData() == data) {
                    index = i;
                    break;
                }

                ++i;
            }
        }

        // Data may be null here, so the log reads its fields only behind null checks.
        if (DebugUtils.isDebugMode()) {
            Logger2.debug("StickerBaseAdHelp", "position = " + index + " authorName = " +
                    (data != null ? data.getAuthorName() : null) + " id = " +
                    (data != null ? data.getId() : null));
        }

        return index;
    }
}
