/*
 * Base for list rows: carries an arbitrary payload, and each subclass reports its own view type.
 */
package feed.items;

import com.bratelio.sticker.pojo.Extras;

public abstract class FeedItem extends Extras {

    protected Object data;

    public FeedItem(Object data) {
        this.data = data;
    }

    public abstract int getViewType();

    public Object getData() {
        return data;
    }
}
