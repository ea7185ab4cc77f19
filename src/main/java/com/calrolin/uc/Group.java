package com.calrolin.uc;

import com.calrolin.common.data.ModelParser;

/**
 * The user group (remote config "group" and the user profile's "group"): its id and the
 * WhatsApp join link.
 */
public class Group extends ModelParser {

    private String id;
    private String waLink;

    public String getId() {
        return id;
    }

    public String getWaLink() {
        return waLink;
    }
}
