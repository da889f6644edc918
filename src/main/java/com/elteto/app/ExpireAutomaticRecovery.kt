package com.elteto.app

import kotlinx.coroutines.delay

/**
 * Example: started 30,000 ms before now, it waits 60,000 ms, then finishes.
 */
internal suspend fun ConnectionSessionCoordinator.expireAutomaticRecovery(
    now: Long,
    startedAt: Long,
    generation: Long,
) {
    // Waits out what remains of the 90 s automatic-recovery window.
    delay(90_000L - (now - startedAt))
    finishAutomaticRecoveryAtLimit(generation)
}
