/*
 * Tears down the current VPN session and reports whether the teardown finished. It records a
 * cleanup token, resets the controller's connection fields, cancels the collected state-flow jobs
 * and publishes the interim state. It then waits up to one second for those jobs and up to two
 * seconds for SessionStopJob. On any failure it calls the emergency stop and may record the
 * session for a later emergency disconnect. It succeeds anyway if an emergency teardown retry
 * works; otherwise it completes the pending deferreds with false and rethrows.
 */
package app.session2

import app.model.TunnelDisconnected
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun SessionInvalidation(scope: CoroutineScope, service: TunnelController) {
    with(service) {
        emergencyRecovered.value = false
        val currentSession = appContext.accountSource.currentSession.value
        // Keeps an earlier emergency record only if it belongs to the session that is current now.
        if (emergencyDisconnect != currentSession) {
            emergencyDisconnect = null
        }
        appContext.acceptanceFaults.log(
            "session_invalidation attempt emergency_recorded=${emergencyDisconnect != null}",
        )
        cleanupDone = CompletableDeferred()
        // The jobs are collected before any state is reset, so the same set is cancelled and then
        // awaited.
        val jobs = collectStateFlows()
        // A fresh object acts as an identity token, compared with === later to tell whether this
        // teardown still owns the active connection.
        val cleanupToken = Any()
        eventSink3 = cleanupToken
        invalidating = true
        beginTeardown(cleanupToken)
        cancelWatchdogs()
        generation2 += 1
        pendingNodeId2 = null
        pendingNode = null
        emptyNodeCache = null
        isDisconnecting = false
        activeGeneration += 1
        isActive = false
        activeNode = null
        eventBus.post(null)
        isReconnecting = true
        boostLock.locked = true
        tunnelStore.clear()
        stopHeartbeat()

        jobs.forEach { job ->
            job.cancel()
        }
        releaseSession("cancelled")
        publishState()

        // Set once the cancelled jobs are confirmed to have finished.
        var jobsStopped = false
        try {
            // On timeout withTimeoutOrNull gives null, so check throws an IllegalStateException
            // that the catch block handles like any other failure.
            val cancelled = withTimeoutOrNull(1_000L) { CancellationAwaitJob(jobs) }
            check(cancelled == true) { "VPN connection cancellation did not complete." }
            jobsStopped = true
            // Throws if the caller was cancelled while the jobs were being awaited, before the
            // stop phase starts.
            currentCoroutineContext().ensureActive()
            val stopped = withTimeoutOrNull(2_000L) { SessionStopJob(service) }
            checkNotNull(stopped) { "VPN session invalidation stop did not complete." }
            endTeardown(null)
            isReconnecting = false
            boostLock.locked = false
            publishState()
            return
        } catch (failure: Throwable) {
            // The tunnel status is read after the failure, so it reflects whatever the partial
            // teardown achieved.
            val tunnelDown = appContext.vpnController.tunnelStatus.value == TunnelDisconnected
            val tunnelUp = !tunnelDown
            val cancelled = failure is CancellationException
            // Only a non-cancellation failure that leaves the tunnel not disconnected records the
            // session for emergency handling.
            if (!cancelled && !tunnelDown) {
                emergencyDisconnect = currentSession
            }
            // A failing emergency stop is attached as suppressed, so the original failure is still
            // the one rethrown.
            runCatching {
                appContext.emergencyStop.invoke()
            }.exceptionOrNull()?.let { failure.addSuppressed(it) }
            appContext.acceptanceFaults.log(
                "session_invalidation emergency tunnel_up=$tunnelUp jobs_stopped=$jobsStopped",
            )
            // Recovery is attempted only when the jobs stopped, the failure was not a cancellation
            // and the tunnel is still up; a successful retry ends the teardown normally.
            if (!cancelled && jobsStopped && !tunnelDown && retryEmergencyTeardown()) {
                endTeardown(null)
                isReconnecting = false
                boostLock.locked = false
                emergencyRecovered.value = true
                publishState()
                return
            }
            invalidating = false
            cleanupDone?.complete(false)
            // Completes connectCompletion only if no newer operation has replaced this cleanup
            // token.
            if (activeToken === cleanupToken) {
                connectCompletion?.complete(false)
            }
            throw failure
        }
    }
}
