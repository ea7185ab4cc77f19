/*
 * Maps ad formats to the one-letter codes read from the second segment of an ad id.
 */
package ads.model;

import com.bratelio.sticker.utils.StringUtils;

public enum AdType {
    BANNER("B"),
    INTERSTITIAL("I"),
    NATIVE("N"),
    REWARD("R"),
    OPENAPP("O"),

    UNKNOWN("U"),
    ;


    private String code;

    AdType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Tried in declaration order, and any unmatched code gives UNKNOWN. AdInfo.parse then copies
     * the raw segment into the render type instead of adding a variant.
     */
    public static AdType fromCode(String code) {
        if (StringUtils.equalsText(BANNER.code, code)) {
            return BANNER;
        } else if(StringUtils.equalsText(INTERSTITIAL.code, code)) {
            return INTERSTITIAL;
        } else if(StringUtils.equalsText(NATIVE.code, code)) {
            return NATIVE;
        } else if(StringUtils.equalsText(REWARD.code, code)) {
            return REWARD;
        } else if(StringUtils.equalsText(OPENAPP.code, code)) {
            return OPENAPP;
        } else {
            return UNKNOWN;
        }
    }
}
