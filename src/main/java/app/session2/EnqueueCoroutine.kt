/*
 * Feeds each tokenRefresher state into IndexedFlowCollector(value, 2), suspending for as long as
 * the flow runs.
 */
package app.session2

import app.auth.TokenRefresher

internal class EnqueueCoroutine(
    private val tokenRefresher: TokenRefresher,
    private val value: TunnelController,
) {
    suspend fun run() {
        tokenRefresher.stateFlow
            .collect(IndexedFlowCollector(value, 2))
    }
}
