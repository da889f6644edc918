/*
 * Exhausts automatic recovery only while the given generation is still current and recovery is
 * blocking, then republishes state if the generation is still current.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.finishAutomaticRecoveryAtLimit(
    generation: Long
) {
    if (generation != connectionIntentGeneration || !automaticRecoveryBlocking) {
        return
    }
    dependencies.exhaustAutomaticRecovery()
    if (generation == connectionIntentGeneration) {
        publishState()
    }
}
