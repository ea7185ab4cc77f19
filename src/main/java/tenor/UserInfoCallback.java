package tenor;

import app.push3.PushApi;

import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance answers the request of a UserInfoTask sync. The answer records the
 * content-language upload state and is then forwarded to resultCallback.
 */
class UserInfoCallback implements ResultCallback {
    final String contentLangKey;
    final AtomicInteger pendingCount;
    final UserInfoTask owner;
    final PushApi.Callback pushCallback;
    final ResultCallback resultCallback;

    UserInfoCallback(UserInfoTask owner, AtomicInteger counter, PushApi.Callback pushCallback, String contentLangKey, ResultCallback resultCallback) {
        this.owner = owner;
        this.pendingCount = counter;
        this.pushCallback = pushCallback;
        this.contentLangKey = contentLangKey;
        this.resultCallback = resultCallback;
    }


    /**
     * pendingCount starts at 1, so pushCallback runs once, after the answer. Both handlers
     * call this in finally, so a throwing resultCallback still counts down.
     */
    private void finishOne() {
        if (pendingCount.decrementAndGet() == 0) {
            pushCallback.run();
        }
    }


    @Override
    public void onFailure(Result result) {
        try {
            PushApi.saveRcContentLangState(contentLangKey, false);
            resultCallback.onFailure(result);
        } finally {
            finishOne();
        }
    }

    @Override
    public void onSuccess(Result result) {
        try {
            PushApi.saveRcContentLangState(contentLangKey, true);
            resultCallback.onSuccess(result);
        } finally {
            finishOne();
        }
    }
}
