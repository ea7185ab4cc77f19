package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

/** The ratings a pack got: how many and their sum. */
public class Rating extends ModelParser {

    private long count;
    private long total;

    /** Adds one rating of r stars. */
    public void rating(int r) {
        count++;
        total += r;
    }
}
