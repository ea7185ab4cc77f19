/*
 * Describes one generated sticker: its local file path, optional online and source ids, source
 * text, mixed-in text, a Material, and a type code that is either mix (0) or meme (1).
 * getClassification and getUpdatePortal both branch on the type to give the category and portal
 * labels. generateStickerUri turns the stored path into an Android Uri through FileBytes, so
 * setPath must be called before a Uri can be built.
 */
package com.bratelio.sticker.pojo;

import files.FileBytes;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.moudle.maker.Material;

import java.io.Serializable;

import sharelink.PackLinkHelper;

import log.Logger2;

public class MixSticker extends ModelParser implements Serializable {

    /**
     * These two codes are the only values the branching getters test for. A new sticker defaults
     * to TYPE_MIX_STICKER.
     */
    public final static int TYPE_MIX_STICKER = 0;
    public final static int TYPE_MEME_STICKER = 1;
    private String onlineId;
    private String sourceOnlineId;
    private String sourceOriginal;
    private String mixText;
    private int type = TYPE_MIX_STICKER;
    private String path;
    private Material material;

    /**
     * Builds the Uri from whatever getPath returns at the time of the call, then logs the result
     * before returning it.
     */
    public Uri generateStickerUri() {
        Uri uri = FileBytes.fromPath(getPath()).toUri();
        Logger2.debug("TAG", "generateStickerUri = " + uri);
        return uri;
    }

    /**
     * Returns "meme" only for type 1. Type 0 and every other value fall through to "mixsticker",
     * so a type of 7 gives "mixsticker".
     */
    public String getClassification() {
        String classification = "mixsticker";
        if (type == TYPE_MEME_STICKER) {
            classification = "meme";
        }
        return classification;
    }

    public Material getMaterial() {
        return material;
    }

    public String getMixText() {
        return mixText;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public String getPath() {
        return path;
    }

    @NonNull
    public PackLinkHelper.ShareLinkType getShareType() {
        return null;
    }

    @NonNull
    public String getShareId() {
        return null;
    }

    @NonNull
    public String getShareShortId() {
        return null;
    }

    public String getSourceOnlineId() {
        return sourceOnlineId;
    }

    public String getSourceOriginal() {
        return sourceOriginal;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns "MixSticker" only for type 0. Type 1 and any unknown value keep the starting
     * "MemeSticker", so a type of 5 yields "MemeSticker".
     */
    public String getUpdatePortal() {
        String portal = "MemeSticker";
        if (type == TYPE_MEME_STICKER) {
            portal = "MemeSticker";
        } else if (type == TYPE_MIX_STICKER) {
            portal = "MixSticker";
        }
        return portal;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    /**
     * Logs the incoming text under the "MixTool" tag before storing it, so every change of mix
     * text appears in the debug log.
     */
    public void setMixText(String mixText) {
        Logger2.debug("MixTool", "mix sticker mixText =  " + mixText);
        this.mixText = mixText;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns a fixed false for every instance, whatever its type or fields.
     */
    public boolean isStyleDiy() {
        return false;
    }

    public void setSourceOnlineId(String sourceOnlineId) {
        this.sourceOnlineId = sourceOnlineId;
    }

    public void setSourceOriginal(String sourceOriginal) {
        this.sourceOriginal = sourceOriginal;
    }

    public void setType(int type) {
        this.type = type;
    }

}
