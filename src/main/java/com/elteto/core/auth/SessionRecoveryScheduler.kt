/*
 * Runs two collectors in one coroutine scope. One passes each session state change to the repair
 * handler. The other watches the handler's next attempt time and requests recovery when that time
 * arrives. run suspends until both collectors end or are cancelled. Because collectLatest is used,
 * a new attempt time cancels any wait that is still pending.
 */
package com.elteto.core.auth

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class SessionRecoveryScheduler(
    private val handler: DefaultGuestSessionRepairHandler,
    private val sessionRepository: SessionRepository,
    private val nowMillis: () -> Long = System::currentTimeMillis
) {
    suspend fun run() = coroutineScope {
        launch {
            sessionRepository.sessionState.collectLatest { state ->
                handler.onSessionChanged(state)
            }
        }
        // Waits until the scheduled attempt time, then requests recovery if it is still needed.
        handler.state
            .map { it.nextAttemptAtMillis }
            .distinctUntilChanged()
            .collectLatest { nextAttemptAt ->
                val attemptAt = nextAttemptAt ?: return@collectLatest
                // For example, an attempt at 10_000 with now at 9_200 waits 800 ms; a time already
                // past requests at once.
                val delayMillis = attemptAt - nowMillis()
                if (delayMillis > 0) {
                    delay(delayMillis)
                }
                // Re-checked after the wait because the session may have changed while it was
                // suspended.
                if (handler.needsRecovery()) {
                    // The generation is read when the attempt fires, not when it was scheduled.
                    handler.requestRecovery(sessionRepository.sessionState.value.authGenerationOrZero())
                }
            }
    }
}
