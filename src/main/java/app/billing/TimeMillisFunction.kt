/*
 * Supplies the current wall-clock time in milliseconds as a no-argument function.
 */
package app.billing

object TimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
