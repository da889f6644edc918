package com.elteto.core.model

/**
 * Decides whether the status pull loop should continue, given how long
 * it has been running.
 *
 * - First [MIN_POLL_MILLIS] of the flow, the loop always continues.
 * - After [MIN_POLL_MILLIS] the loop stops when the session deadline
 *   is missing or has been reached, or the absolute ceiling
 *   [MAX_POLL_MILLIS] has elapsed.
 */
class RewardedStatusPollPolicy(
    private val deadlineMillis: Long?,
    private val startedAtMillis: Long,
) {
    fun shouldContinue(nowMillis: Long): Boolean {
        val elapsed = nowMillis - startedAtMillis
        if (elapsed >= MAX_POLL_MILLIS) return false
        // During the first 30 seconds polling continues even with a missing or passed deadline.
        if (elapsed < MIN_POLL_MILLIS) return true
        val deadline = deadlineMillis ?: return false
        // Example: started at 0, deadline 45_000. The loop continues at 40_000 and stops at
        // 45_000.
        return nowMillis < deadline
    }

    companion object {
        const val MIN_POLL_MILLIS: Long = 30_000
        const val MAX_POLL_MILLIS: Long = 600_000
        /**
         * At this interval the ten-minute ceiling allows about 300 polls.
         */
        const val POLL_INTERVAL_MILLIS: Long = 2_000
    }
}
