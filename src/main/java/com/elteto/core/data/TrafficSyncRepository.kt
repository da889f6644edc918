/*
 * Defines a suspending store for TrafficSyncState, built on TrafficStateRecorder. Most mutators
 * return the resulting state, so callers can use that value instead of calling snapshot() again.
 * Disconnect reports are staged with stagePendingDisconnect and listed by
 * pendingDisconnectReports. They are then settled through reconcileDisconnectReport,
 * confirmPendingDisconnectStop or discardPendingDisconnect.
 */
package com.elteto.core.data

import com.elteto.core.model.AuthoritativeAccessSnapshot
import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.TrafficShadowMilestone
import com.elteto.core.model.TrafficStateRecorder
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.RequestSessionSnapshot

interface TrafficSyncRepository : TrafficStateRecorder {

    suspend fun snapshot(): TrafficSyncState

    /**
     * The default ignores requestSession and applies only the snapshot's trafficState through
     * applyBackendSnapshot, which is inherited from TrafficStateRecorder.
     */
    suspend fun applyAuthoritativeAccess(
        snapshot: AuthoritativeAccessSnapshot,
        requestSession: RequestSessionSnapshot,
    ): TrafficSyncState = applyBackendSnapshot(snapshot.trafficState)

    /**
     * syncedReport defaults to null, so a caller holding only a summary can still reconcile.
     */
    suspend fun reconcileDisconnectReport(
        summary: DisconnectReportSummary,
        syncedReport: PendingTrafficDisconnectReport? = null,
    ): TrafficSyncState

    suspend fun pendingDisconnectReports(): List<PendingTrafficDisconnectReport>

    suspend fun stagePendingDisconnect(report: PendingTrafficDisconnectReport): TrafficSyncState

    /**
     * The default changes nothing and just returns the current snapshot().
     */
    suspend fun confirmPendingDisconnectStop(report: PendingTrafficDisconnectReport): TrafficSyncState =
        snapshot()

    suspend fun discardPendingDisconnect(report: PendingTrafficDisconnectReport): TrafficSyncState

    suspend fun reconcileProfile(profile: ProfileInfo): ProfileInfo

    suspend fun markSharedNodesUpgradePrompted(stateVersion: Long): TrafficSyncState

    suspend fun setPendingTrafficExhaustionUpgradePrompt(value: Boolean): TrafficSyncState

    suspend fun setTrafficExhaustionUpgradePromptConsumed(value: Boolean): TrafficSyncState

    suspend fun setTrafficExhaustionDisconnect(value: Boolean): TrafficSyncState

    suspend fun setTrafficExhaustedBannerDismissed(value: Boolean): TrafficSyncState

    suspend fun setPendingRewardRecovery(value: Boolean): TrafficSyncState

    suspend fun updateExtensionShadow(
        sessionBytes: Long,
        milestone: TrafficShadowMilestone,
    ): TrafficSyncState

    /**
     * Unlike the other mutators, this returns no state.
     */
    suspend fun clear()
}
