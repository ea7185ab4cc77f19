package com.bratelio.sticker.moudle.maker.data;

import com.bratelio.sticker.moudle.maker.Material;

/**
 * One text style of the style list (GET /r/s/stickerStyles/tabs/templates): id, thumbnail and the
 * Material it applies. Read and written by MakerStyleTypeAdapter; selected marks the chosen row.
 */
public class MakerStyleEntity {

    private String id;
    private String thumb;
    private Material content;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Material getContent() {
        return content;
    }

    public void setContent(Material content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
