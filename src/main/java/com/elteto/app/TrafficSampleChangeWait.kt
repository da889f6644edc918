package com.elteto.app

import kotlinx.coroutines.flow.first

/**
 * Suspends until the traffic sample version changes from [observedVersion]
 * and returns the new version.
 */
internal suspend fun awaitTrafficSampleChange(
    coordinator: ConnectionSessionCoordinator,
    observedVersion: Long
): Long = coordinator.tunnelTrafficSampleVersion.first { it != observedVersion }
