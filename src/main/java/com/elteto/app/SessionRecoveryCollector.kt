/*
 * Copies the recovery flags of each session recovery state into the coordinator's UI state,
 * leaving its other fields unchanged.
 */
package com.elteto.app

import com.elteto.core.auth.SessionRecoveryState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionRecoveryCollector(private val coordinator: ConnectionSessionCoordinator) : FlowCollector<SessionRecoveryState> {
    override suspend fun emit(value: SessionRecoveryState) {
        coordinator.mutableUiState.value = coordinator.mutableUiState.value.copy(
            sessionRecoveryFailed = value.userVisibleFailure,
            sessionRecoveryInProgress = value.recovering,
        )
    }
}
