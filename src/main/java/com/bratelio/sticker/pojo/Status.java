/*
 * Holds one media item's path, pixel size, rotation, creation time and a media-type code, with
 * plain getters and setters. getRatio derives a height-over-width ratio, and isVideo judges the
 * item by its path's file name alone, not by the stored mediaType.
 */
package com.bratelio.sticker.pojo;

import java.net.URLConnection;

import com.calrolin.common.data.ModelParser;

public class Status extends ModelParser {

    /**
     * These three codes are the values mediaType is meant to hold; setMediaType does not check
     * them.
     */
    public static final int TYPE_GIF = 2;
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    private long createTime;

    private int height;
    /**
     * No constructor sets this, so it stays TYPE_IMAGE until setMediaType is called.
     */
    private int mediaType = TYPE_IMAGE;
    private String path;

    private int rotation;
    private int width;

    /**
     * Width and height stay 0 here, so getRatio returns 1 until both are set.
     */
    public Status(String path) {
        this.path = path;
    }

    /**
     * Rotation is stored as given; getRatio does not swap width and height for it.
     */
    public Status(String path, int width, int height, int rotation) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public Status(String path, int width, int height, int rotation, long createTime) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getHeight() {
        return this.height;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public String getPath() {
        return this.path;
    }

    /** Height divided by width; 1 when either dimension is unknown. */
    public float getRatio() {
        int width = this.width;
        if (width == 0 || this.height == 0) {
            return 1.0f;
        }
        // Multiplying by 1.0f forces float division: height 1920 over width 1080 gives about 1.78
        // instead of integer 1.
        return (this.height * 1.0f) / width;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isVideo() {
        // The content type is guessed from the name's extension only; an unmapped extension yields
        // null and so false, and a null path is checked first so it is never passed in.
        String type = this.path == null ? null : URLConnection.guessContentTypeFromName(this.path);
        return type != null && type.startsWith("video/");
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "Status{path='" + this.path + "', width=" + this.width + ", height=" + this.height + ", rotation=" + this.rotation + ", createTime=" + this.createTime + ", mediaType=" + this.mediaType + '}';
    }
}
