/*
 * Runs a TaskScheduler's work on a single daemon thread named after the scheduler. submit, execute
 * and post each pass the task to onSubmit before queuing it. accepts skips onSubmit and reports
 * false once the executor is shut down.
 */
package analytics.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * A TaskScheduler backed by one named background thread: tasks run one at a time, in order.
 */
public abstract class ExecutorBase extends TaskScheduler {
    private final ExecutorService executor;

    ExecutorBase(final String name, TaskScheduler parent, boolean cancellable) {
        super(name, parent, cancellable);
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    public Future submit(Runnable task) {
        // A FutureTask with a null result lets the caller wait on or cancel the work; onSubmit
        // sees this wrapper, not the raw task.
        FutureTask future = new FutureTask(task, null);
        onSubmit(future);
        executor.execute(future);
        return future;
    }

    @Override
    public void execute(Runnable task) {
        onSubmit(task);
        executor.execute(task);
    }

    @Override
    protected void post(Runnable task) {
        execute(task);
    }

    @Override
    protected boolean accepts(Runnable task) {
        // A shut-down executor would throw RejectedExecutionException from execute, so the check
        // turns that case into a false return.
        if (executor.isShutdown()) {
            return false;
        }
        executor.execute(task);
        return true;
    }
}
