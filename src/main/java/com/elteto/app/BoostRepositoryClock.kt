/*
 * Supplies milliseconds since boot, a clock that also counts deep sleep time.
 */
package com.elteto.app

import android.os.SystemClock

private object BoostRepositoryClock : Function0<Long> { override fun invoke(): Long = SystemClock.elapsedRealtime() }
