/*
 * Reads the cached traffic sync state and returns it only while the coroutine is active and the
 * session keeps the request's authority generation.
 */
package com.elteto.app

import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.isSameAuthorityGeneration
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

private suspend fun AccountViewModel.readTrafficUsageSnapshot(
    requestSession: RequestSessionSnapshot,
): TrafficSyncState {
    val state = dependencies.trafficSyncRepository.snapshot()
    currentCoroutineContext().ensureActive()
    if (!requestSession.isSameAuthorityGeneration(sessionSnapshots.currentSessionSnapshot())) {
        // On the JVM, kotlinx.coroutines uses this same exception type for cancellation, so a
        // session change is handled like cancellation.
        throw CancellationException("Account session changed during traffic cache read")
    }
    return state
}
