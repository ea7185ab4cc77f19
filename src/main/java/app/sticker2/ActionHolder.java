package app.sticker2;

/**
 * The callback the personal flavor runs when a new local sticker is inserted
 * (LocalStickerHelper.insertNewSticker); nothing in this project registers one yet.
 */
public final class ActionHolder {

    public static final ActionHolder instance = new ActionHolder();

    volatile Runnable callback;

    private ActionHolder() {
    }

    public void invokeCallback() {
        Runnable current = callback;
        if (current != null) {
            current.run();
        }
    }
}
