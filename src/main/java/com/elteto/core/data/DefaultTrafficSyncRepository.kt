/*
 * Keeps the traffic-sync state in a store and changes it only through updateState, which runs each
 * change inside store.update on the IO dispatcher and normalizes the state before and after.
 * Backend traffic snapshots, authoritative access snapshots and disconnect summaries are merged
 * into the state by the applicator. Pending disconnect reports are staged, confirmed, reconciled
 * or discarded within the pendingDisconnectReports list. applyAuthoritativeSnapshot chooses
 * between the backend and authoritative paths depending on whether the optional session provider
 * yields a current session. Reads load and normalize the state but never write it back.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.AuthoritativeAccessSnapshot
import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.TrafficShadowMilestone
import com.elteto.core.model.TrafficStateSnapshot
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.model.withExtensionShadow
import com.elteto.core.model.withReportedDisconnect
import com.elteto.core.model.withStagedPendingDisconnect
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.storage.TrafficSyncStateStore
import kotlinx.coroutines.withContext

class DefaultTrafficSyncRepository(
    private val store: TrafficSyncStateStore,
    private val applicator: BackendTrafficStateApplicator = BackendTrafficStateApplicator(),
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null
) : TrafficSyncRepository {
    /**
     * Normalization is applied to the loaded copy only, so reading alone does not change what is
     * stored.
     */
    override suspend fun snapshot(): TrafficSyncState = withContext(dispatchers.io) {
        store.load().normalized()
    }

    override suspend fun applyAuthoritativeSnapshot(
        snapshot: AuthoritativeAccessSnapshot,
        fallbackTrafficUsed: Long?,
        fallbackTrafficLimit: Long?
    ): TrafficSyncState {
        // A missing provider and a provider that returns null both lead to the plain backend path
        // at the end of this method.
        val currentSessionSnapshot = sessionSnapshotProvider?.currentSessionSnapshot()
        if (currentSessionSnapshot != null) {
            // With a session present but no traffic state, trafficState is left out, so the
            // default declared for that parameter applies and only the fallback counters are used.
            return if (snapshot.trafficState == null) {
                applyBackendSnapshot(
                    fallbackTrafficUsed = fallbackTrafficUsed,
                    fallbackTrafficLimit = fallbackTrafficLimit
                )
            } else {
                applyAuthoritativeAccess(
                    snapshot = snapshot,
                    requestSession = currentSessionSnapshot
                )
            }
        }
        // Without a session the snapshot's trafficState is passed through as it is, and it may be
        // null.
        return applyBackendSnapshot(
            trafficState = snapshot.trafficState,
            fallbackTrafficUsed = fallbackTrafficUsed,
            fallbackTrafficLimit = fallbackTrafficLimit
        )
    }

    override suspend fun updateExtensionShadow(
        sessionBytes: Long,
        milestone: TrafficShadowMilestone
    ): TrafficSyncState = updateState { current ->
        current.withExtensionShadow(sessionBytes, milestone)
    }

    override suspend fun setPendingRewardRecovery(value: Boolean): TrafficSyncState = updateState { current ->
        current.copy(pendingRewardRecovery = value)
    }

    override suspend fun setTrafficExhaustionDisconnect(value: Boolean): TrafficSyncState = updateState { current ->
        current.copy(trafficExhaustionDisconnect = value)
    }

    override suspend fun setTrafficExhaustedBannerDismissed(value: Boolean): TrafficSyncState = updateState { current ->
        current.copy(trafficExhaustedBannerDismissed = value)
    }

    override suspend fun setPendingTrafficExhaustionUpgradePrompt(value: Boolean): TrafficSyncState = updateState { current ->
        current.copy(pendingTrafficExhaustionUpgradePrompt = value)
    }

    override suspend fun setTrafficExhaustionUpgradePromptConsumed(value: Boolean): TrafficSyncState = updateState { current ->
        current.copy(trafficExhaustionUpgradePromptConsumed = value)
    }

    /**
     * maxOf keeps the stored version from going backwards: stored 5 and a call with 3 leaves 5,
     * while no stored value counts as Long.MIN_VALUE, so a call with 3 stores 3.
     */
    override suspend fun markSharedNodesUpgradePrompted(stateVersion: Long): TrafficSyncState = updateState { current ->
        current.copy(
            lastSharedNodesUpgradePromptedStateVersion = maxOf(
                current.lastSharedNodesUpgradePromptedStateVersion ?: Long.MIN_VALUE,
                stateVersion
            )
        )
    }

    override suspend fun applyBackendSnapshot(
        trafficState: TrafficStateSnapshot?,
        fallbackTrafficUsed: Long?,
        fallbackTrafficLimit: Long?
    ): TrafficSyncState = updateState { current ->
        applicator.apply(
            current = current,
            trafficState = trafficState,
            fallbackTrafficUsed = fallbackTrafficUsed,
            fallbackTrafficLimit = fallbackTrafficLimit
        )
    }

    override suspend fun applyAuthoritativeAccess(
        snapshot: AuthoritativeAccessSnapshot,
        requestSession: RequestSessionSnapshot
    ): TrafficSyncState = updateState { current ->
        val currentRequestSession = sessionSnapshotProvider?.currentSessionSnapshot() ?: requestSession
        // The applicator gets both sessions: the one captured by the caller and the latest one
        // read above.
        applicator.applyAuthoritativeAccess(
            current = current,
            snapshot = snapshot,
            requestSession = requestSession,
            currentSession = currentRequestSession
        )
    }

    override suspend fun stagePendingDisconnect(report: PendingTrafficDisconnectReport): TrafficSyncState = updateState { current ->
        current.withStagedPendingDisconnect(report)
    }

    /**
     * Entries are matched on disconnectEventId, so every entry with that id is cleared, and when
     * nothing matches the list keeps the same contents.
     */
    override suspend fun confirmPendingDisconnectStop(report: PendingTrafficDisconnectReport): TrafficSyncState = updateState { current ->
        current.copy(
            pendingDisconnectReports = current.pendingDisconnectReports.map { candidate ->
                if (candidate.disconnectEventId == report.disconnectEventId) {
                    candidate.copy(awaitingTunnelStop = false)
                } else {
                    candidate
                }
            }
        )
    }

    /**
     * The synced report is removed first, then the summary's traffic values are applied, and its
     * connection is marked as reported, so all three take effect in one stored update.
     */
    override suspend fun reconcileDisconnectReport(
        summary: DisconnectReportSummary,
        syncedReport: PendingTrafficDisconnectReport?
    ): TrafficSyncState = updateState { current ->
        val withoutPendingReport = current.copy(
            pendingDisconnectReports = current.pendingDisconnectReports.removeFirstMatch(syncedReport)
        )
        applicator.apply(
            current = withoutPendingReport,
            trafficState = summary.trafficState,
            fallbackTrafficUsed = summary.trafficUsed,
            fallbackTrafficLimit = summary.trafficLimit
        ).withReportedDisconnect(syncedReport?.connectionId)
    }

    /**
     * This removes the report and marks its connection as reported like the reconcile path above,
     * but applies no traffic values.
     */
    override suspend fun discardPendingDisconnect(report: PendingTrafficDisconnectReport): TrafficSyncState = updateState { current ->
        current.copy(
            pendingDisconnectReports = current.pendingDisconnectReports.removeFirstMatch(report)
        ).withReportedDisconnect(report.connectionId)
    }

    /**
     * The profile's traffic figures are saved first, and the profile is then reconciled against
     * the state that was actually stored.
     */
    override suspend fun reconcileProfile(profile: ProfileInfo): ProfileInfo = withContext(dispatchers.io) {
        val current = applyBackendSnapshot(
            trafficState = profile.trafficState,
            fallbackTrafficUsed = profile.trafficUsed,
            fallbackTrafficLimit = profile.trafficLimit
        )
        applicator.reconcileProfile(profile, current)
    }

    /**
     * This reads the same normalized view as snapshot and returns only the report list, without
     * writing.
     */
    override suspend fun pendingDisconnectReports(): List<PendingTrafficDisconnectReport> = withContext(dispatchers.io) {
        store.load().normalized().pendingDisconnectReports
    }

    override suspend fun clear(): Unit = withContext(dispatchers.io) {
        store.clear()
    }

    // The state is normalized before and after the transform, and once more on the stored result.
    private suspend fun updateState(transform: (TrafficSyncState) -> TrafficSyncState): TrafficSyncState = withContext(dispatchers.io) {
        // The transform sees the stored state only after it has been normalized, and the result of
        // store.update is returned to the caller.
        store.update { state ->
            val normalizedState = state.normalized()
            transform(normalizedState).normalized()
        }.normalized()
    }
}
