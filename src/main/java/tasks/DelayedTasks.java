package tasks;

import com.bratelio.sticker.utils.SafHelper;
import com.calrolin.common.utils.ThreadUtils;

/**
 * In SAF mode the main process does the background work itself instead of LittleBoyService:
 * after the delay it reloads the cached WhatsApp document URIs.
 */
public final class DelayedTasks {

    private DelayedTasks() {
    }

    public static void schedule(long delayMs) {
        ThreadUtils.postDelayed(() -> ThreadUtils.execute(SafHelper::loadDocCacheUris), delayMs);
    }
}
