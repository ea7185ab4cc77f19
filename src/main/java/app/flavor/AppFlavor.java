/*
 * Lists the app's sticker flavors. Each trait query returns false by default, and a constant
 * answers true only for the queries it overrides. TEXT2021 and TEXT_ANIM both count as text and
 * extended text. MASK and MEME override nothing, and TEXT_ANIM is not reported as animated.
 * isEnabled, isLite and isSimple are false for every constant.
 */
package app.flavor;

import app.lifecycle.StickerConstants;

public enum AppFlavor {
    PERSONAL {
        @Override
        public boolean isPersonal() {
            return true;
        }
    },

    TEXT {
        @Override
        public boolean isText() {
            return true;
        }
    },

    MASK,
    MEME,

    STYLE {
        @Override
        public boolean isStyle() {
            return true;
        }
    },

    ANIM {
        @Override
        public boolean isAnimated() {
            return true;
        }
    },
    TEXT2021 {
        @Override
        public boolean isText() {
            return true;
        }
        @Override
        public boolean isTextExtended() {
            return true;
        }
    },

    TEXT_ANIM() {
        @Override
        public boolean isText() {
            return true;
        }
        @Override
        public boolean isTextExtended() {
            return true;
        }
    };


    public boolean isText() {
        return false;
    }

    public boolean isTextExtended() {
        return false;
    }

    public boolean isAnimated() {
        return false;
    }

    public boolean isStyle() {
        return false;
    }

    public boolean isPersonal() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    // No constant is a lite or simple flavor.
    public boolean isLite() {
        return false;
    }

    public boolean isSimple() {
        return false;
    }

    // The country of the default locale is Japan or Korea.
    public boolean isJapanOrKorea() {
        // This reads the device locale, not the constant, so every constant gives the same answer;
        // an empty country code gives false.
        String country = java.util.Locale.getDefault().getCountry();
        return country.equals("JP") || country.equals("KR");
    }

    //plain flavor: sticker and just sticker
    public static boolean isPlainFlavor() {
        // True only when StickerConstants.defaultCategory is neither personal, text nor animated:
        // MEME, MASK or STYLE give true, and TEXT_ANIM gives false because it is text.
        return !StickerConstants.defaultCategory.isPersonal() && !StickerConstants.defaultCategory.isText() && !StickerConstants.defaultCategory.isAnimated();
    }
}
