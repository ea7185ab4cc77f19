/*
 * Creates threads that set a given Android process priority before running their task. Thread
 * names are either a fixed prefix or the prefix plus a running number.
 */
package app.threading

import android.os.Process
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class PriorityThreadFactory(private val priority: Int, private val prefix: String, private val numbered: Boolean) : ThreadFactory {
    private val threadCounter = AtomicInteger(1)

    override fun newThread(runnable: Runnable): Thread {
        val wrapped = Runnable {
            // A failure to set the priority is swallowed, so the task still runs at the default
            // priority.
            runCatching {
                Process.setThreadPriority(priority)
            }
            runnable.run()
        }
        // With prefix "io" and numbering on, threads are named io-1, io-2 and so on. The atomic
        // counter gives each thread a distinct number even when threads are created concurrently.
        return Thread(wrapped, if (numbered) "$prefix-${threadCounter.getAndIncrement()}" else prefix)
    }
}
