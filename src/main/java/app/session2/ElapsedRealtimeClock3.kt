/*
 * Provides milliseconds since boot as a `() -> Long` clock for measuring durations.
 */
package app.session2

private object Session2ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = android.os.SystemClock.elapsedRealtime()
}
