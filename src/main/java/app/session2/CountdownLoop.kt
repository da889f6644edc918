/*
 * Counts a cooldown down in the view model's state, one second per step, and finishes at zero.
 */
package app.session2

import kotlinx.coroutines.delay

internal class CountdownLoop(
    private val initialCount: Int,
    private val model: CooldownViewModel,
) {
    suspend fun run() {
        // With initialCount 3, the state shows 3, 2 and 1 for about a second each; zero or a
        // negative count writes 0 at once.
        for (remaining in initialCount downTo 1) {
            model.mutableState.value = model.mutableState.value.copy(cooldownSecondsRemaining = remaining)
            delay(1000)
        }
        model.mutableState.value = model.mutableState.value.copy(cooldownSecondsRemaining = 0)
    }
}
