package app.session2

import android.os.SystemClock

/**
 * Supplies the time since boot from SystemClock.elapsedRealtime().
 */
object ElapsedRealtimeFunction3 : () -> Long {
    /**
     * Counts from boot including deep sleep, so wall-clock changes never affect it.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
