/*
 * Task callback whose start and completion handlers do nothing; it only keeps a reference to the
 * fragment it was created with.
 */
package app.sticker4;

import callback.TaskCallback;

class EmptyCallback implements TaskCallback {

    final StickerPreviewFragment fragment;

    EmptyCallback(final StickerPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }
}
