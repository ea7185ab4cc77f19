package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

/** One entry of a card's previews/datas; tapping it runs its action. */
public class OnlineCardItem extends ModelParser {

    private String action;

    public String getAction() {
        return action;
    }
}
