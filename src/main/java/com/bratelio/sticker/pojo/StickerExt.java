package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

/** The stored extra info of one sticker of an exported pack (file stickers_ext). */
public class StickerExt extends ModelParser {

    private String id;
    private String fileName;
    private String info;

    public StickerExt(String id, String fileName, String info) {
        this.id = id;
        this.fileName = fileName;
        this.info = info;
    }

    public String getFileName() {
        return fileName;
    }

    public String getInfo() {
        return info;
    }
}
