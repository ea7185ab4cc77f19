/*
 * Lists banner sizes with the codes that follow B_ in an ad id's type segment; AdInfo.parse
 * appends getCode to the render type.
 */
package ads.model;

import com.bratelio.sticker.utils.StringUtils;

public enum BannerSize {
    BANNER("B"),
    LARGE_BANNER("LB"),
    MEDIUM_BANNER("MB"),
    INLINE_BANNER("IB"),
    SMART_BANNER("SB"),
    COLLAPSIBLE_BANNER("CB"),
    UNKNOW("U"),
    ;


    /**
     * Checks the codes in the order written and returns the first match. A code that matches none
     * of these checks gives UNKNOW, which AdInfo.parse stores and writes back into the render
     * type.
     */
    public static BannerSize fromCode(String code) {
        if (StringUtils.equalsText(BANNER.code, code)) {
            return BANNER;
        } else if(StringUtils.equalsText(LARGE_BANNER.code, code)) {
            return LARGE_BANNER;
        } else if(StringUtils.equalsText(MEDIUM_BANNER.code, code)) {
            return MEDIUM_BANNER;
        } else if(StringUtils.equalsText(INLINE_BANNER.code, code)) {
            return INLINE_BANNER;
        } else if(StringUtils.equalsText(SMART_BANNER.code, code)) {
            return SMART_BANNER;
        }
        return UNKNOW;
    }

    String code;

    BannerSize(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
