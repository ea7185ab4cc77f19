/*
 * Executor posting each runnable to a new handler on the main looper.
 */
package tasks;

import java.util.concurrent.Executor;

enum MainThreadExecutor implements Executor {
  INSTANCE;

  @Override
  public final void execute(Runnable runnable) {
    HandlerUtils.createHandler(HandlerUtils.getMainLooper()).post(runnable);
  }
}
