/*
 * Supplies milliseconds since boot, counting deep sleep, as a plain function.
 */
package app.session2

import android.os.SystemClock

object ElapsedRealtimeFunction2 : Function0<Long> {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
