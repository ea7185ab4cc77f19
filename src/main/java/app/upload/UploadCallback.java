package app.upload;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import java.util.List;

/** Outcome of RalmeLorApi.uploadPack: the packs the server now holds, or why it failed. */
public interface UploadCallback {

    void onSuccess(boolean isNewCreate, boolean isShared, List<OnlineStickerPack> payloads);

    void onFailed(String msg);
}
