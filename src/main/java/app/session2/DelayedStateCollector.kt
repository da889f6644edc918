/*
 * Waits for the network monitor to become ready, with a 15,000 ms timeout, then maps its current
 * state value to a SessionInfo.
 */
package app.session2

import app.main.toSessionInfo

internal class DelayedStateCollector(
    private val container: RefreshTokenHandle,
) {
    suspend fun collect(): SessionInfo {
        container.networkMonitor.awaitReady(timeoutMillis = 15_000L)
        return container.networkMonitor.state.value.toSessionInfo()
    }
}
