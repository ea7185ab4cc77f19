package com.bratelio.sticker.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Request bodies for uploads. */
public final class RequestBodies {

    private RequestBodies() {
    }

    /** The file's bytes as an application/octet-stream part. */
    public static RequestBody fromFile(File file) {
        return RequestBody.create(file, MediaType.parse("application/octet-stream"));
    }
}
