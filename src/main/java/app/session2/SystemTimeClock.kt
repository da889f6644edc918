/*
 * Provides wall-clock epoch milliseconds as a `() -> Long` clock.
 */
package app.session2

private object SystemTimeClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
