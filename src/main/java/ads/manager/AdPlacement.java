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
    private static final String STICKER_DOWNLOAD = "sdd1";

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

    /** Ad of the download sheet (the sticker download dialog's). */
    public static String download() {
        return STICKER_DOWNLOAD;
    }

    // The avatar / emoji editor's own positions (AvatarEditorActivity, DonePanelFragment,
    // AvatarPublishActivity). They are not in the default ad_pos_conf, so without a remote entry
    // they load nothing.
    private static final String AVATAR_BANNER = "aeb1";
    private static final String AVATAR_INTER = "aei1";
    private static final String AVATAR_RANDOM = "aer1";
    private static final String AVATAR_EXIT = "aeq1";
    private static final String AVATAR_NATIVE = "aen1";
    private static final String AVATAR_DONE = "aed1";
    private static final String AVATAR_PUBLISH_REWARD = "apr1";
    private static final String AVATAR_PUBLISH_BANNER = "apb1";

    /** Banner at the top of the avatar editor. */
    public static String bannerPlacement() {
        return AVATAR_BANNER;
    }

    /** Interstitial of the avatar editor. */
    public static String interPlacement() {
        return AVATAR_INTER;
    }

    /** Ad shown every few taps on the editor's random button. */
    public static String randomPlacement() {
        return AVATAR_RANDOM;
    }

    /** Ad shown when leaving the editor. */
    public static String exitPlacement() {
        return AVATAR_EXIT;
    }

    /** Native ad of the editor. */
    public static String nativePlacement() {
        return AVATAR_NATIVE;
    }

    /** Ad of the editor's done panel, shown before publishing. */
    public static String donePanelPlacement() {
        return AVATAR_DONE;
    }

    /** Rewarded ad of the avatar publish screen (saving in HD / adding to WhatsApp). */
    public static String publishReward() {
        return AVATAR_PUBLISH_REWARD;
    }

    /** Banner of the avatar publish screen. */
    public static String publishBanner() {
        return AVATAR_PUBLISH_BANNER;
    }

    // The avatar template list (TemplateFragment): like the editor's positions above, not in the
    // default ad_pos_conf.
    private static final String TEMPLATE_EDITOR_OPEN = "ato1";
    private static final String TEMPLATE_FEED = "atf1";

    /** Ad shown every few template taps before the avatar editor opens (avatar_ad_config editor_open). */
    public static String getEditorAdPlacement() {
        return TEMPLATE_EDITOR_OPEN;
    }

    /** Feed ad the template list preloads on resume. */
    public static String getFeedAdPlacement() {
        return TEMPLATE_FEED;
    }

    /** The publish screen preloads its rewarded ad. */
    public static String preloadAd() {
        return AVATAR_PUBLISH_REWARD;
    }

    public static AdInfo of(String key) {
        return AdConfig2.getAdInfo(key);
    }
}
