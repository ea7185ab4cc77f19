package com.bratelio.sticker.http;

/** The name some callers give ResultCallback. */
public interface HttpCallback extends ResultCallback {
}
