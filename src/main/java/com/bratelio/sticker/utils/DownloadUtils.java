/*
 * Downloads a URL synchronously with OkHttp, with an optional file cache in a Download folder
 * under the app cache directory. download first checks the cache. On a miss it enqueues a request
 * and blocks on a latch until the callback runs or the 30-second wait ends. putCache and getCache
 * name files by a hash of the URL through getCacheFilePath. openStream and openStreamCached unwrap
 * only the stream and return null when nothing came back.
 */
package com.bratelio.sticker.utils;

import core.AppContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.bratelio.sticker.http.HttpApiHelper;
import log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public abstract class DownloadUtils {
    private static void putCache(String url, byte[] data) {
        // An empty URL or null data is skipped, and so is the write if the cache folder can't be
        // prepared.
        if (!StringUtils.isEmpty(url) && data != null) {
            String key = com.calrolin.common.utils.DisplayUtils.hash(url);
            Logger.i("DownloadUtils", "putCache: key=" + key + "; url=" + url);
            String filePath = getCacheFilePath(key);
            if (!StringUtils.isEmpty(filePath)) {
                FileUtils.writeBytesToFile(filePath, data);
            }

        }
    }

    public static InputStream openStream(String url) {
        CachedStream stream = download(url, false);
        // Null when the download failed, got an error status or timed out.
        return stream == null ? null : stream.stream;
    }

    public static InputStream openStreamCached(String url, boolean cache) {
        CachedStream stream = download(url, cache);
        return stream == null ? null : stream.stream;
    }

    // Blocks the caller for up to 30 seconds while the request completes.
    public static CachedStream download(final String url, final boolean cache) {
        if (cache) {
            InputStream in = getCache(url);
            if (in != null) {
                Logger.debug("DownloadUtils", "download: hit cache=>" + url);
                // A cache hit reports a content length of 0, not the file size.
                return new CachedStream(in, 0L);
            }
        }

        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder<CachedStream> result = new ThreadUtils.ValueHolder<>();
        // The result is set only when the response succeeds and carries a payload, so a failure,
        // an error status or a timeout leaves it unset.
        HttpApiHelper
                .INSTANCE
                .buildClient(10000L)
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(8L, TimeUnit.SECONDS)
                .build().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            if (cache) {
                                // The whole body is read into memory, written to the cache and
                                // then served from memory.
                                byte[] buffer = response.body().bytes();
                                putCache(url, buffer);
                                result.setValue(new CachedStream(new ByteArrayInputStream(buffer), response.body().contentLength()));
                            } else {
                                // A live response stream: the caller must close it to release the
                                // connection. contentLength is -1 when the server doesn't give
                                // one.
                                result.setValue(new CachedStream(response.body().byteStream(), response.body().contentLength()));
                            }
                        }
                        latch.countDown();
                    }
                });
        // Returns after the callback or after 30 seconds; a response arriving later is not
        // returned.
        latch.awaitTimeout(30000L);
        return result.getValue();
    }

    private static InputStream getCache(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        } else {
            String key = com.calrolin.common.utils.DisplayUtils.hash(url);
            Logger.i("DownloadUtils", "getCache: key=" + key + "; url=" + url);

            try {
                String filePath = getCacheFilePath(key);
                if (StringUtils.isEmpty(filePath)) {
                    return null;
                } else {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        return null;
                    } else {
                        // A zero-length file is deleted, so opening it below throws and the catch
                        // turns it into a miss.
                        if (file.length() < 1L) {
                            file.delete();
                        }

                        return new FileInputStream(file);
                    }
                }
            } catch (Throwable e) {
                // Any error counts as a cache miss.
                return null;
            }
        }
    }

    private static String getCacheFilePath(String hash) {
        String dir = AppContext.getContext().getCacheDir().getAbsolutePath() + "/Download";
        File file = new File(dir);
        // mkdir creates only the last folder level; on failure null is returned, so both cache
        // paths skip the cache.
        if (!file.exists() && !file.mkdir()) {
            Logger.warn("DownloadUtils", "prepareDownloadData: create cache dir failed");
            return null;
        } else {
            return dir + "/" + hash;
        }
    }

    /**
     * Pairs the returned stream with the length reported for it.
     */
    public static class CachedStream {
        public long contentLength;
        public InputStream stream;

        public CachedStream(InputStream stream, long contentLength) {
            this.contentLength = contentLength;
            this.stream = stream;
        }
    }
}
