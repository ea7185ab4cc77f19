package ads.manager;

import ads.model.AdInfo;
import app.ads2.AdConfig2;

/**
 * The placement keys of the ad_pos_conf remote config, by the use the screens make of them.
 */
public final class AdPlacement {
    private static final String OPEN = "fn1";
    private static final String SPLASH_BACKUP = "csi1";
    private static final String MAIN = "mi1";
    private static final String QUIT = "qdb1";
    private static final String STICKER_DETAIL_REWARD = "sdhr1";
    private static final String STICKER_PREVIEW_REWARD = "spdhr1";
    private static final String PACK_NO_WATER = "pci1";
    private static final String PUSH_PACK_NO_WATER = "pcbi1";
    private static final String EMOJI_MAKER = "meb1";

    private AdPlacement() {
    }

    /** Splash (app-open) ad at cold start. */
    public static String splash() {
        return OPEN;
    }

    /** Interstitial shown when the splash ad did not come. */
    public static String backup() {
        return SPLASH_BACKUP;
    }

    /** App-open ad on return to the foreground. */
    public static String openAd() {
        return OPEN;
    }

    /** Main in-app ad (interstitial, or the ad dialog for other formats). */
    public static String mainPlacement() {
        return MAIN;
    }

    public static String dialog() {
        return MAIN;
    }

    /** Ad of the quit dialog. */
    public static String quitPlacement() {
        return QUIT;
    }

    public static String quitAdPlacement() {
        return QUIT;
    }

    public static String quitDialog() {
        return QUIT;
    }

    /** Rewarded ad unlocking the HD / no-watermark sticker on the sticker detail. */
    public static String getRewardPlacement() {
        return STICKER_DETAIL_REWARD;
    }

    public static String getNoWaterPlacement() {
        return STICKER_DETAIL_REWARD;
    }

    /** Rewarded ad unlocking the HD sticker on the sticker preview. */
    public static String getRewardId() {
        return STICKER_PREVIEW_REWARD;
    }

    public static String getDefault() {
        return STICKER_PREVIEW_REWARD;
    }

    /** Ad removing the watermark of a pack, opened from the pack detail or from a push. */
    public static String noWaterKey() {
        return PACK_NO_WATER;
    }

    public static String pushNoWaterKey() {
        return PUSH_PACK_NO_WATER;
    }

    public static String get() {
        return PACK_NO_WATER;
    }

    public static String defaultPlacement() {
        return PUSH_PACK_NO_WATER;
    }

    /** Banner of the emoji maker. */
    public static String emojiMakerSlot() {
        return EMOJI_MAKER;
    }

    public static AdInfo of(String key) {
        return AdConfig2.getAdInfo(key);
    }
}
