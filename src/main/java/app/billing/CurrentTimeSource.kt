/*
 * Supplies the current wall-clock time in epoch milliseconds as a callable function.
 */
package app.billing

object CurrentTimeSource : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

}
