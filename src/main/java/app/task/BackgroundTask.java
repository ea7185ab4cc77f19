/*
 * Empty abstract base marking tasks as Runnable without adding behavior.
 */
package app.task;

public abstract class BackgroundTask implements Runnable {
}
