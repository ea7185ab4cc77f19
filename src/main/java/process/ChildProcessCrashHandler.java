/*
 * Default uncaught-exception handler that logs the throwable and ends the process with status 1;
 * installDefault registers a new instance for every thread.
 */
package process;

import androidx.annotation.NonNull;

import log.Logger2;

public class ChildProcessCrashHandler implements Thread.UncaughtExceptionHandler{
    private final String crashFileName = "child_process_crash.txt";
    private Object lock = new Object();

    public ChildProcessCrashHandler() {
    }


    public static void installDefault() {
        Thread.setDefaultUncaughtExceptionHandler(new ChildProcessCrashHandler());
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        Logger2.error("ChildProcessUncaughtExceptionHandler", "uncaughtException: ", e);
        // No earlier handler is called; the process exits straight after logging.
        System.exit(1);
    }

}
