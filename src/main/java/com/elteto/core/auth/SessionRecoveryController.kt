/*
 * Exposes observable session recovery state and a suspending manual retry that returns a Boolean.
 */
package com.elteto.core.auth

import kotlinx.coroutines.flow.StateFlow

interface SessionRecoveryController {
    val state: StateFlow<SessionRecoveryState>

    suspend fun retryNow(): Boolean
}
