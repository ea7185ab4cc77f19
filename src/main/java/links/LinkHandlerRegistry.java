package links;

import launcher.ActionCallback;
import launcher.ExtendedActionCallback;

/**
 * The openers the app registers (MainApplication) for sticker and pack links; DeepLinkRouter hands
 * /s/ and /p/ links to them when set, and to DeepLinkService otherwise.
 */
public final class LinkHandlerRegistry {

    private static volatile ExtendedActionCallback stickerCallback;
    private static volatile ActionCallback packCallback;

    private LinkHandlerRegistry() {
    }

    public static void setStickerOpener(ExtendedActionCallback callback) {
        stickerCallback = callback;
    }

    public static void setPackOpener(ActionCallback callback) {
        packCallback = callback;
    }

    public static ExtendedActionCallback getStickerCallback() {
        return stickerCallback;
    }

    public static ActionCallback getPackCallback() {
        return packCallback;
    }
}
