/*
 * Milliseconds since boot, counting deep sleep, from SystemClock.elapsedRealtime, which never goes
 * backwards.
 */
package com.elteto.app

import android.os.SystemClock

internal fun elapsedRealtimeMs(): Long {
    return SystemClock.elapsedRealtime()
}
