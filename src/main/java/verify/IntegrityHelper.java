/*
 * Keeps one lazily created Play Integrity client for the whole process and forwards scene requests
 * to it. requestIfNeeded calls ensureInitialized itself, so callers need no separate setup step.
 * Creation uses double-checked locking on a volatile field, so concurrent first calls build only
 * one client.
 */
package verify;

import core.AppContext;
import integrity.PlayIntegrityClient;
import integrity.PlayIntegrityLog;

public abstract class IntegrityHelper {
    private static volatile PlayIntegrityClient runtime;
    private static final Object lock = new Object();

    public static void requestIfNeeded(String scene) {
        PlayIntegrityLog.logInfo("autoRequestIfNeeded: scene=" + scene);
        ensureInitialized();
        // The volatile field is read once into a local, so the null check and the call use the
        // same instance.
        PlayIntegrityClient runtime = IntegrityHelper.runtime;
        if (runtime == null) {
            PlayIntegrityLog.logInfo("autoRequestIfNeeded: skip runtime missing");
            return;
        }
        runtime.autoRequestIfNeeded(scene);
    }

    public static void ensureInitialized() {
        // Fast path that takes no lock once the client exists.
        if (runtime != null) {
            PlayIntegrityLog.logInfo("initializeIfNeeded: reuse runtime");
            return;
        }
        synchronized (lock) {
            // Checked again under the lock, so a thread that waited here does not create a second
            // client.
            if (runtime == null) {
                PlayIntegrityLog.logInfo("initializeIfNeeded: create runtime");
                runtime = new PlayIntegrityClient(AppContext.getContext());
            }
        }
    }
}
