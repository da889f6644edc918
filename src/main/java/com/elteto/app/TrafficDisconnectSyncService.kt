/*
 * Keeps the traffic-sync state and the VPN controller's reconnect blockers in step with the
 * backend. syncForeground waits for the session to be ready, then under a shared mutex throttles
 * itself, resets everything on logout, or else sends pending disconnect reports, refreshes traffic
 * state (falling back to the profile) and passes the resulting snapshot to the VPN controller.
 * refreshTrafficState does only the backend refresh under the same mutex, and clear resets the
 * repository and controller flags without taking it. Coroutine cancellation is always rethrown,
 * while other failures are swallowed or logged.
 */
package com.elteto.app

import com.elteto.core.auth.DeviceIdProvider
import com.elteto.core.auth.SessionRepository
import com.elteto.core.common.AppDispatchers
import com.elteto.core.data.ConnectionRepository
import com.elteto.core.data.ProfileRepository
import com.elteto.core.data.TrafficStateRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.vpn.api.VpnController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TrafficDisconnectSyncService(
    private val sessionRepository: SessionRepository,
    private val deviceIdProvider: DeviceIdProvider,
    private val connectionRepository: ConnectionRepository,
    private val profileRepository: ProfileRepository,
    private val trafficStateRepository: TrafficStateRepository,
    private val trafficSyncRepository: TrafficSyncRepository,
    private val vpnController: VpnController,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    /** Supplies the network type reported with disconnects; defaults to UNKNOWN. */
    private val networkTypeProvider: () -> DisconnectNetworkType = { DisconnectNetworkType.UNKNOWN },
) {
    // Serializes syncForeground and refreshTrafficState so that report sending, snapshot
    // application and blocker updates from the two never interleave; clear does not take it.
    private val syncMutex = Mutex()
    // Read and written only inside syncMutex; starting at 0 lets the first call pass the throttle.
    private var lastSyncAtEpochMillis: Long = 0L

    suspend fun syncForeground(force: Boolean = false): Unit = withContext(dispatchers.io) {
        if (!sessionRepository.isReady) {
            // If the session never becomes ready, the sync is skipped without touching the
            // throttle timestamp.
            if (!sessionRepository.waitUntilReady()) return@withContext
        }

        syncMutex.withLock {
            val now = System.currentTimeMillis()
            // Example: last sync at 10_000 and now 12_500 gives 2_500, which is under 3_000, so
            // the call returns early; force skips this check.
            if (!force && now - lastSyncAtEpochMillis < SYNC_THROTTLE_WINDOW_MILLIS) {
                return@withLock
            }
            // Stamped before any work, so a run whose steps fail still counts toward the throttle
            // window.
            lastSyncAtEpochMillis = now
            // Logged-out users get the same reset as clear, but done under the lock so it cannot
            // race a running sync.
            if (sessionRepository.sessionState.value == SessionState.LoggedOut) {
                trafficSyncRepository.clear()
                vpnController.setTrafficExhaustionDisconnect(false)
                vpnController.setPendingCompensation(false)
                return@withLock
            }
            // Reports are sent first and the state is refreshed after, so the snapshot read below
            // reflects both updates.
            syncPendingDisconnectReports()
            refreshTrafficStateOrProfileShadow()
            val state = trafficSyncRepository.snapshot()
            vpnController.syncTrafficReconnectBlockers(state)
        }
    }

    /** Refreshes traffic state from the backend and syncs reconnect blockers; returns whether it was applied. */
    suspend fun refreshTrafficState(): Boolean = withContext(dispatchers.io) {
        syncMutex.withLock {
            val applied = try {
                val snapshot = trafficStateRepository.fetchTrafficState()
                logCtrlTrafficStateResponse(snapshot.isExhausted)
                trafficSyncRepository.applyBackendSnapshot(snapshot)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logCtrlTrafficStateResponse(null, e)
                false
            }
            // On failure, the controller keeps whatever blockers it had from the previous sync.
            if (applied) {
                val state = trafficSyncRepository.snapshot()
                vpnController.syncTrafficReconnectBlockers(state)
            }
            applied
        }
    }

    suspend fun clear() = withContext(dispatchers.io) {
        trafficSyncRepository.clear()
        vpnController.setTrafficExhaustionDisconnect(false)
        vpnController.setPendingCompensation(false)
    }

    private suspend fun syncPendingDisconnectReports() {
        val pendingReports = trafficSyncRepository.pendingDisconnectReports()
        for (pending in pendingReports) {
            var current = pending
            // Reports waiting on a tunnel stop are sent only once the stop is confirmed.
            if (current.awaitingTunnelStop) {
                // Any of these cases skips the report but leaves it pending for a later run: the
                // controller cannot confirm the stop, the confirmed copy with this event id is
                // gone, or an error occurs.
                val live = try {
                    vpnController.syncState()
                    if (!vpnController.confirmStoppedSession(current)) continue
                    trafficSyncRepository.confirmPendingDisconnectStop(current)
                        .pendingDisconnectReports
                        .firstOrNull { it.disconnectEventId == current.disconnectEventId }
                        ?: continue
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    continue
                }
                // The repository's confirmed copy still waits on the stop, so it is not sent yet.
                if (live.awaitingTunnelStop) continue
                current = live
            }
            val summary = try {
                connectionRepository.reportDisconnect(
                    nodeId = current.nodeId,
                    connectionId = current.connectionId,
                    deviceId = deviceIdProvider.currentDeviceId(),
                    disconnectEventId = current.disconnectEventId,
                    bytesSent = current.bytesSent,
                    bytesReceived = current.bytesReceived,
                    durationSeconds = current.durationSeconds,
                    requestId = current.requestId,
                    disconnectReason = current.reportedDisconnectReason,
                    networkType = current.reportedNetworkType(networkTypeProvider),
                    probeSuccessCount = current.probeSuccessCount,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // The policy may end the whole drain, leaving this and later reports pending.
                // Otherwise the report is either kept for a retry or discarded, and the loop moves
                // on.
                if (DisconnectReportFailurePolicy.shouldStopDrain(e)) {
                    return
                }
                if (!DisconnectReportFailurePolicy.shouldKeepPendingReport(e)) {
                    trafficSyncRepository.discardPendingDisconnect(current)
                }
                continue
            }
            // Reconciling first means the pending-report check in releaseReportedConnection sees
            // whether this report is still pending.
            trafficSyncRepository.reconcileDisconnectReport(summary, current)
            releaseReportedConnection(current)
        }
    }

    // Clears the recorded backend connection only when four things hold: the report has a
    // connection id, the VPN is disconnected, the session's connection id matches, and no pending
    // report still refers to that connection.
    private suspend fun releaseReportedConnection(report: PendingTrafficDisconnectReport) {
        val reportedConnectionId = report.connectionId ?: return
        if (vpnController.state.value != VpnConnectionState.Disconnected) return
        val activeConnectionId = vpnController.session.value?.connectionId
        if (activeConnectionId != reportedConnectionId) return
        val stillPending = trafficSyncRepository.pendingDisconnectReports()
            .any { it.connectionId == reportedConnectionId }
        if (stillPending) return
        // A failure to clear is ignored, apart from cancellation.
        runCatching { vpnController.recordBackendConnection(null, null) }
            .onFailure { e -> if (e is CancellationException) throw e }
    }

    private suspend fun refreshTrafficStateOrProfileShadow() {
        // The backend traffic state is preferred; the profile is fetched only when this call
        // fails.
        val trafficState = runCatching { trafficStateRepository.fetchTrafficState() }
            .onSuccess { snapshot ->
                logCtrlTrafficStateResponse(snapshot.isExhausted)
                trafficSyncRepository.applyBackendSnapshot(snapshot)
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                logCtrlTrafficStateResponse(null, e)
            }
        if (trafficState.isSuccess) return
        // Profile errors are dropped, so a run where both fetches fail leaves the stored state
        // unchanged.
        runCatching { profileRepository.fetchProfile() }
            .onSuccess { profile ->
                trafficSyncRepository.reconcileProfile(profile)
            }
            .onFailure { e -> if (e is CancellationException) throw e }
    }

    private fun logCtrlTrafficStateResponse(exhausted: Boolean?, error: Throwable? = null) {}

    private companion object {
        const val TRAFFIC_STATE_ROUTE = "/client/traffic-state"
        const val CTRL_TAG = "EltetoCtrlTraffic"
        /**
         * Minimum gap, in milliseconds, between unforced foreground syncs.
         */
        const val SYNC_THROTTLE_WINDOW_MILLIS = 3_000L
    }
}
