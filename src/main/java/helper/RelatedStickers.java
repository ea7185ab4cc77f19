package helper;

import app.config2.RemoteConfigLoader;

/**
 * The related-sticker list under a sticker detail: shown unless the remote switch
 * "sd_related_enable" is set to false (or 0).
 */
public final class RelatedStickers {

    private RelatedStickers() {
    }

    public static boolean isEnabled() {
        String value = RemoteConfigLoader.getInstance().getConfigString("sd_related_enable").trim();
        return !(value.equalsIgnoreCase("false") || value.equals("0"));
    }
}
