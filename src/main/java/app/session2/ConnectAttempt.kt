/*
 * Runs one connect attempt. It marks the request pending, picks a node id from the eligibility
 * result and, if one is found, starts a boost replacement. Pending is cleared in finally on every
 * exit.
 */
package app.session2

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

private class ConnectAttempt(
        private val sessionState: BoostCoordinator,
        private val request: TimedScope,
        private val result: app.model.ConnectEligibility,
        private val wallet: TunnelController,
        private val keepAlive: Boolean,
        private val timeoutMillis: Long
    ) {
        suspend fun run() {
            sessionState.setPending(true, request)
            try {
                synchronized(sessionState) {
                    sessionState.track(request)
                    val uiState = sessionState.uiState
                    uiState.value = uiState.value.copy(error = null)
                }
                // Only the three listed variants give an id; any other variant leaves it null and
                // nothing is started.
                val nodeId = when (val item = result) {
                    is app.model.ConnectEligibility.FirstExperience -> sessionState.awaitFirstNode()
                    is app.model.ConnectEligibility.AvailableGrant -> item.grantId
                    is app.model.ConnectEligibility.ActiveGrant -> item.grantId
                    else -> null
                }
                if (nodeId != null) {
                    // Stops here if the coroutine was cancelled while awaiting the first node.
                    currentCoroutineContext().ensureActive()
                    sessionState.track(request)
                    wallet.startBoostReplacement(nodeId, allowAbsent = false, waitUntilStale = keepAlive, waitTimeoutMs = timeoutMillis, false)
                }
            } finally {
                // Keeps a failure here from replacing an exception already thrown by the try
                // block.
                runCatching {
                    sessionState.setPending(false, request)
                }
            }
        }
    }
