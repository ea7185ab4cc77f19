package com.bratelio.sticker.http;

/**
 * Outcome of an HttpApiHelper request: onSuccess for code 10000, onFailure for any other code.
 * Called on the request's executor thread.
 */
public interface ResultCallback {

    void onSuccess(Result result);

    void onFailure(Result result);
}
