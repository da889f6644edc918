package com.elteto.app

import android.os.SystemClock

object ElapsedRealtimeClock : () -> Long {
  /**
   * Milliseconds since boot, including deep sleep, and unaffected by wall-clock changes.
   */
  override fun invoke() = SystemClock.elapsedRealtime()
}
