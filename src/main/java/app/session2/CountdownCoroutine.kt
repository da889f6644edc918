/*
 * Counts claimCooldownSecondsRemaining down once per second: startCount 3 publishes 3, 2, 1, then
 * 0, and 0 or less publishes 0 at once.
 */
package app.session2

import kotlinx.coroutines.delay

internal suspend fun ReferralViewModel2.countdownCoroutine(startCount: Int) {
    for (i in startCount downTo 1) {
        stateHolder.value =
            stateHolder.value.copy(claimCooldownSecondsRemaining = i)
        delay(1000L)
    }
    stateHolder.value = stateHolder.value.copy(claimCooldownSecondsRemaining = 0)
}
