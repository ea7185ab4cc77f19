package push;

import android.content.Context;
import android.os.Bundle;

/** The openers a push uses to show a sticker or a pack (set by MainApplication). */
public final class PushRouter {

    public interface StickerOpener {
        void open(Context context, String code, String openFrom, String content1, boolean showDialog,
                  String content2, Bundle extra);
    }

    public interface PackOpener {
        void open(Context context, String ownerKey, String openFrom, Bundle extra);
    }

    private static volatile StickerOpener stickerOpener;
    private static volatile PackOpener packOpener;

    private PushRouter() {
    }

    public static void setStickerOpener(StickerOpener opener) {
        stickerOpener = opener;
    }

    public static void setPackOpener(PackOpener opener) {
        packOpener = opener;
    }
}
