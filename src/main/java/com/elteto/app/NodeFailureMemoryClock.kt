package com.elteto.app

import android.os.SystemClock

/** Elapsed realtime clock used for node failure memory bookkeeping. */
internal object NodeFailureMemoryClock : () -> Long {
    /**
     * Monotonic and counts deep sleep, so wall-clock changes never skew intervals.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
