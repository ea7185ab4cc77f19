package com.bratelio.sticker.pojo;

import java.io.Serializable;

/**
 * A sticker that lives outside the app's catalogue (a Tenor/Klipy GIF), opened in the detail
 * screen by its media url; passed between screens as a Serializable extra.
 */
public class VirtualSticker implements Serializable {

    private final String path;
    private String secondPath;
    private String itemUrl;
    private String tenorId;

    public VirtualSticker(String path) {
        this.path = path;
    }

    /** The id of the sticker at the GIF provider. */
    public String getId() {
        return tenorId;
    }

    public String getPath() {
        return path;
    }

    public void setSecondPath(String secondPath) {
        this.secondPath = secondPath;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getTenorId() {
        return tenorId;
    }

    public void setTenorId(String tenorId) {
        this.tenorId = tenorId;
    }
}
