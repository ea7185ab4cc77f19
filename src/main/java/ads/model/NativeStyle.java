/*
 * Lists native ad layout styles with the codes that follow N_ in an ad id's type segment.
 */
package ads.model;

import com.bratelio.sticker.utils.StringUtils;

public enum NativeStyle {
    ICON("I"),
    LARGE_ICON("LI"),
    SMART_ICON("SI"),
    POSTER("P"),
    BANNER("B"),
    CONTENT_1("C1"),
    CONTENT_2("C2"),
    CONTENT_3("C3"),
    CONTENT_4("C4"),
    CONTENT_5("C5"),
    UP("UP"),
    DOWN("DOWN"),

    QUIT("Q"),
    QUITUP("QU"),
    POP("POP"),
    POP1("POP1"),
    POPUP("POPUP"),
    POPUP1("POPUP1"),

    UNKNOWN("UNKNOWN"),
    ;


    /**
     * Scans values() in declaration order, so the first constant with an equal code wins; UNKNOWN
     * also serves as the fallback.
     */
    public static NativeStyle fromCode(String code) {
        for (NativeStyle item : values()) {
            if (StringUtils.equalsText(item.code, code)) {
                return item;
            }
        }

        return UNKNOWN;
    }

    String code;

    NativeStyle(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isPrimaryStyle(){
        return this == ICON || this == POSTER || this == BANNER;
    }
}
