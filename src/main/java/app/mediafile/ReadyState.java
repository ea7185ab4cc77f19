package app.mediafile;

import androidx.paging.PagingSource;

public abstract class ReadyState<Key, Value> extends PagingSource<Key, Value> {

    /**
     * Subclasses inherit jumping support returning true unconditionally.
     */
    @Override
    public boolean getJumpingSupported() {
        return true;
    }
}
