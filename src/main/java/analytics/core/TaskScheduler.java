/*
 * Defines a chain of schedulers in which each can hand work to its ancestors, plus a FutureTask
 * wrapper whose run first tries to route itself through its scheduler. Subclasses decide
 * acceptance and execution through the abstract methods.
 */
package analytics.core;

import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class TaskScheduler {
    /**
     * A shared do-nothing runnable. ScheduledTask treats it specially by starting it in state 0.
     */
    static Runnable noOpTask = new Runnable() {
        @Override
        public final void run() {
        }
    };
    protected final String name;
    protected final TaskScheduler parent;
    protected final boolean cancellable;
    protected final boolean propagate;

    TaskScheduler(String name, TaskScheduler taskScheduler, boolean cancellable) {
        // Inherits propagate from the parent, or uses false when there is no parent.
        this(name, taskScheduler, cancellable, taskScheduler == null ? false : taskScheduler.propagate);
    }

    protected void onSubmit(Runnable runnable) {
    }

    // Hands the runnable to the first ancestor that accepts it, otherwise runs it in place.
    protected final boolean dispatch(Runnable runnable) {
        for (TaskScheduler taskScheduler = this.parent; taskScheduler != null; taskScheduler = taskScheduler.parent) {
            if (taskScheduler.accepts(runnable)) {
                return true;
            }
        }
        runnable.run();
        // Returns true in every case, whether an ancestor accepted the runnable or it ran here.
        return true;
    }

    private TaskScheduler(String name, TaskScheduler taskScheduler, boolean cancellable, boolean propagate) {
        this.name = name;
        this.parent = taskScheduler;
        this.cancellable = cancellable;
        this.propagate = propagate;
    }

    protected abstract void execute(Runnable runnable);

    protected abstract Future submit(Runnable runnable);

    protected abstract void post(Runnable runnable);

    protected abstract boolean accepts(Runnable runnable);

    protected class ScheduledTask extends FutureTask {
        private TimerTask timerTask;
        /**
         * These name the state values 0, 1 and 2, which the methods below use as literals.
         */
        private final int stateNone;
        private final int statePending;
        private final int stateRunning;
        public final TaskScheduler scheduler;
        private int state;

        ScheduledTask(TaskScheduler scheduler, Runnable runnable) {
            super(runnable, null);
            stateNone = 0;
            statePending = 1;
            stateRunning = 2;
            this.scheduler = scheduler;
            if (runnable == TaskScheduler.noOpTask) {
                state = 0;
                return;
            }
            state = 1;
        }

        public final boolean isNoOp() {
            int current;
            synchronized (this) {
                current = this.state;
            }
            return current == 0;
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            super.cancel(mayInterruptIfRunning);
            TimerTask task = timerTask;
            if (task != null) {
                task.cancel();
            }
            return true;
        }

        @Override
        public synchronized void run() {
            // In state 1 the task marks itself running (state 2) and offers itself to its
            // scheduler. If refused, dispatch may run it in place, which re-enters run with state
            // 2 and reaches super.run. Afterwards the state returns to 1.
            if (state == 1) {
                state = 2;
                if (!scheduler.accepts(this)) {
                    scheduler.dispatch(this);
                }
                state = 1;
                return;
            }
            // Reached for the no-op task in state 0, or on re-entry in state 2; it executes the
            // wrapped runnable once through FutureTask.
            super.run();
        }
    }
}
