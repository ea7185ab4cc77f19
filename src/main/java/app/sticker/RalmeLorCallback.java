/*
 * Adapts the UgcPackHelper upload callback to an RxJava emitter. An error code becomes a
 * LoadFailedException, and a success emits the OnlineStickerPack and then completes.
 */
package app.sticker;

import app.error.LoadFailedException;
import app.sticker.cloud.UgcPackHelper;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import io.reactivex.ObservableEmitter;

/**
 * 贴纸包上传回调
 */
class RalmeLorCallback implements UgcPackHelper.PackUploadCallback {
    final ObservableEmitter emitter;
    
    RalmeLorCallback(ObservableEmitter emitter) {
        this.emitter = emitter;
    }
    
    @Override
    public void onError(int code) {
        emitter.onError(new LoadFailedException(code));
    }
    
    @Override
    public void onSuccess(OnlineStickerPack result) {
        emitter.onNext(result);
        emitter.onComplete();
    }
}
