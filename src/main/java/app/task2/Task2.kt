/*
 * Base for a named, repeatable unit of work whose runOnce returns the delay in nanoseconds until
 * its next run. A task can be bound to at most one TaskQueue.
 */
package app.task2

abstract class Task2(
  val name: String,
  val isDaemon: Boolean = true
) {

  /**
   * 如过存在，则返回执行的任务队列
   */
  var queue: TaskQueue? = null
    private set

  /**
   * 将任务绑定到队列；已绑定到其他队列时抛出异常
   */
  fun assignQueue(queue: TaskQueue) {
    val currentQueue = this.queue
    // Re-assigning the same queue is a no-op; a different queue throws.
    if (currentQueue === queue) return

    this.queue = when (currentQueue) {
      null -> queue
      else -> throw IllegalStateException("task is in multiple queues")
    }
  }

  var executeNanos = -1L

  /**
   * 执行一次任务，并返回下次间隔执行的时间，以纳米秒为单位。
   */
  abstract fun runOnce(): Long

  override fun toString() = name
}
