/*
 * Returns the current wall-clock time in milliseconds when invoked.
 */
package app.session2

internal object ClockMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
