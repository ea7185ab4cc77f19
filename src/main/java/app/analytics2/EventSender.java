package app.analytics2;

import java.util.HashMap;

/**
 * Sender of named events.
 */
public interface EventSender {
    /**
     * Callback of sending event.
     *
     * @param event    Event to be sent
     * @param extra    Extra info to be sent
     * @param attrs    Attributes info to be sent
     */
    void onSendEvent(
            String event,
            HashMap extra,
            String... attrs
    );


    /**
     * attrs is varargs, so it may be empty; extra is a raw HashMap.
     */
    void onSendEventOnce(String key, long limitTime, HashMap extra, String... attrs);
}
