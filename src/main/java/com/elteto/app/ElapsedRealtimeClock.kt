package com.elteto.app

import android.os.SystemClock

/**
 * Monotonic time since boot, so wall-clock changes never shift measured intervals.
 * Milliseconds since boot, including deep sleep, and unaffected by wall-clock changes.
 */
internal object ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
