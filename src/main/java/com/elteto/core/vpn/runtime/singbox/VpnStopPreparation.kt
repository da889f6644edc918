/*
 * Runs the stop sequence: the local stop request first, then persisting the stop, then
 * disconnecting the command bridge, each bounded by its own timeout and reporting failures instead
 * of throwing.
 */
package com.elteto.core.vpn.runtime.singbox

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull

internal object VpnStopPreparation {
    suspend fun run(
        requestLocalStop: () -> Unit,
        persistStop: suspend () -> Unit,
        disconnectCommandBridge: suspend () -> Unit,
        onFailure: (Throwable) -> Unit = {},
        timeoutMillis: Long = 500L,
    ) {
        requestLocalStop()
        bestEffort(
            timeoutMillis = timeoutMillis,
            onFailure = onFailure,
            action = persistStop,
        )
        // Runs even if persisting failed or timed out, since bestEffort absorbs both.
        bestEffort(
            timeoutMillis = timeoutMillis,
            onFailure = onFailure,
            action = disconnectCommandBridge,
        )
    }

    suspend fun bestEffort(
        timeoutMillis: Long = 500L,
        onFailure: (Throwable) -> Unit = {},
        action: suspend () -> Unit,
    ) {
        try {
            // withTimeoutOrNull returns null on timeout, so completed is true only when action
            // finished in time.
            val completed = withTimeoutOrNull(timeoutMillis) {
                action()
                true
            }
            if (completed != true) {
                onFailure(IllegalStateException("VPN stop preparation timed out."))
            }
        } catch (error: Throwable) {
            // Rethrowing cancellation keeps the caller's coroutine cancellable; other errors go to
            // onFailure.
            if (error is CancellationException) throw error
            onFailure(error)
        }
    }
}
