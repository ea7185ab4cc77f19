/*
 * Executor wrapper that reports a delegate's refusal to run a task before rethrowing it: if
 * cancellation was already requested it cancels the token source, otherwise it fails the
 * completion source with the same exception. A successful hand-off leaves all three untouched.
 */
package tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public final class CancellableExecutor implements Executor {
  public final CancellationToken cancellationToken;
  public final CancellationTokenSource cancellationTokenSource;
  public final Executor executor;
  public final TaskCompletionSource taskCompletionSource;

  public CancellableExecutor(Executor executor, CancellationToken cancellationToken, CancellationTokenSource cancellationTokenSource, TaskCompletionSource taskCompletionSource) {
    this.executor = executor;
    this.cancellationToken = cancellationToken;
    this.cancellationTokenSource = cancellationTokenSource;
    this.taskCompletionSource = taskCompletionSource;
  }

  @Override
  public final void execute(Runnable runnable) {
    try {
      this.executor.execute(runnable);
    } catch (RuntimeException e) {
      if (this.cancellationToken.isCancellationRequested()) {
        this.cancellationTokenSource.cancel();
      } else {
        this.taskCompletionSource.setException(e);
      }
      // Rethrown in both branches, so the caller still sees the failure after the task state is
      // updated.
      throw e;
    }
  }
}
