/*
 * Runs a background loop that retries pending reads which failed with N3 under the current
 * session's authority generation.
 */
package com.elteto.app

import com.elteto.core.network.isSameAuthorityGeneration
import com.elteto.feature.bootstrap.BootstrapFailureCode
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.delay

// Every 30 seconds, retries reads that failed with N3 for the current session while the service is reachable.
private suspend fun AccountViewModel.pendingReadRetryLoop() {
    while (true) {
        delay(30_000L)
        val currentSession = sessionSnapshots.currentSessionSnapshot()
        val ready = pendingReads
            .filterValues { operation ->
                operation.code == BootstrapFailureCode.N3 &&
                    operation.session.isSameAuthorityGeneration(currentSession)
            }
            .keys.toList()
        // The loop returns once no matching read remains, and nothing here starts it again.
        if (ready.isEmpty()) return
        // Offline skips this round but keeps looping.
        if (dependencies.networkState.value != BootstrapNetworkState.ONLINE) continue
        // With no classifier the service counts as unreachable, so no retry happens that round.
        val serviceReachable = dependencies.networkFailureClassifier?.serviceReachable() ?: false
        if (serviceReachable) retryReadOperations(ready)
    }
}
