/*
 * Records a backend connection from a connect report and makes it the coordinator's active
 * connection. If the connect intent or the session changed since the start, it cancels instead.
 */
package com.elteto.app

import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnNodeConfig
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun publishSharedConnection(
    sharedStart: Ref.ObjectRef<ActiveBackendConnection>,
    resolvedConfig: VpnNodeConfig,
    coordinator: ConnectionSessionCoordinator,
    startGeneration: Long,
    startPrincipal: SessionState,
    summary: ConnectReportSummary,
) {
    // This is stored in the shared ref before the checks, so even a superseded start leaves a
    // connection that settleSharedFailure can report.
    sharedStart.element = ActiveBackendConnection(
        nodeId = resolvedConfig.nodeId,
        connectionId = summary.connectionId,
        requestId = summary.requestId,
        acceptedAtEpochMillis = System.currentTimeMillis(),
    )
    currentCoroutineContext().ensureActive()
    // A different generation or session means a newer intent or principal took over, and the
    // CancellationException stops before any coordinator state is touched.
    if (
        coordinator.connectionIntentGeneration != startGeneration ||
        coordinator.dependencies.sessionRepository.sessionState.value != startPrincipal
    ) {
        throw CancellationException("Shared connect report was superseded.")
    }
    coordinator.setActiveBackendConnection(sharedStart.element)
    coordinator.sharedNodeQualitySession.replace(summary.qualityProbe)
}
