/*
 * Adapts the UgcPackHelper.downloadPack callback to the emitter created in
 * createRalmeLorObservable. A failure code becomes a LoadFailedException, and a success emits the
 * StickerPack and then completes.
 */
package app.sticker;

import app.error.LoadFailedException;
import app.sticker.cloud.PackProgressListener;
import app.sticker.cloud.UgcPackHelper;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import io.reactivex.ObservableEmitter;

/**
 * 贴纸包下载回调
 */
class StickerPackCallback implements UgcPackHelper.PackDownloadCallback {
    final ObservableEmitter emitter;
    final PackProgressListener.RalmeLorListener listener;
    final OnlineStickerPack pack;
    
    StickerPackCallback(ObservableEmitter emitter, PackProgressListener.RalmeLorListener listener, OnlineStickerPack pack) {
        this.emitter = emitter;
        this.listener = listener;
        this.pack = pack;
    }
    
    /**
     * A failure code becomes LoadFailedException, which loadRalmeLor reports as onLoadFailed.
     */
    @Override
    public void onError(int code) {
        // The error handler in loadRalmeLor passes LoadFailedException to the listener's
        // onPackStart.
        emitter.onError(new LoadFailedException(code));
    }
    
    @Override
    public void onSuccess(StickerPack result) {
        // Emitting one value and then completing lets the concat in loadRalmeLor finish right
        // after the pack is delivered.
        emitter.onNext(result);
        emitter.onComplete();
    }
}
