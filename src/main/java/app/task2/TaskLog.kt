/*
 * Writes fine-level task log lines through TaskRunner.logger and formats nanosecond durations as
 * fixed-width text in seconds, ms or µs.
 */
package app.task2

fun log(
  task: Task2,
  queue: TaskQueue,
  message: String
) {
  TaskRunner.logger.fine("${queue.name()} ${String.format("%-22s", message)}: ${task.name}")
}

fun Long.formatNanos(): String {

  val s = when {
    // Each branch rounds half away from zero into its unit; e.g. 1_500_000 gives (1_500_000 +
    // 500_000) / 1_000_000 = 2, "2 ms", and -1_500_000 gives "-2 ms".
    this <= -999_500_000 -> "${(this - 500_000_000) / 1_000_000_000} s "
    this <= -999_500 -> "${(this - 500_000) / 1_000_000} ms"
    this <= 0 -> "${(this - 500) / 1_000} \u00B5s"
    this < 999_500 -> "${(this + 500) / 1_000} \u00B5s"
    this < 999_500_000 -> "${(this + 500_000) / 1_000_000} ms"
    else -> "${(this + 500_000_000) / 1_000_000_000} s "
  }

  // Padding to six characters aligns values in log columns.
  return String.format("%6s", s)
}
