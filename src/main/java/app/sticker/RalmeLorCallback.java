package app.sticker;

import app.error.LoadFailedException;
import app.sticker.cloud.UgcPackHelper;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import if_.d_2;

/**
 * 贴纸包上传回调
 */
class RalmeLorCallback implements UgcPackHelper.PackUploadCallback {
    /**
     * Upload counterpart: the uploaded pack is emitted once and completes, and a failure code
     * becomes LoadFailedException.
     */
    final d_2 emitter;
    
    RalmeLorCallback(d_2 emitter) {
        this.emitter = emitter;
    }
    
    @Override
    public void onFailed(int code) {
        emitter.onError(new LoadFailedException(code));
    }
    
    @Override
    public void onLoaded(OnlineStickerPack result) {
        emitter.b(result);
        emitter.onComplete();
    }
}
