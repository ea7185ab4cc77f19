package analytics.core;

/**
 * A task run on a provider's queue; a throw from doRun is logged and does not stop the queue.
 */
public abstract class QueuedTask implements Runnable {
    public abstract void doRun() throws Exception;

    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable th) {
            LogUtil.log(6, "QueuedTask", "Task failed: " + th);
        }
    }
}
