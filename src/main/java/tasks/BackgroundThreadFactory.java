/*
 * Thread factory that wraps each task so WorkerPool.runWorker runs it inside threads made by the
 * delegate.
 */
package tasks;

import java.util.concurrent.ThreadFactory;

public final class BackgroundThreadFactory implements ThreadFactory {
  public final ThreadFactory delegate;

  public BackgroundThreadFactory(ThreadFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    Runnable worker = () -> WorkerPool.runWorker(runnable);
    return this.delegate.newThread(worker);
  }
}
