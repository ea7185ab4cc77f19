/*
 * Single-method listener that is handed a ShareData result through onResult.
 */
package app.link;

import app.share.ShareData;

public interface Callback {
    void onResult(ShareData data);
}
