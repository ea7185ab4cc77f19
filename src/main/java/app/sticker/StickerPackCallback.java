package app.sticker;

import app.error.LoadFailedException;
import app.sticker.cloud.PackProgressListener;
import app.sticker.cloud.UgcPackHelper;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import if_.d_2;

/**
 * 贴纸包下载回调
 */
class StickerPackCallback implements UgcPackHelper.PackDownloadCallback {
    final d_2 emitter;
    final PackProgressListener.RalmeLorListener listener;
    final OnlineStickerPack pack;
    
    StickerPackCallback(d_2 emitter, PackProgressListener.RalmeLorListener listener, OnlineStickerPack pack) {
        this.emitter = emitter;
        this.listener = listener;
        this.pack = pack;
    }
    
    /**
     * A failure code becomes LoadFailedException, which loadRalmeLor reports as onLoadFailed.
     */
    @Override
    public void onFailed(int code) {
        emitter.onError(new LoadFailedException(code));
    }
    
    @Override
    public void onLoaded(StickerPack result) {
        // Emits the single downloaded pack, then completes, so the stream ends after one value.
        emitter.b(result);
        emitter.onComplete();
    }
}
