/*
 * Runs the post-connect health check for one Connected VPN state, then either confirms the session
 * or tears it down with an error shown to the user. A task holds the coordinator plus the tunnel
 * marker, intent generation, boost generation and authority captured for one connect attempt. run
 * first releases any abandoned backend connection, waits for the tunnel, and probes end-to-end
 * reachability, re-probing a limited number of times when the network changed. A reachable result
 * leads to reporting the healthy tunnel (or reusing a shared tunnel's earlier report), quick
 * shared-node validation, validated history and notifications; a report error is routed to
 * traffic, device-limit, node-offline or generic failure handling. Most steps that suspend or call
 * back into the coordinator are followed by a check that the marker and intent generation are
 * still current, so a newer attempt makes this task return without touching the UI.
 */
package com.elteto.app

import android.os.Build
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.NotificationType
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.isFreeShared
import com.elteto.core.storage.DiagnosticLogLevel
import com.elteto.feature.bootstrap.BootstrapNetworkState
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Holds the values that identify one connect attempt. marker and reportIntentGeneration are
 * compared with the coordinator's current ones to tell whether this task has been superseded. A
 * non-null boostGeneration sends report failures down the boost path instead of the manual-failure
 * flow. abandoned is a backend connection left over from a tunnel that was replaced without a
 * disconnect.
 */
internal class VpnStateChangeOwnedTask(
    private val coordinator: ConnectionSessionCoordinator,
    private val state: VpnConnectionState.Connected,
    private val abandoned: ActiveBackendConnection?,
    private val marker: String,
    private val serverName: String,
    private val reportIntentGeneration: Long,
    private val historyPrincipal: SessionState,
    private val boostGeneration: Long?,
    private val reportAuthority: BoostCoordinator.OperationAuthority?,
) {
    /**
     * Runs on the caller's coroutine; the scope parameter is not read in this body. Many branches
     * return early, so a caller cannot assume that any UI state changed.
     */
    suspend fun run(scope: CoroutineScope) {
        // The abandoned connection is reported closed before probing begins; cancellation is
        // rethrown so the task stops instead of carrying on.
        if (abandoned != null) {
            try {
                coordinator.reportAbandonedBackendConnection(
                    connection = abandoned,
                    closeReason = "new_tunnel_without_disconnect",
                )
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                // A failed close report still releases the abandoned connection below.
            }
            // Compared by reference: the active connection is cleared only if it is still the
            // abandoned one, because a newer connection may have been installed while the report
            // suspended.
            if (coordinator.activeBackendConnection === abandoned) {
                coordinator.setActiveBackendConnection(null)
            }
            // The reported marker is reset whenever an abandoned connection was handled, even when
            // the active connection had already moved on.
            coordinator.reportedTunnelMarker = null
        }
        // A fixed 500 ms pause before waiting on readiness; cancellation during the delay ends the
        // task here.
        delay(500)
        // Readiness is awaited for this task's marker, and a false result skips the reachability
        // probe entirely.
        val tunnelReady = coordinator.awaitTunnelReady(marker)
        if (!tunnelReady) {
            coordinator.recordConnectDiagnostic(
                level = DiagnosticLogLevel.WARN,
                event = "probe_skipped",
                diagnostics = mapOf("trigger" to "connect", "reason" to "tunnel_not_ready"),
                nodeId = state.nodeId,
            )
            // A superseded marker means another attempt owns the session, so the skipped probe is
            // logged but nothing else is done.
            if (!coordinator.isCurrentConnectedMarker(marker)) {
                return
            }
            // Still current, so the skip counts as a reachability failure with no established
            // transport and zero attempts.
            coordinator.handleReachabilityFailure(
                server = coordinator.lastConnectedServer,
                serverName = serverName,
                nodeId = state.nodeId,
                transportEstablished = false,
                reachabilityAttemptCount = 0,
            )
            return
        }
        // The start time and a snapshot of the network type and generation are taken together, so
        // a later change can be detected as the cause of a failed probe.
        val probeStartedAt = coordinator.dependencies.monotonicMillis()
        var probeNetworkType = coordinator.dependencies.networkTypeLabel()
        var probeNetworkGeneration = coordinator.dependencies.networkGeneration()
        var probeOutcome = coordinator.runDiagnosedProbe(
            nodeId = state.nodeId,
            trigger = "connect",
        )
        // Counts re-probes only; the first probe is not included.
        var reachabilityProbeAttempts = 0
        // Re-probes at most twice, and only while the result is unreachable and this marker is
        // current. A pass re-probes only when the network type or generation differs from the
        // snapshot, or the type is not online; otherwise the failure stands and the loop breaks.
        // Example: the first probe fails on wifi and the type now reads cellular, so attempt is 1,
        // the task waits 5 s, takes a new snapshot and probes again. If that probe also fails on
        // unchanged cellular, the loop breaks, giving at most three probes and about 10 s of
        // waiting.
        while (!probeOutcome.reachable && reachabilityProbeAttempts < 2 && coordinator.isCurrentConnectedMarker(marker)) {
            val currentNetworkType = coordinator.dependencies.networkTypeLabel()
            val currentNetworkGeneration = coordinator.dependencies.networkGeneration()
            if (
                currentNetworkType != probeNetworkType ||
                currentNetworkGeneration != probeNetworkGeneration ||
                currentNetworkType !in ConnectionSessionCoordinator.ONLINE_NETWORK_TYPES
            ) {
                reachabilityProbeAttempts += 1
                coordinator.debugLog(
                    "reachability reprobe from=$probeNetworkType/$probeNetworkGeneration to=$currentNetworkType/$currentNetworkGeneration attempt=$reachabilityProbeAttempts",
                )
                delay(5_000)
                // The snapshot is retaken after the wait, so the next comparison is against the
                // network the re-probe actually ran on.
                probeNetworkType = coordinator.dependencies.networkTypeLabel()
                probeNetworkGeneration = coordinator.dependencies.networkGeneration()
                probeOutcome = coordinator.runDiagnosedProbe(
                    nodeId = state.nodeId,
                    trigger = "connect",
                )
                continue
            }
            break
        }
        // Only the final outcome is recorded, after any re-probes.
        coordinator.recordProbeDiagnostics(
            nodeId = state.nodeId,
            serverName = serverName,
            trigger = "connect",
            outcome = probeOutcome,
        )
        val probeSuccessCount = probeOutcome.successCount
        val endToEndReachable = probeOutcome.reachable
        // The duration covers the whole probe phase, including the re-probe waits, and is clamped
        // to 0..300000 ms before narrowing to Int. For example, 11,200 ms elapsed stays 11200,
        // while a six-minute span becomes 300000.
        val probeDurationMillis = (coordinator.dependencies.monotonicMillis() - probeStartedAt)
            .coerceIn(0L, 5 * 60 * 1000L)
            .toInt()
        // Checked after the diagnostics are recorded, so a superseded attempt still leaves its
        // probe record but changes nothing else.
        if (!coordinator.isCurrentConnectedMarker(marker)) {
            return
        }
        // Built before the policy call because the policy takes the message along with
        // endToEndReachable when it picks the action.
        val routeUnstableMessage = coordinator.localized(
            "The network route is unstable right now.",
            "\u0627\u0644\u0645\u0633\u0627\u0631 \u0627\u0644\u0634\u0628\u0643\u064a \u063a\u064a\u0631 \u0645\u0633\u062a\u0642\u0631 \u062d\u0627\u0644\u064a\u064b\u0627.",
            "当前网络线路不稳定。",
            "\u0645\u0633\u06cc\u0631 \u0634\u0628\u06a9\u0647 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0646\u0627\u067e\u0627\u06cc\u062f\u0627\u0631 \u0627\u0633\u062a.",
            "Ağ yolu şu anda dengesiz.",
        )
        when (PostConnectHealthCheckPolicy.action(endToEndReachable, routeUnstableMessage)) {
            PostConnectHealthCheckAction.ConfirmConnection -> {
                // Read once so that every later branch uses the same server, even if the
                // coordinator's value changes during the report.
                val currentServer = coordinator.lastConnectedServer
                val boostCoordinator = coordinator.dependencies.boostCoordinator
                // consumedFailure, stopOwner and stopSettled are written inside the report
                // callbacks and read after runCatching, where they decide how the manual-failure
                // and stop bookkeeping is finished. stopSettled starts true and becomes false only
                // when the report-failure callback finds the intent superseded.
                var consumedFailure: ConnectionSessionCoordinator.ConsumedManualFailure? = null
                var stopOwner: Any? = null
                var stopSettled = true
                // runCatching turns any report exception, cancellation included, into reportError;
                // cancellation is rethrown further down, after the stop-owner cleanup.
                val reportResult = runCatching {
                    // Boost fallback connections skip reporting altogether, so reportResult
                    // succeeds and the flow goes straight to validation.
                    if (!coordinator.isBoostFallbackConnection(state)) {
                        if (currentServer != null && currentServer.isFreeShared) {
                            // The connection already reported for this node, if any, is kept out
                            // of the flush so it can be reused below.
                            val sameNodeConnectionId = coordinator.activeBackendConnection
                                ?.takeIf { it.nodeId == state.nodeId }
                                ?.connectionId
                            coordinator.flushSupersededBackendConnections(
                                preserveConnectionId = sameNodeConnectionId,
                                closeReason = "new_tunnel_without_disconnect",
                            )
                            // Shared tunnels reuse the connection reported before the tunnel started.
                            val connection = coordinator.activeBackendConnection
                                ?.takeIf { it.nodeId == state.nodeId }
                                ?: coordinator.dependencies.vpnController.session.value
                                    ?.takeIf { it.nodeId == state.nodeId && it.connectionId != null }
                                    ?.let { ActiveBackendConnection(it.nodeId, it.connectionId, it.connectionRequestId) }
                            // A failed check throws inside runCatching, so a shared tunnel with no
                            // earlier report takes the report-error path.
                            checkNotNull(connection) { "Shared tunnel has no pre-start connect report." }
                            coordinator.setActiveBackendConnection(connection)
                        } else {
                            // Other servers flush every superseded connection and then report the
                            // healthy tunnel to the backend.
                            coordinator.flushSupersededBackendConnections(
                                closeReason = "new_tunnel_without_disconnect",
                            )
                            // The first lambda accepts the returned summary, the second
                            // republishes state, the third handles a report failure, and the
                            // trailing lambda receives the raw error. The deadline argument is
                            // null unless a boost coordinator returns one for this node and
                            // generation.
                            ConnectionStartCoordinator.reportHealthyTunnel(
                                coordinator.dependencies.connectionRepository,
                                state.nodeId,
                                coordinator.dependencies.deviceIdProvider.currentDeviceId(),
                                coordinator.dependencies.appVersionProvider.appVersion(),
                                Build.MODEL,
                                { summary ->
                                    coordinator.acceptConnectReport(
                                        marker, reportIntentGeneration, reportAuthority, boostGeneration, boostCoordinator, state, summary,
                                    )
                                },
                                { coordinator.publishState() },
                                { _ ->
                                    coordinator.handleConnectReportFailure(
                                        marker, reportIntentGeneration, boostGeneration, state, Ref.BooleanRef(), null, "connect_report_failed",
                                    )
                                    // Clearing stopSettled skips the stop-owner cleanup right
                                    // after runCatching and sends the later stop-owner branch to
                                    // the stopping path instead.
                                    if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                                        stopSettled = false
                                    }
                                },
                                boostCoordinator?.pendingActivationDeadlineElapsedMillis(state.nodeId, boostGeneration),
                            ) { error ->
                                coordinator.debugLog("connect report failed nodeId=${state.nodeId} error=${error::class.java.simpleName}: ${error.message}")
                                // Cancellation and boost-driven connections take no manual-failure
                                // action; the return leaves only this lambda.
                                if (error is CancellationException || boostGeneration != null) return@reportHealthyTunnel
                                if (coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                                    // A new identity object marks this task as the owner of the
                                    // automatic user stop. Later checks compare it by reference,
                                    // so the task only releases a stop it created itself.
                                    val owner = Any().also(coordinator::setAutomaticUserStopOwner)
                                    stopOwner = owner
                                    val failureReason = ConnectionFailurePolicy
                                        .reasonForBackendFailure(error)
                                        ?: ConnectionFailureReason.ServerConfigFailed
                                    // The manual failure is consumed unless the error marks the
                                    // node as offline externally, or the server is free shared and
                                    // the reason is NodeUnavailable. With a null currentServer it
                                    // is consumed whatever the error.
                                    if (
                                        currentServer == null ||
                                        !coordinator.isExternalNodeOffline(error) &&
                                        !(failureReason == ConnectionFailureReason.NodeUnavailable && currentServer.isFreeShared)
                                    ) {
                                        consumedFailure = coordinator.consumeManualUserFailure(
                                            failureReason,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                val reportError = reportResult.exceptionOrNull()
                if (reportError != null) {
                    // Early cleanup for when this task's stop has already brought the VPN to
                    // Disconnected. The consumed failure is completed only for a non-cancellation
                    // error on a still-current intent, and the finally block releases the stop
                    // owner even if that completion throws.
                    if (
                        stopSettled &&
                        stopOwner != null &&
                        coordinator.automaticUserStopOwner === stopOwner &&
                        coordinator.dependencies.vpnController.state.value == VpnConnectionState.Disconnected
                    ) {
                        try {
                            if (
                                reportError !is CancellationException &&
                                coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)
                            ) {
                                consumedFailure?.let { coordinator.completeManualUserFailure(it) }
                                // Nulled so the general path below does not complete the same
                                // failure a second time.
                                consumedFailure = null
                            }
                        } finally {
                            if (coordinator.automaticUserStopOwner === stopOwner) {
                                coordinator.setAutomaticUserStopOwner(null)
                                coordinator.publishState()
                            }
                        }
                    }
                    // Rethrown only after the cleanup above, so in that case cancellation does not
                    // leave this task's stop owner in place.
                    if (reportError is CancellationException) {
                        throw reportError
                    }
                    // Stops the task if cancellation arrived without showing up as reportError.
                    coroutineContext.ensureActive()
                    if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                        return
                    }
                    // Any exception thrown here propagates out of run, since this code is outside
                    // runCatching.
                    if (reportAuthority != null && boostCoordinator != null) {
                        boostCoordinator.requireCurrentAuthority(reportAuthority)
                    }
                    // This task still owns the automatic stop. If stopSettled was cleared, the
                    // attempt ends as failed and the UI shows the stopping message with no error,
                    // while pendingConnectAction stays true. Otherwise ownership is released and
                    // the normal error path continues.
                    if (stopOwner != null && coordinator.automaticUserStopOwner === stopOwner) {
                        if (!stopSettled) {
                            coordinator.cancelQuickSharedNodeTestSession()
                            coordinator.finishAutomaticResult("failed")
                            consumedFailure?.let { coordinator.completeManualUserFailure(it, false) }
                            if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                                return
                            }
                            coordinator.pendingConnectAction = true
                            coordinator.hasValidatedConnectedSession = false
                            coordinator.publishState()
                            coordinator.mutableUiState.value = coordinator.mutableUiState.value.copy(
                                inlineMessage = coordinator.localized(
                                    "Stopping...",
                                    "\u062c\u0627\u0631\u064d \u0627\u0644\u0625\u064a\u0642\u0627\u0641...",
                                    "正在停止…",
                                    "\u062f\u0631 \u062d\u0627\u0644 \u062a\u0648\u0642\u0641...",
                                    "Durduruluyor...",
                                ),
                                errorMessage = null,
                                errorHelpArticle = null,
                            )
                            return
                        }
                        coordinator.setAutomaticUserStopOwner(null)
                    }
                    // Completes any failure consumed in the callback that the early cleanup did
                    // not already complete.
                    consumedFailure?.let { coordinator.completeManualUserFailure(it) }
                    if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                        return
                    }
                    coordinator.pendingConnectAction = false
                    coordinator.publishState()
                    // Boost-driven connections end here. After a best-effort refresh, the node is
                    // flagged unavailable only if the intent, the marker and the authority are all
                    // still current, and no UI error is set.
                    if (boostGeneration != null) {
                        runCatching { boostCoordinator?.refresh() }
                        coroutineContext.ensureActive()
                        if (
                            coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration) &&
                            coordinator.isCurrentConnectedMarker(marker) &&
                            reportAuthority != null &&
                            boostCoordinator != null
                        ) {
                            boostCoordinator.flagNodeUnavailable(reportAuthority)
                        }
                        return
                    }
                    val backendFailureReason = ConnectionFailurePolicy
                        .reasonForBackendFailure(reportError)
                        ?: ConnectionFailureReason.ServerConfigFailed
                    // attemptFinished keeps finishFailedConnectionAttempt from running both here
                    // and at the end of this branch.
                    var attemptFinished = false
                    val earlyFailoverJob = coordinator.failoverJob
                    // The attempt is finished early only when no failover job is active, no quick
                    // shared test is running, and the error is not a node-offline case. Offline
                    // cases are left to the branches below.
                    if (
                        (earlyFailoverJob == null || !earlyFailoverJob.isActive) &&
                        !coordinator.sharedNodeQuickTestSession.state.isRunning &&
                        (
                            currentServer == null ||
                                !(
                                    coordinator.isExternalNodeOffline(reportError) ||
                                        backendFailureReason == ConnectionFailureReason.NodeUnavailable &&
                                        currentServer.isFreeShared
                                    )
                            )
                    ) {
                        coordinator.finishFailedConnectionAttempt(backendFailureReason)
                        attemptFinished = true
                        if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                            return
                        }
                    }
                    // Error categories are checked in a fixed order: traffic exceeded, then device
                    // limit, then external node offline, then the generic reason mapping.
                    if (coordinator.isTrafficExceeded(reportError)) {
                        coordinator.cancelQuickSharedNodeTestSession()
                        coordinator.handleTrafficExceededConnectBlock(serverName)
                    } else if (coordinator.isDeviceLimitExceeded(reportError)) {
                        coordinator.cancelQuickSharedNodeTestSession()
                        // For a device limit the manual attempt is discarded rather than
                        // completed, and an account notification is added before the error and its
                        // help article are shown.
                        coordinator.discardManualUserAttempt()
                        val deviceLimitMessage = coordinator.deviceLimitExceededMessage()
                        coordinator.dependencies.notificationCenterRepository.add(
                            NotificationType.ACCOUNT,
                            coordinator.deviceLimitExceededTitle(),
                            deviceLimitMessage,
                        )
                        if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                            return
                        }
                        coordinator.mutableUiState.value = coordinator.mutableUiState.value.copy(
                            inlineMessage = null,
                            errorMessage = deviceLimitMessage,
                            errorHelpArticle = HelpArticle.DEVICE_LIMIT_REACHED,
                        )
                    } else if (coordinator.isExternalNodeOffline(reportError) && currentServer != null) {
                        coordinator.handleExternalNodeOffline(currentServer)
                    } else {
                        // Worked out again from the same error, so it matches
                        // backendFailureReason.
                        val failureReason = ConnectionFailurePolicy
                            .reasonForBackendFailure(reportError)
                            ?: ConnectionFailureReason.ServerConfigFailed
                        // A free shared server that reports NodeUnavailable is handled like an
                        // external offline node.
                        if (
                            failureReason == ConnectionFailureReason.NodeUnavailable &&
                            currentServer != null &&
                            currentServer.isFreeShared
                        ) {
                            coordinator.handleExternalNodeOffline(currentServer)
                        } else {
                            coordinator.cancelQuickSharedNodeTestSession()
                            if (
                                failureReason == ConnectionFailureReason.NodeUnavailable ||
                                failureReason == ConnectionFailureReason.HigherPlanRequired
                            ) {
                                // The server list is refreshed for these two reasons, and the
                                // intent is checked again after the refresh before any UI change.
                                coordinator.dependencies.serverRepository.refresh()
                                coroutineContext.ensureActive()
                                if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                                    return
                                }
                            }
                            if (failureReason == ConnectionFailureReason.HigherPlanRequired) {
                                coordinator.showTrafficPaywall(TrafficPaywallEntryPoint.DEFAULT_UPGRADE)
                            }
                            coordinator.mutableUiState.value = coordinator.mutableUiState.value.copy(
                                inlineMessage = null,
                                errorMessage = coordinator.localizedConnectionFailureMessage(failureReason, serverName),
                                errorHelpArticle = connectionHelpArticle(failureReason),
                            )
                        }
                    }
                    if (!coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration)) {
                        return
                    }
                    // Fallback finish for cases the early check skipped, again only when no
                    // failover job is active and no quick test is running.
                    val failoverJob = coordinator.failoverJob
                    if (
                        !attemptFinished &&
                        (failoverJob == null || !failoverJob.isActive) &&
                        !coordinator.sharedNodeQuickTestSession.state.isRunning
                    ) {
                        coordinator.finishFailedConnectionAttempt(
                            ConnectionFailurePolicy.reasonForBackendFailure(reportError)
                                ?: ConnectionFailureReason.ServerConfigFailed,
                        )
                    }
                    return
                }
                // Captured before reportSharedNodeProbe, so the branches below reflect the quick
                // test as it stood when the probe succeeded.
                val quickTestWasRunning = coordinator.sharedNodeQuickTestSession.state.isRunning
                val probeResult = coordinator.reportSharedNodeProbe(state.nodeId, probeDurationMillis)
                if (
                    !coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration) ||
                    !coordinator.isCurrentConnectedMarker(marker)
                ) {
                    return
                }
                // A formal quick test completes when the server is not free shared, when the probe
                // returned no result, or when the result is verified.
                if (
                    quickTestWasRunning &&
                    coordinator.sharedNodeQuickTestSession.state.formal &&
                    (currentServer == null || !currentServer.isFreeShared || probeResult == null || probeResult.verified)
                ) {
                    coordinator.cancelQuickSharedTimers()
                    coordinator.sharedNodeQuickTestSession.completeFormal()
                } else if (quickTestWasRunning) {
                    // In a non-formal quick test, an accepted and verified probe completes
                    // validation and keeps the VPN up with an inline success message. Otherwise
                    // the test moves on, and the task returns if a failover started.
                    if (probeResult != null && probeResult.accepted && probeResult.verified) {
                        // All three quick-shared timer jobs are cancelled and cleared, so none of
                        // them fires after validation succeeds.
                        coordinator.quickSharedAttemptTimeoutJob?.cancel()
                        coordinator.quickSharedAttemptTimeoutJob = null
                        coordinator.quickSharedSoftNoticeJob?.cancel()
                        coordinator.quickSharedSoftNoticeJob = null
                        coordinator.quickSharedTotalBudgetJob?.cancel()
                        coordinator.quickSharedTotalBudgetJob = null
                        coordinator.completeSharedValidation(state.nodeId)
                        if (
                            !coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration) ||
                            !coordinator.isCurrentConnectedMarker(marker)
                        ) {
                            return
                        }
                        coordinator.pendingConnectAction = false
                        coordinator.recordValidatedHistory(currentServer, historyPrincipal, marker, reportIntentGeneration)
                        if (
                            coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration) &&
                            coordinator.isCurrentConnectedMarker(marker)
                        ) {
                            coordinator.hasValidatedConnectedSession = true
                            coordinator.markEndToEndConfirmed()
                            coordinator.clearNetworkNoticeAfterValidatedConnection()
                            coordinator.publishState()
                            coordinator.mutableUiState.value = coordinator.mutableUiState.value.copy(
                                inlineMessage = "快速验证成功：" + state.nodeId +
                                    " 已通过 HTTPS 和后端出口校验，VPN 保持连接。",
                                errorMessage = null,
                                errorHelpArticle = null,
                            )
                        }
                        return
                    }
                    val failoverStarted = coordinator.continueQuickSharedNodeTest(
                        serverName,
                        PostConnectFailoverReason.HealthCheckFailed,
                    )
                    if (failoverStarted) {
                        return
                    }
                }
                // Reached when no quick test was running, after a formal completion, or when no
                // failover started; the normal success path follows.
                if (!coordinator.isCurrentConnectedMarker(marker)) {
                    return
                }
                coordinator.completeSharedValidation(state.nodeId)
                // The marker and intent are checked again after each coordinator call that can
                // change them, so the success bookkeeping stops as soon as another attempt takes
                // over.
                if (
                    !coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration) ||
                    !coordinator.isCurrentConnectedMarker(marker)
                ) {
                    return
                }
                coordinator.recordValidatedHistory(currentServer, historyPrincipal, marker, reportIntentGeneration)
                if (
                    !coordinator.isCurrentConnectionIntent(marker, reportIntentGeneration) ||
                    !coordinator.isCurrentConnectedMarker(marker)
                ) {
                    return
                }
                coordinator.hasValidatedConnectedSession = true
                coordinator.markEndToEndConfirmed()
                coordinator.clearNetworkNoticeAfterValidatedConnection()
                coordinator.publishState()
                // Later verification is scheduled with the connection start time and the success
                // count of the final probe.
                coordinator.scheduleGrowthConnectionVerification(
                    tunnelMarker = marker,
                    nodeId = state.nodeId,
                    serverConnectedAtEpochMillis = state.sinceEpochMillis,
                    probeSuccessCount = probeSuccessCount,
                )
                coordinator.handleSuccessfulConnection(currentServer)
                val notificationCenter = coordinator.dependencies.notificationCenterRepository
                notificationCenter.add(
                    NotificationType.CONNECTION_STATUS,
                    coordinator.localized(
                        "VPN Connected",
                        "\u062a\u0645 \u0627\u062a\u0635\u0627\u0644 VPN",
                        "VPN 已连接",
                        "VPN \u0645\u062a\u0635\u0644 \u0634\u062f",
                        "VPN Bağlandı",
                    ),
                    coordinator.localizedTemplate(
                        "Connected to %s.",
                        "\u062a\u0645 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0640 %s.",
                        "已连接到 %s。",
                        "\u0628\u0647 %s \u0645\u062a\u0635\u0644 \u0634\u062f.",
                        "%s bağlantısı kuruldu.",
                        serverName,
                    ),
                )
                // A manual stall switch to another node counts as a replaced tunnel, and a
                // same-node reconnect does not. The value is computed before the flag is reset and
                // the episode is finished as a success.
                val connectedTunnelWasReplaced = coordinator.manualStallSwitchEpisode != null &&
                    !coordinator.manualStallSameNodeReconnect
                coordinator.manualStallSameNodeReconnect = false
                if (coordinator.manualStallSwitchEpisode != null) {
                    coordinator.finishManualStallSwitchEpisode("success")
                }
                coordinator.mutableUiState.value = coordinator.mutableUiState.value.copy(
                    inlineMessage = if (connectedTunnelWasReplaced) {
                        coordinator.manualStallSwitchNotice(serverName)
                    } else {
                        coordinator.localizedTemplate(
                            "Connected to %s.",
                            "\u062a\u0645 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0640 %s.",
                            "已连接到 %s。",
                            "\u0628\u0647 %s \u0645\u062a\u0635\u0644 \u0634\u062f.",
                            "%s bağlantısı kuruldu.",
                            serverName,
                        )
                    },
                    errorMessage = null,
                    errorHelpArticle = null,
                )
            }
            is PostConnectHealthCheckAction.DisconnectAndSurfaceError -> {
                // Counts as online only when the bootstrap state is ONLINE and the current type
                // label is one of the online types.
                val networkOnline = coordinator.dependencies.networkState.value == BootstrapNetworkState.ONLINE &&
                    coordinator.dependencies.networkTypeLabel() in ConnectionSessionCoordinator.ONLINE_NETWORK_TYPES
                // On an online device the failure is blamed on the node, but only if there is no
                // automatic pool or the underlying network is reachable. The node failure is
                // reported first, then a quick-test failover is tried before the generic
                // reachability failure.
                if (
                    networkOnline &&
                    (coordinator.automaticConnectionPool == null || coordinator.dependencies.underlyingNetworkReachable())
                ) {
                    // The stage is derived from the transport failure consumed at this point.
                    coordinator.reportSharedNodeFailure(
                        state.nodeId,
                        SharedNodeQualityPolicy.failureStageForHealthFailure(
                            coordinator.dependencies.vpnController.consumeTransportFailure(),
                        ),
                    )
                    val failoverStarted = coordinator.continueQuickSharedNodeTest(
                        serverName,
                        PostConnectFailoverReason.HealthCheckFailed,
                    )
                    if (failoverStarted) {
                        return
                    }
                    // reachabilityAttemptCount is given the final probe's success count.
                    coordinator.handleReachabilityFailure(
                        server = coordinator.lastConnectedServer,
                        serverName = serverName,
                        nodeId = state.nodeId,
                        transportEstablished = false,
                        reachabilityAttemptCount = probeOutcome.successCount,
                    )
                    return
                }
                // Otherwise the device is treated as offline, so the connection is ended through
                // the offline-device path and the node is not reported as failed.
                coordinator.endConnectionForOfflineDevice(state.nodeId, coordinator.lastConnectedServer)
            }
        }
    }
}
