/*
 * Returns monotonic milliseconds since boot, including deep sleep, as a no-argument function.
 */
package app.session2

import android.os.SystemClock

internal object ElapsedRealtimeClock : Function0<Long> {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
