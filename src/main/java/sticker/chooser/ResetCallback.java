/*
 * Callback that collapses the given fragment's coordinator panel when it runs, ignoring its
 * exception argument; the fragment schedules it after a thumbnail click.
 */
package sticker.chooser;

import com.calrolin.common.utils.ThreadUtils;

class ResetCallback extends ThreadUtils.Callback {
    final StickerChooseFragment fragment;


    ResetCallback(StickerChooseFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void callback(Exception e) {
        StickerChooseFragment.getCoordinatorLayout(fragment).collapse();
    }
}
