/*
 * Advances the coordinator through automatic progress stages on a timer and publishes state after
 * each stage change.
 */
package com.elteto.app

import com.elteto.core.model.AutomaticProgressStage

import kotlinx.coroutines.delay

internal suspend fun ConnectionSessionCoordinator.runAutomaticProgress(
    boundaries: List<Long>
) {
    var lastElapsed = 0L
    // Skips the first stage, and boundaries are cumulative elapsed millis: [1000, 3000] waits 1000
    // then 2000, while a non-increasing boundary switches at once.
    AutomaticProgressStage.entries.drop(1).zip(boundaries).forEach { (stage, elapsed) ->
        if (elapsed > lastElapsed) {
            delay(elapsed - lastElapsed)
        }
        lastElapsed = maxOf(lastElapsed, elapsed)
        automaticProgressStage = stage
        publishState()
    }
}
