/*
 * Supplies the monotonic since-boot clock, in milliseconds, as a function value.
 */
package app.session2

import android.os.SystemClock

internal object ElapsedRealtimeRef : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
