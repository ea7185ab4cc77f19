package loader;

import java.util.List;

/**
 * Result of loading one page of a list: the items of that page, whether they append to the ones
 * already shown, and whether more pages follow.
 */
public interface DataLoadListener {

    void onSuccess(boolean isAppend, boolean hasMore, List fromData);

    void onFailed(List fromData, String errorMsg);
}
