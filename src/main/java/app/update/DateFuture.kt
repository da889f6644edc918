/*
 * Formats a Date as an HTTP date string in the formatter's default zone. It also reads an already
 * completed future to its end, waiting through interrupts and re-raising the thread's interrupt
 * flag afterwards.
 */
package app.update

import app.async.ResultFuture
import app.dates.DateFormatter
import java.util.Date

fun toHttpDateString(date: Date): String = DateFormatter.format(date, true, DateFormatter.DEFAULT_ZONE)

fun getUninterruptibly(future: ResultFuture<*>) {
    // check throws IllegalStateException when the future is not done, so the loop below is
    // expected not to block.
    check(future.isDone) { TemplateFormatter.format("Future was expected to be done: %s", future) }

    var interrupted = false

    try {
        while (true) {
            try {
                future.get()
                return
            } catch (e: InterruptedException) {
                interrupted = true
            }
        }
    } finally {
        // Restores the interrupt status swallowed in the loop so callers can still observe it.
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
    }
}
