/*
 * Supplies milliseconds since boot, a clock that keeps counting through deep sleep.
 */
package com.elteto.app

import android.os.SystemClock

private object ApiBaseUrlClock : Function0<Long> { override fun invoke(): Long = SystemClock.elapsedRealtime() }
