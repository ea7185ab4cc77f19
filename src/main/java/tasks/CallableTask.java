/*
 * Runnable that runs a Callable and settles a TaskCompletionSource with its value or an
 * MlKitException.
 */
package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

import com.google.mlkit.common.MlKitException;

public final class CallableTask implements Runnable {
  public final Callable callable;
  public final TaskCompletionSource taskSource;

  public CallableTask(Callable callable, TaskCompletionSource taskCompletionSource) {
    this.callable = callable;
    this.taskSource = taskCompletionSource;
  }

  @Override
  public final void run() {
    Object result;
    try {
      result = this.callable.call();
    } catch (MlKitException e) {
      this.taskSource.setException(e);
      return;
    } catch (Exception e) {
      this.taskSource.setException(new MlKitException("Internal error has occurred when executing ML Kit tasks", 13, e));
      return;
    }
    this.taskSource.setResult(result);
  }
}
