/*
 * Constants and two pro-user checks for sticker features. All fields in this interface are
 * implicitly public static final. fontResIds is filled once by TextStyle.getFontResIdArray() when
 * the interface initializes. hdGate's two lambdas run only when the gate invokes them. hdGate and
 * isAdFree both read UserCenter's pro state.
 */
package app.lifecycle;

import com.bratelio.sticker.moudle.maker.TextStyle;

import app.flavor.AppFlavor;

import com.calrolin.uc.UserCenter;

public interface StickerConstants {

    /**
     * Default AppFlavor used as the category when none is chosen.
     */
    AppFlavor defaultCategory = AppFlavor.PERSONAL;

    /** HD sticker downloads: behind the remote HD-download reward switch, unlocked for pro users. */
    feature.FeatureGate hdGate = new feature.FeatureGate(
            () -> app.config2.RemoteConfigLoader.getInstance().isHdDownloadAdEnabled(),
            () -> UserCenter.getInstance().isProUser());

    // 默认贴纸文件名
    String[] stickerFileNames = {
            "sticker_wa_c52918f68aa68177e374eed6b8719840.webp",
            "sticker_wa_42c0c79e2f98389e56df5bb51d3a564a.webp",
            "sticker_wa_56b20d205a177100f2c012e36e1fcee8.webp",
            "sticker_wa_529582926711cd751d3ac3966c3911a0.webp",
            "sticker_wa_52395e44257ced7ab1249196b1b1b291.webp",
            "sticker_wa_7da820c74002db58a3df007e6e72119f.webp",
            "sticker_wa_f1a97559c2ff159caeaed06c8940f100.webp",
            "sticker_wa_00caaa99d2d2a000.webp",
            "sticker_wa_9aacf0245a413918ba2a6ca0d0b36f9b.webp",
            "sticker_wa_9f2123dd75d8bf530989ecdcdc8c0e46.webp"
    };

    // 标签
    String[] tagNames = {
            "hd",
            "2021",
            "personal",
            "text"
    };

    // 字体
    int[] fontResIds = TextStyle.getFontResIdArray();

    int[] iconResIds = {
            2131363307,
            2131363347,
            2131362163,
            2131363125
    };

    // 默认推荐贴纸
    String[] defaultStickerFiles = {
            "sticker_wa_00caaa99d2d2a000.webp",
            "sticker_wa_42c0c79e2f98389e56df5bb51d3a564a.webp",
            "sticker_wa_c52918f68aa68177e374eed6b8719840.webp"
    };

    /**
     * Three animation file names for empty sticker states.
     */
    String[] emptyStickerAnims = {
            "anim_empty_sticker.webp",
            "anim_empty_sticker1.webp",
            "anim_empty_sticker2.webp"
    };

    /**
     * No ads for this user: the paid (pro) state UserCenter keeps.
     */
    static boolean isAdFree() {
        // Reads UserCenter's pro state on every call; nothing is cached. This is the same check as
        // hdGate's second lambda.
        return UserCenter.getInstance().isProUser();
    }
}
