/*
 * Holds the HTTP API settings with built-in defaults for host, version, audit flag, timeouts and
 * retry count, all exposed through getters and setters so callers can overwrite them. Only the
 * audit value is not always returned as stored, because a forced mode in AppConfig can override it
 * at read time.
 */
package com.bratelio.sticker.data.config;

import android.text.TextUtils;

import com.calrolin.common.data.ModelParser;

import app.sticker5.ServiceLocator;

import app.network.AppConfig;

public class HttpApisConf extends ModelParser {
    private static final String TAG = "HttpApisConf";

    private String host = "https://api.service.example";
    private String version = "v1";
    /**
     * Stored audit flag, 1 by default; readers should go through getAudit, which may ignore this
     * value.
     */
    private int audit = 1;
    private long timeout = 20000;
    private long uploadStickerTimeout = 15000;
    private long uploadPackTimeout = 25000;
    private int retry = 2;

    /**
     * A forced mode in AppConfig takes precedence over the stored flag: the result is 1 only when
     * that mode equals "audit" and 0 for any other forced mode. For example, with audit set to 1
     * and a forced mode of "normal", this returns 0. Without a forced mode, the stored field is
     * returned.
     */
    public int getAudit() {
        if (ServiceLocator.getService(AppConfig.class).hasForcedMode()) {
            return TextUtils.equals(ServiceLocator.getService(AppConfig.class).getForcedMode(), "audit") ? 1 : 0;
        }
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public long getUploadStickerTimeout() {
        return uploadStickerTimeout;
    }

    public void setUploadStickerTimeout(long uploadStickerTimeout) {
        this.uploadStickerTimeout = uploadStickerTimeout;
    }

    public long getUploadPackTimeout() {
        return uploadPackTimeout;
    }

    public void setUploadPackTimeout(long uploadPackTimeout) {
        this.uploadPackTimeout = uploadPackTimeout;
    }

    /**
     * Prints the raw audit field, not getAudit, so a forced-mode override does not show up here.
     */
    @Override
    public String toString() {
        return "HttpApisConf{" +
                "host='" + host + '\'' +
                ", version='" + version + '\'' +
                ", audit=" + audit +
                ", timeout=" + timeout +
                ", uploadPackTimeout=" + uploadPackTimeout +
                ", uploadStickerTimeout=" + uploadStickerTimeout +
                ", retry=" + retry +
                '}';
    }
}
