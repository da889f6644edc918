/*
 * Supplies SystemClock.elapsedRealtime milliseconds, counted since boot including deep sleep, as a
 * callable.
 */
package app.session2

import android.os.SystemClock

object ElapsedRealtimeClock2 : () -> Long {
    override fun invoke(): Long {
        return SystemClock.elapsedRealtime()
    }
}
