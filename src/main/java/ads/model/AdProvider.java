/*
 * Maps each ad network to the short code used as the first segment of an ad id, and back again.
 */
package ads.model;

import com.bratelio.sticker.utils.StringUtils;

public enum AdProvider {
    ADMOB("A"),
    PANGLE("P"),
    MAX("MX"),
    VUNGLE("V"),
    MINTEGRAL("MG"),
    ADX("AX"),

    UNKNOWN("U"),
    ;


    private String code;

    AdProvider(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares the code with each constant's code in turn. Anything unmatched, U included,
     * resolves to UNKNOWN, for which AdInfo.parse picks no provider subclass.
     */
    public static AdProvider fromCode(String code) {
        if (StringUtils.equalsText(ADMOB.code, code)) {
            return ADMOB;
        } else if (StringUtils.equalsText(PANGLE.code, code)) {
            return PANGLE;
        } else if (StringUtils.equalsText(MAX.code, code)) {
            return MAX;
        } else if (StringUtils.equalsText(VUNGLE.code, code)) {
            return VUNGLE;
        } else if (StringUtils.equalsText(MINTEGRAL.code, code)) {
            return MINTEGRAL;
        } else if (StringUtils.equalsText(ADX.code, code)) {
            return ADX;
        } else {
            return UNKNOWN;
        }
    }
}
