/*
 * Callback contracts for sticker pack transfers. The base interface carries events whose pack is
 * typed as Object, plus an isAllowed filter. StickerPackListener adds upload results and
 * RalmeLorListener adds download start and result; StickerPackManager uses these two types to sort
 * registered listeners into its upload and download sets. BaseListener and
 * StickerPackListenerAdapter supply empty bodies, so implementers override only the events they
 * use.
 */
package app.sticker.cloud;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

public interface PackProgressListener {

    void onFailure(Object pack, Throwable throwable);

    /**
     * StickerPackManager.notifyAllProgress sends a pack to a listener only when this returns true.
     */
    boolean isAllowed(Object pack);

    void onPackReady(Object pack);

    void onPermissionDenied(Object pack);

    /**
     * Real progress comes from the loader, but notifyAllProgress also calls this with progress and
     * total both 0 as a replay of current state.
     */
    void onProgress(Object pack, long progress, long total);

    interface StickerPackListener extends PackProgressListener {

        /**
         * Called when the upload of the pack fails.
         */
        void onUploadSuccess(StickerPack pack);

        void onUploadComplete(StickerPack pack, OnlineStickerPack onlineStickerPack);
    }

    interface RalmeLorListener extends PackProgressListener {

        /**
         * Called when the download of the pack fails.
         */
        void onPackStart(OnlineStickerPack pack);


        /**
         * Called when pack downloaded
         */
        void onPackDownloaded(OnlineStickerPack pack, StickerPack stickerPack);

    }


    /**
     * Every LifecycleListener method gets an empty body, so a subclass overrides only the events
     * it needs.
     */
    abstract class BaseListener implements LifecycleListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onProgressUpdate(long progress, long total) {

        }

        @Override
        public void onFailed(int code, String message) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }
    }

    interface LifecycleListener {

        void onCancel();

        void onProgressUpdate(long progress, long total);

        void onFailed(int code, String message);

        void onSuccess();

        void onComplete();

        void onStart();
    }

    /**
     * isAllowed, onFailure and onPackReady stay abstract, so every subclass must supply them.
     */
    abstract class StickerPackListenerAdapter implements StickerPackListener {

        @Override
        public void onUploadSuccess(StickerPack pack) {

        }

        @Override
        public void onUploadComplete(StickerPack pack, OnlineStickerPack onlineStickerPack) {

        }

        public void onUploadFailed(StickerPack pack, Throwable throwable) {

        }

        public void onUploadPermissionDenied(StickerPack pack) {

        }

        /**
         * Narrows to StickerPack; a pack of any other type throws ClassCastException.
         */
        @Override
        public void onProgress(Object pack, long progress, long total) {
            onUploadProgress((StickerPack) pack, progress, total);
        }

        public void onUploadProgress(StickerPack pack, long progress, long total) {

        }

        public void onUploadStart(StickerPack pack) {

        }

        /**
         * A permission-denied event is routed to onUploadStart, not to onUploadPermissionDenied.
         */
        @Override
        public void onPermissionDenied(Object pack) {
            onUploadStart((StickerPack)pack);
        }
    }
}
