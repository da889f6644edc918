/*
 * Keeps a deadline for the next allowed call and reports the remaining wait in whole seconds,
 * rounded up.
 */
package com.elteto.app

class ReferralCooldown {
    @Volatile
    var untilMillis: Long = 0L

    fun start(seconds: Long, nowMillis: Long) {
        untilMillis = nowMillis + seconds.coerceIn(1L, 3600L) * 1_000L
    }

    fun remainingSeconds(nowMillis: Long): Long {
        val delta = untilMillis - nowMillis
        return ((delta + 999L) / 1_000L).coerceAtLeast(0L)
    }
}
