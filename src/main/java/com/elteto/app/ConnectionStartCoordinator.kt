/*
 * Holds the steps that open a connection: mayHaveBeenRecorded classifies a failed backend request,
 * and ConnectionStartCoordinator resolves the target node against a fresh or given server
 * snapshot, picks a free shared fallback, starts the tunnel and reports the connect to the
 * backend. Preflight prefers a listed online Android protocol, then the "free_shared" auto-select
 * candidate, then the auto-connect candidate, and rejects with the reason that fits. The connect
 * report runs under a request id with bounded retries; on any failure the caller's compensation
 * runs under NonCancellable with the last request id still open, and the error is rethrown.
 */
package com.elteto.app

import android.os.SystemClock
import com.elteto.core.common.AppResult
import com.elteto.core.data.ConnectionRepository
import com.elteto.core.data.ServerRepository
import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.SharedNodeAutoConnectCandidate
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.model.isAndroidSupported
import com.elteto.core.model.isFreeShared
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.isConnectionOwnershipMismatch
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * True when the failed backend request may already have been recorded:
 * HTTP 408, 5xx, or no HTTP status at all (network failure).
 * EXTERNAL_NODE_OFFLINE never counts as recorded.
 */
internal fun BackendApiException.mayHaveBeenRecorded(): Boolean {
    // Checked before the status, so even a 5xx with this code is treated as not recorded.
    if (code == "EXTERNAL_NODE_OFFLINE") return false
    // For example 408 and 503 give true, 404 and 409 give false, and a missing status gives true.
    val httpStatus = statusCode ?: return true
    return httpStatus == 408 || httpStatus >= 500
}

internal object ConnectionStartCoordinator {
    /**
     * Both refreshes always run, the second even when the first failed; each failure is kept in
     * the result, not thrown.
     */
    suspend fun refreshAccessAfterTrafficExceeded(
        refreshTrafficState: suspend () -> Unit,
        refreshGroupedServers: suspend () -> Unit,
    ): ConnectionAccessRefreshResult =
        ConnectionAccessRefreshResult(
            trafficFailure = captureNonCancellationFailure(refreshTrafficState),
            groupedFailure = captureNonCancellationFailure(refreshGroupedServers),
        )

    /**
     * java.util.concurrent.CancellationException is the type kotlinx's CancellationException
     * aliases on the JVM, so coroutine cancellation is rethrown while any other failure is
     * returned.
     */
    private suspend fun captureNonCancellationFailure(block: suspend () -> Unit): Throwable? =
        try {
            block()
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            error
        }

    suspend fun refreshAndResolveTarget(
        serverRepository: ServerRepository,
        selectedNodeId: String,
        freeSharedNodesEnabled: Boolean,
        trafficExhausted: Boolean,
        allowAutoConnectCandidate: Boolean = false,
        refreshBeforeResolve: Boolean = true,
        snapshotOverride: GroupedServerSnapshot? = null,
        preferAutoSelectCandidate: Boolean = false,
    ): ConnectionPreflightResult {
        // With refresh, a failed refresh rejects as REFRESH_FAILED with its cause, and a success
        // with no snapshot uses an empty one; without refresh the override wins, then the cached
        // snapshot, then an empty one.
        val snapshot = if (refreshBeforeResolve) {
            when (val result = serverRepository.refresh()) {
                is AppResult.Success -> serverRepository.groupedServerSnapshot.value ?: GroupedServerSnapshot()
                is AppResult.Failure -> return ConnectionPreflightResult.Rejected(
                    ConnectionPreflightRejection.REFRESH_FAILED,
                    result.throwable,
                )
            }
        } else {
            snapshotOverride ?: serverRepository.groupedServerSnapshot.value ?: GroupedServerSnapshot()
        }
        // A listed target needs the node online and its protocol supported on Android.
        val groupedTarget = snapshot.servers
            .firstNotNullOfOrNull { server ->
                server.protocols
                    .firstOrNull { protocol ->
                        protocol.nodeId == selectedNodeId &&
                            protocol.status == "online" &&
                            protocol.isAndroidSupported()
                    }
                    ?.let { server to it }
            }
        // The auto-select candidate counts only when candidates are allowed and the plan's pool is
        // "free_shared"; it becomes a transient server with the plan's server id and its single
        // protocol.
        val autoSelectTarget = snapshot.autoSelect
            ?.takeIf { allowAutoConnectCandidate && it.pool == "free_shared" }
            ?.candidates
            ?.firstOrNull { it.nodeId == selectedNodeId }
            ?.let { candidate ->
                SharedNodeAutoConnectCandidate(
                    nodeId = candidate.nodeId,
                    countryCode = candidate.countryCode,
                    displayIndex = 1,
                    displayName = candidate.displayName,
                ).toTransientGroupedServer().copy(id = candidate.serverId).let { server ->
                    server to server.protocols.single()
                }
            }
        // Order: the auto-select target when explicitly preferred, then the listed one, then the
        // auto-select one, then, when candidates are allowed, the auto-connect plan's; none gives
        // null.
        val explicitAutoSelectTarget = autoSelectTarget?.takeIf { preferAutoSelectCandidate }
        val target = if (explicitAutoSelectTarget != null) {
            explicitAutoSelectTarget
        } else if (groupedTarget != null) {
            groupedTarget
        } else if (autoSelectTarget != null) {
            autoSelectTarget
        } else if (allowAutoConnectCandidate) {
            snapshot.autoConnect
                ?.candidates
                ?.firstOrNull { it.nodeId == selectedNodeId }
                ?.toTransientGroupedServer()
                ?.let { server -> server to server.protocols.single() }
        } else {
            null
        }
        // Exhaustion applies when access is "shared_only" for a reason other than "fair_use" and
        // the target, or else the listed server carrying the node, is not free shared; with no
        // such server the comparison with false fails and the flag is false.
        val nodeIsExhausted = snapshot.networkAccess.mode == "shared_only" &&
            snapshot.networkAccess.reason != "fair_use" &&
            (target?.first ?: snapshot.servers.firstOrNull {
                it.protocols.any { protocol -> protocol.nodeId == selectedNodeId }
            })?.isFreeShared == false
        // A target the policy forbids is rejected as TRAFFIC_EXHAUSTED or ACCESS_DENIED; no target
        // at all is TRAFFIC_EXHAUSTED or TARGET_UNAVAILABLE.
        return target?.let { (server, protocol) ->
            if (
                !SharedNodeConnectionPolicy.canStartConnection(
                    server = server,
                    snapshot = snapshot,
                    freeSharedNodesEnabled = freeSharedNodesEnabled,
                    trafficExhausted = trafficExhausted,
                )
            ) {
                ConnectionPreflightResult.Rejected(
                    if (nodeIsExhausted) {
                        ConnectionPreflightRejection.TRAFFIC_EXHAUSTED
                    } else {
                        ConnectionPreflightRejection.ACCESS_DENIED
                    },
                )
            } else {
                ConnectionPreflightResult.Ready(server, protocol)
            }
        } ?: ConnectionPreflightResult.Rejected(
            if (nodeIsExhausted) {
                ConnectionPreflightRejection.TRAFFIC_EXHAUSTED
            } else {
                ConnectionPreflightRejection.TARGET_UNAVAILABLE
            },
        )
    }

    suspend fun refreshAndResolveSharedFallback(
        serverRepository: ServerRepository,
        failedServer: GroupedServer,
        failedNodeIds: Set<String>,
        preferredProtocol: String?,
        freeSharedNodesEnabled: Boolean,
    ): GroupedServer? {
        // Any refresh result but Success gives no fallback.
        if (serverRepository.refresh() !is AppResult.Success) return null
        val snapshot = serverRepository.groupedServerSnapshot.value ?: GroupedServerSnapshot()
        // Only free shared servers that may start now are candidates, with trafficExhausted passed
        // as false.
        val candidates = snapshot.servers.filter { server ->
            server.isFreeShared &&
                SharedNodeConnectionPolicy.canStartConnection(
                    server = server,
                    snapshot = snapshot,
                    freeSharedNodesEnabled = freeSharedNodesEnabled,
                    trafficExhausted = false,
                )
        }
        // The next server skips the failed server and nodes, stays free shared and prefers the
        // failed server's country.
        return PostConnectFailoverPolicy.nextServer(
            servers = candidates,
            failedServerIds = setOf(failedServer.id),
            failedNodeIds = failedNodeIds,
            preferredProtocol = preferredProtocol,
            requiredFreeShared = true,
            preferredCountryCode = failedServer.display?.location?.countryCode ?: failedServer.country,
        )
    }

    suspend fun startTunnel(
        config: VpnNodeConfig,
        finalizeTunnelConfig: (VpnNodeConfig) -> VpnNodeConfig = { it },
        startTunnel: suspend (VpnNodeConfig) -> Unit,
    ) {
        // The optional finalize step runs synchronously right before the start call.
        startTunnel(finalizeTunnelConfig(config))
    }

    suspend fun reportBeforeSharedTunnel(
        connectionRepository: ConnectionRepository,
        nodeId: String,
        deviceId: String,
        appVersion: String,
        deviceName: String,
        applyReport: suspend (ConnectReportSummary) -> Unit,
        compensateOnFailure: suspend (String?) -> Unit,
    ): AuthorizedConnectionStart {
        // Shared tunnels report before they start, so no traffic polling begins and the
        // compensation gets the last open request id.
        return reportHealthyTunnel(
            connectionRepository = connectionRepository,
            nodeId = nodeId,
            deviceId = deviceId,
            appVersion = appVersion,
            deviceName = deviceName,
            applyReport = applyReport,
            startTrafficPolling = {},
            stopTunnelOnFailure = compensateOnFailure,
        )
    }

    suspend fun reportHealthyTunnel(
        connectionRepository: ConnectionRepository,
        nodeId: String,
        deviceId: String,
        appVersion: String,
        deviceName: String,
        applyReport: suspend (ConnectReportSummary) -> Unit,
        startTrafficPolling: suspend () -> Unit,
        stopTunnelOnFailure: suspend (String?) -> Unit,
        retryUntilElapsedMillis: Long? = null,
        elapsedRealtime: () -> Long = SystemClock::elapsedRealtime,
        retryDelay: suspend (Long) -> Unit = { delay(it) },
        requestIdFactory: () -> String = ConnectionAttemptIds::newRequestId,
        onReportFailure: (Throwable) -> Unit = {},
    ): AuthorizedConnectionStart {
        // Records the request id still open at each step, for the compensation after a failure.
        val attemptTracker = ConnectAttemptTracker()
        val report = try {
            // applyReport sits inside the try, so its failure also triggers the compensation.
            reportConnectAttempt(
                connectionRepository = connectionRepository,
                nodeId = nodeId,
                deviceId = deviceId,
                appVersion = appVersion,
                deviceName = deviceName,
                requestIdFactory = requestIdFactory,
                retryUntilElapsedMillis = retryUntilElapsedMillis,
                elapsedRealtime = elapsedRealtime,
                retryDelay = retryDelay,
                tracker = attemptTracker,
            ).also { applyReport(it) }
        } catch (error: Throwable) {
            // A failing failure callback is attached to the error rather than replacing it.
            runCatching { onReportFailure(error) }.onFailure(error::addSuppressed)
            runCatching {
                // Runs even if the caller was cancelled, so the tunnel or reported connection is
                // always compensated.
                withContext(NonCancellable) {
                    stopTunnelOnFailure(attemptTracker.lastOpenRequestId)
                }
            }.onFailure(error::addSuppressed)
            // The report's error, with any compensation failures suppressed on it, reaches the
            // caller.
            throw error
        }
        // Polling failures are ignored; cancellation still propagates.
        try {
            startTrafficPolling()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
        }
        // Only the connection id, quality probe and request id of the accepted report are handed
        // on.
        return AuthorizedConnectionStart(
            connectionId = report.connectionId,
            qualityProbe = report.qualityProbe,
            requestId = report.requestId,
        )
    }

    private suspend fun reportConnectAttempt(
        connectionRepository: ConnectionRepository,
        nodeId: String,
        deviceId: String,
        appVersion: String,
        deviceName: String,
        requestIdFactory: () -> String,
        retryUntilElapsedMillis: Long?,
        elapsedRealtime: () -> Long,
        retryDelay: suspend (Long) -> Unit,
        tracker: ConnectAttemptTracker,
    ): ConnectReportSummary {
        // Without ownership in effect a single plain report is sent, with no request id and no
        // retry.
        if (!connectionRepository.ownershipInEffect(deviceId)) {
            return connectionRepository.reportConnect(
                nodeId = nodeId,
                deviceId = deviceId,
                appVersion = appVersion,
                deviceName = deviceName,
            )
        }
        // Each of the two flags allows one fresh request id, and the counter bounds deadline
        // retries.
        var ownershipRegenerated = false
        var transportRetryUsed = false
        var transportRetryCount = 0
        // Without a deadline a single retry is allowed; otherwise back off until the deadline passes.
        suspend fun canRetryTransportFailure(): Boolean {
            // Without a deadline the first transport failure may retry once and the second throws.
            if (retryUntilElapsedMillis == null) {
                if (transportRetryUsed) return false
                transportRetryUsed = true
                return true
            }
            // Retries stop once the deadline has passed or after 8 of them.
            val remaining = retryUntilElapsedMillis - elapsedRealtime()
            if (remaining <= 0L || transportRetryCount >= 8) return false
            // The pause doubles from 500 ms, its shift capped at 6: 500, 1 000, 2 000 up to 32 000
            // ms, and never past the time remaining.
            retryDelay(minOf(500L shl minOf(transportRetryCount, 6), remaining))
            transportRetryCount += 1
            return elapsedRealtime() < retryUntilElapsedMillis
        }
        // The same request id is reused across transport retries so the backend can match them to
        // one attempt.
        var requestId = requestIdFactory()
        while (true) {
            // Marked open before each send, since a send that fails in transit may still have been
            // recorded.
            tracker.lastOpenRequestId = requestId
            val report = try {
                connectionRepository.reportConnect(
                    nodeId = nodeId,
                    deviceId = deviceId,
                    appVersion = appVersion,
                    deviceName = deviceName,
                    requestId = requestId,
                )
            } catch (error: IOException) {
                // A transport failure retries with the same request id, or rethrows when no retry
                // is left.
                if (!canRetryTransportFailure()) throw error
                continue
            } catch (error: BackendApiException) {
                // A response that may have been recorded is treated like a transport failure.
                if (error.mayHaveBeenRecorded()) {
                    if (!canRetryTransportFailure()) throw error
                    continue
                }
                // A definite rejection means the request is not open, so no compensation gets its
                // id.
                tracker.lastOpenRequestId = null
                // Only an ownership mismatch, and only once, earns a new request id; any other
                // rejection is thrown.
                if (!error.isConnectionOwnershipMismatch() || ownershipRegenerated) throw error
                ownershipRegenerated = true
                requestId = requestIdFactory()
                continue
            }
            // A report with no request id, or one for the active attempt, is the result.
            if (report.requestId == null || report.isActiveAttempt) return report
            // An inactive attempt leaves no open request.
            tracker.lastOpenRequestId = null
            // A second inactive attempt after a fresh id ends with the report's status.
            if (ownershipRegenerated) {
                throw ConnectionAttemptEndedException(report.status)
            }
            // The first inactive attempt tries once more with a fresh request id.
            ownershipRegenerated = true
            requestId = requestIdFactory()
        }
    }
}
