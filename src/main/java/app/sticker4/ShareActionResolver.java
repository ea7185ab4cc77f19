/*
 * Chooses a share action and its follow-up flags from four booleans, checked in a fixed priority
 * order.
 */
package app.sticker4;

public abstract class ShareActionResolver {
    public enum ActionType {
        NONE,
        SEND,
        ADD_TO_WHATSAPP,
        DOWNLOAD,
        MAKE_PACK
    }

    public static final class ActionResult {
        public final ActionType action;
        public final boolean dismissOnSuccess;
        public final boolean showToast;

        private ActionResult(ActionType action, boolean dismissOnSuccess, boolean showToast) {
            this.action = action;
            this.dismissOnSuccess = dismissOnSuccess;
            this.showToast = showToast;
        }
    }

    /**
     * Pack-create mode wins over every other flag. In that mode it yields NONE with only a toast
     * when all images are already collected, and otherwise MAKE_PACK with dismissal. Outside it,
     * isSendApp beats hasWhatsappPackage and DOWNLOAD is the fallback; e.g. (true, true, false,
     * false) gives SEND.
     */
    public static ActionResult resolveAction(boolean isSendApp, boolean hasWhatsappPackage, boolean inPackCreateMode, boolean allImagesCollected) {
        if (inPackCreateMode) {
            if (allImagesCollected) {
                return new ActionResult(ActionType.NONE, false, true);
            }
            return new ActionResult(ActionType.MAKE_PACK, true, false);
        } else if (isSendApp) {
            return new ActionResult(ActionType.SEND, true, false);
        } else if (hasWhatsappPackage) {
            return new ActionResult(ActionType.ADD_TO_WHATSAPP, true, false);
        } else {
            return new ActionResult(ActionType.DOWNLOAD, true, false);
        }
    }
}
