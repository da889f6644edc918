/*
 * Sends locally staged traffic disconnect reports to the server and keeps the active VPN session
 * in line with them. runOnIoDispatcher is the entry point: on the IO dispatcher and under a mutex,
 * it limits runs to one per 30 seconds unless forced. It then calls flushSessions, which pushes
 * the current traffic snapshot (or a loaded profile) into the task queue, and processSessionBatch,
 * which reports each pending disconnect. handleSendFailure decides whether a failed send ends the
 * batch. syncSessionIfActive may clear the node selection after a successful send.
 */
package app.session2

import app.api.EventStager
import app.auth.AuthManager
import app.auth.DeviceIdProvider
import app.billing.ProfileRepository
import app.billing.StateReducer
import app.connection.ReconnectPolicy
import app.model.ConnectState
import app.model.PendingTrafficDisconnectReport
import app.model.RouteHelper
import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import app.session.ActionLambda
import app.sync.TaskQueue
import app.vpn.DefaultVpnController
import app.vpn.StartupCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers
import java.io.IOException
import java.util.concurrent.CancellationException

class SessionSyncManager(
    private val sessionRepository: AuthManager,
    private val deviceIdProvider: DeviceIdProvider,
    private val connectionRepository: EventStager,
    private val failureHandler: ProfileRepository,
    private val pendingSource: EventStager,
    private val trafficSyncRepository: TaskQueue,
    private val remoteRepository: ReconnectPolicy,
    private val dispatchers: AppDispatchers,
    private val settings: CaseSupplier
) {
    /**
     * Serialises whole sync runs, so two callers never interleave the throttle check-and-set or
     * the two phases.
     */
    private val scope = Mutex()

    /**
     * Wall-clock millis of the last run that was not throttled. Starting at 0 means the first call
     * always runs.
     */
    private var lastSyncTime: Long = 0L

    suspend fun flushSessions() {
        runCatching {
            pendingSource.fetchTrafficState()
        }.onSuccess { snapshot ->
            RouteHelper.requestWithDefaults(
                repository = trafficSyncRepository,
                snapshot = snapshot
            )
        }.onFailure {
            // The fallback only runs when fetching the staged state threw. A failure in loading or
            // applying the profile is absorbed, so neither step propagates out of this method.
            runCatching {
                failureHandler.loadProfile()
            }.onSuccess {
                trafficSyncRepository.applyProfile(it)
            }
        }
    }

    suspend fun processSessionBatch() {
        val reports = trafficSyncRepository.pendingReports()

        for (initialReport in reports) {
            // A report awaiting tunnel stop is used only once the stop gate reports stopped and
            // the re-read entry with the same disconnectEventId no longer awaits the stop.
            // Otherwise it is skipped until a later batch.
            val report = if (initialReport.awaitingTunnelStop) {
                val refreshed = try {
                    // A failed cast lands in the Throwable catch below, so the report is skipped
                    // rather than the batch failing.
                    val controller = remoteRepository as DefaultVpnController
                    controller.refreshStatus()
                    val stopped = controller.tunnelStopGate.awaitStopped(
                        initialReport,
                        StartupCoroutine(controller, null)
                    )
                    if (stopped) {
                        trafficSyncRepository.update(StateReducer(initialReport, 1))
                    } else {
                        null
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    null
                } ?: continue

                refreshed.pendingDisconnectReports.firstOrNull { it.disconnectEventId == initialReport.disconnectEventId }
                    ?.takeIf { !it.awaitingTunnelStop }
                    ?: continue
            } else {
                initialReport
            }

            val summary = try {
                connectionRepository.reportDisconnect(
                    nodeId = report.nodeId,
                    connectionId = report.connectionId,
                    deviceId = deviceIdProvider.deviceId(),
                    disconnectEventId = report.disconnectEventId,
                    bytesSent = report.bytesSent,
                    bytesReceived = report.bytesReceived,
                    durationSeconds = report.durationSeconds,
                    requestId = report.requestId,
                    disconnectReason = report.parseDisconnectReason(),
                    networkType = report.resolveNetworkType(settings),
                    probeSuccessCount = report.probeSuccessCount
                )
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                // true abandons the rest of the batch for the next run; false moves on to the next
                // report.
                if (handleSendFailure(error, report)) {
                    return
                }
                continue
            }

            // The queue is updated only after a successful send, and only then is the active
            // session checked.
            trafficSyncRepository.update(ActionLambda(report, trafficSyncRepository, summary, 10))
            syncSessionIfActive(report)
        }
    }

    // Returns true when the batch should stop, false to go on with the next report.
    private suspend fun handleSendFailure(error: Throwable, report: PendingTrafficDisconnectReport): Boolean {
        if (error is IOException) return true
        val apiError = error as? ApiErrorException ?: return true
        // When this matches, the status-code check below is skipped, so such an error never stops
        // the batch.
        val transientMigrationFailure = apiError.requestId?.equals("SETTLEMENT_PERSISTENCE_FAILED", ignoreCase = true) == true
        if (!transientMigrationFailure) {
            val statusCode = apiError.statusCode ?: return true
            // Example: 429 or 503 stops the batch; 404 falls through and the batch continues.
            val retryable = statusCode == 401 || statusCode == 403 || statusCode == 408 || statusCode == 429 || statusCode >= 500
            if (retryable) return true
        }
        // An ownership mismatch marks the report via StateReducer(report, 0). Both this path and
        // any other non-retryable error return false.
        if (ErrorUtils.isOwnershipMismatch(apiError)) {
            trafficSyncRepository.update(StateReducer(report, 0))
            return false
        }
        return false
    }

    private suspend fun syncSessionIfActive(report: PendingTrafficDisconnectReport) {
        val disconnectedConnectionId = report.connectionId ?: return
        val controller = remoteRepository as DefaultVpnController
        // Acts only while connected, when the active session uses this report's connection id, and
        // when no pending report still carries that id.
        if (controller.state.value != ConnectState) return
        val activeSession = controller.activeSession.value ?: return
        if (activeSession.connectionId != disconnectedConnectionId) return
        val hasSiblingSession = trafficSyncRepository.pendingReports().any { pending ->
            pending.connectionId == disconnectedConnectionId
        }
        if (hasSiblingSession) return
        // Failures from clearing the node selection are ignored, except cancellation.
        try {
            controller.selectNode(null, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
        }
    }

    suspend fun runOnIoDispatcher(
        forceImmediate: Boolean,
    ) = withContext(dispatchers.io) { scope.withLock {
        val now = System.currentTimeMillis()
        // Example: last run at 100_000 and now 120_000 gives 20_000 < 30_000, so the run is
        // skipped unless forceImmediate.
        val recentlySynced = now - lastSyncTime < 30_000L

        if (recentlySynced && !forceImmediate) {
        } else {
            // The timestamp is set before the work starts, so a run that fails still starts a new
            // 30-second window.
            lastSyncTime = now
            flushSessions()
            processSessionBatch()
        }
    } }

}
