/*
 * Abstract ExecutorBase that always passes true as the third constructor argument; submit and
 * execute forward unchanged to ExecutorBase.
 */
package analytics.core;

import java.util.concurrent.Future;

public abstract class SerialExecutor
        extends ExecutorBase {

    SerialExecutor(String name, TaskScheduler scheduler) {
        super(name, scheduler, true);
    }

    @Override
    public Future submit(Runnable task) {
        return super.submit(task);
    }

    @Override
    public void execute(Runnable task) {
        super.execute(task);
    }
}
