package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

/** The author of an online pack as kept on this device (id, name, avatar). */
public class OnlineUserInfo extends ModelParser {

    private String id;
    private String name;
    private String avatar;

    public OnlineUserInfo(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
