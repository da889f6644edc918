/*
 * Suspends until a sample version is emitted while the stall detector holds a fresh sample, then
 * returns that version.
 */
package com.elteto.app

import kotlinx.coroutines.flow.first

internal class ConfirmTrafficStallStillCurrent(private val coordinator: ConnectionSessionCoordinator) {
    suspend operator fun invoke(): Long = coordinator.tunnelTrafficSampleVersion.first {
        coordinator.tunnelStallDetector.hasFreshSample(
            coordinator.dependencies.monotonicMillis()
        )
    }
}
