/*
 * Phantom reference that runs a cleanup action once, provided cleanUp still finds it in the shared
 * set.
 */
package tasks;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

final class CleanupReference extends PhantomReference implements ReferenceCleaner.TagCleared {
  private final Runnable onCleanup;
  private final Set references;

  CleanupReference(Object obj, ReferenceQueue referenceQueue, Set set, Runnable runnable, CrashReporter crashReporter) {
    super(obj, referenceQueue);
    this.references = set;
    this.onCleanup = runnable;
  }

  @Override
  public final void cleanUp() {
    // Removal doubles as a once-only guard: the constructor does not add this to the set, so the
    // creator must, and a second call finds it absent and does nothing.
    if (!this.references.remove(this)) {
      return;
    }
    clear();
    this.onCleanup.run();
  }
}
