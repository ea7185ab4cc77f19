package com.bratelio.sticker.utils;

import app.config2.RemoteConfigLoader;

/**
 * How a sticker detail page lists related content: the user's packs when the remote value
 * "sd_related_style" is 1, otherwise the related stickers.
 */
public final class RelatedStyle {

    private RelatedStyle() {
    }

    public static boolean usePacks() {
        return RemoteConfigLoader.getInstance().getLongConfig("sd_related_style") == 1L;
    }
}
