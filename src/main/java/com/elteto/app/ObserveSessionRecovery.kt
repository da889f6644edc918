/*
 * Mirrors session recovery state into the UI state, suspending while the state flow is collected.
 */
package com.elteto.app

import com.elteto.core.auth.SessionRecoveryController

internal suspend fun ConnectionSessionCoordinator.observeSessionRecovery(controller: SessionRecoveryController) {
    controller.state.collect(SessionRecoveryCollector(this))
}
