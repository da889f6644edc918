/*
 * Cancels the pending connection attempt for one generation, and concurrent callers for that
 * generation share a single CancelRequest result. The first caller stores the request as
 * activeTunnel and sets a fresh token. It then tears down state, cancels the captured jobs, stops
 * the tunnel, and waits up to 3000 ms for awaitTunnelStopped. Comparing pendingAction2 with that
 * token afterwards tells whether a newer attempt took over in the meantime. With no matching
 * pending attempt, the call awaits ioScope or connectJob4, or returns true when neither is set.
 */
package app.session2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Cancels the pending connection attempt of the given generation and reports whether it ended cleanly.
 */
suspend fun TunnelController.cancelConnectivity(generation: Long): Boolean {
    // A cancellation of this generation is already running: share its result
    val activeTunnel = this.activeTunnel
    // A repeated cancel for the same generation awaits the first caller's result instead of
    // running teardown again.
    if (activeTunnel != null && activeTunnel.generation == generation) {
        return activeTunnel.result.await()
    }

    // Cancel the pending attempt of this generation
    val pendingAction = this.pendingAction
    if (pendingAction != null && pendingAction.attempt.generation == generation) {
        val result = CompletableDeferred<Boolean>()
        val request = CancelRequest(generation, result)
        this.activeTunnel = request
        var stopped = false
        try {
            // The jobs are captured before teardown, so exactly these are cancelled here and
            // joined later.
            val jobs = activeJobs()
            val token = Any()
            setPendingToken(token)
            this.pendingAction = null
            pendingAction.onCancel.invoke()
            teardown()
            this.generation++
            this.isReconnecting = true
            this.allowed = false
            this.tunnelStore.clear()
            for (job in jobs) {
                job.cancel(null)
            }
            reportFailure(label = "cancelled")
            publishState()
            val completed = try {
                jobs.joinAll()
                val forced = request.forced
                withContext(attemptContext(pendingAction.attempt)) {
                    stopped = stopTunnel(forced, request)
                }
                withTimeoutOrNull(3000L) { awaitTunnelStopped() } != null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            if (!completed && this.pendingAction2 === token) {
                this.connectJob4?.complete(false)
            }
            if (completed && this.pendingAction2 === token) {
                // When completeCancellation fails, the connect waiter and the shared result both
                // get false, and the controller stays marked as reconnecting.
                if (!completeCancellation(stopped, pendingAction.attempt)) {
                    this.connectJob4?.complete(false)
                    result.complete(false)
                    this.isReconnecting = true
                    publishState()
                    return false
                }
                if (this.pendingAction2 === token) {
                    setPendingToken(null)
                    this.pendingRequest = null
                    this.pendingEndpoint = null
                    this.pendingConfig = null
                    updatePendingProfile(null)
                    this.isReconnecting = false
                    this.retryState.active = false
                } else {
                    result.complete(true)
                    return true
                }
            }
            publishState()
            result.complete(completed)
            return completed
        } finally {
            // This releases waiters on the shared result even after an exception or an early
            // return.
            if (!result.isCompleted) {
                result.complete(false)
            }
        }
    }

    // Wait for the ongoing attempt
    if (this.cachedValue != null) {
        val preloadJob = this.ioScope
        // When ioScope is null, the elvis branch yields false.
        return preloadJob?.await() ?: true?.not()
    }

    // Wait for the pending connection
    if (this.pendingAction2 != null) {
        val bindJob = this.connectJob4
        return bindJob?.await() ?: true?.not()
    }

    return true
}
