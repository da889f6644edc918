/*
 * Runs one connect attempt for a tunnel tag and produces its outcome in the UI state,
 * notifications and telemetry. It first clears any previous session and waits for the tunnel to be
 * ready. It then probes the route and starts the tunnel inside runCatching. The result goes to one
 * of two tails: a success tail that verifies, monitors and announces the connection, or a failure
 * tail that cleans up and chooses between failover, a deadline wait, an upgrade prompt and an
 * error message. Because another attempt can take over at any moment, the attempt id and tunnel
 * tag are checked again before most state writes.
 */
package app.session2

import app.model.AccountSource
import app.model.ConnectingState
import app.model.ErrorCode
import app.model.NotificationType
import app.model.TunnelIdle
import app.model.VpnState
import app.model.isDedicatedNode
import app.model.isSharedNode
import app.bootstrap.ConnectivityStatus
import app.service.VpnSessionStore
import app.storage.LogLevel
import app.util.toConnectFailure
import app.util.toErrorCode
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

// Connects a newly requested tunnel: replaces the previous session, probes the route, starts the
// tunnel and finishes with the post-connect checks and status messages.
internal suspend fun TunnelController.runTunnelConnectFlow(
    session: ActiveSession?,
    tag: String,
    state: VpnState,
    nodeName: String,
    attemptId: Long,
    accountSource: AccountSource,
    deadlineMs: Long?,
    hints: DeviceConstraintHints?,
    scope: CoroutineScope
) {
    // Captured before any suspension so that OnTunnelEstablished receives this coroutine's Job; it
    // is null if the context holds no Job.
    val job = coroutineContext[Job]
    if (session != null) {
        val error = runCatching {
            stopSession(session, "new_tunnel_without_disconnect", null)
        }.exceptionOrNull()
        if (error != null && error is CancellationException) throw error
        // Clears activeSession only if it still points at the stopped session, so a session
        // installed meanwhile is kept.
        if (activeSession === session) {
            updateActiveSession(null)
        }
        resetSessionState()
    }
    delay(500L)
    // If the tunnel never becomes ready, the probe is skipped and the attempt ends here.
    if (!awaitTunnelReady(tag)) {
        logEvent(
            LogLevel.WARN,
            "probe_skipped",
            mapOf("trigger" to "connect", "reason" to "tunnel_not_ready"),
            (state as ConnectingState).nodeId
        )
        // Failure is handled only if this tag is still current and no other path has completed it;
        // handledTunnelId is set first to mark the tag as taken.
        if (isCurrentTunnel(tag) && completedTunnelId != tag) {
            handledTunnelId = tag
            handleConnectFailure(currentNode, nodeName, state.nodeId, false, 0)
        }
        return
    }

    val startedAt = deps.elapsedClock()
    var networkType = deps.networkTypeProvider()
    var networkId = deps.networkIdProvider()
    var report = probeReachability((state as ConnectingState).nodeId, "connect", 2)
    var attempts = 0
    // Re-probe while the network changed under the first probe.
    while (!report.reachable && attempts < 2 && isCurrentTunnel(tag)) {
        val currentType = deps.networkTypeProvider()
        val currentId = deps.networkIdProvider()
        // The loop stops early only when the network is unchanged and on a trusted transport.
        // Otherwise it waits 5 s and re-probes, at most twice, for a worst case of about 10 s of
        // delay plus three probes.
        if (currentType == networkType && currentId == networkId &&
            TunnelController.TRUSTED_TRANSPORTS.contains(currentType)
        ) {
            break
        }
        attempts++
        debugLog("reachability reprobe from=$networkType/$networkId to=$currentType/$currentId attempt=$attempts")
        delay(5000L)
        networkType = deps.networkTypeProvider()
        networkId = deps.networkIdProvider()
        report = probeReachability(state.nodeId, "connect", 2)
    }

    // Another path may already have completed this tag during the probes; in that case this flow
    // leaves all results to it.
    if (completedTunnelId == tag) return
    handledTunnelId = tag
    // Any pending re-probe job is cancelled and cleared so it cannot report on the same attempt
    // after this result is recorded.
    reprobeJob?.cancel()
    clearReprobeJob()
    recordReachability(state.nodeId, nodeName, "connect", report)
    val latencyMs = report.latencyMs
    val reachable = report.reachable
    // Elapsed time is clamped to 0..300000 ms before toInt. For example, 420000 becomes 300000,
    // and a negative value from a clock step becomes 0.
    val elapsedMs = (deps.elapsedClock() - startedAt).coerceIn(0L, 300000L).toInt()
    if (!isCurrentTunnel(tag)) return
    val unstableMessage = localize(
        "The network route is unstable right now.",
        "\u0627\u0644\u0645\u0633\u0627\u0631 \u0627\u0644\u0634\u0628\u0643\u064a \u063a\u064a\u0631 \u0645\u0633\u062a\u0642\u0631 \u062d\u0627\u0644\u064a\u064b\u0627.",
        "\u5f53\u524d\u7f51\u7edc\u7ebf\u8def\u4e0d\u7a33\u5b9a\u3002",
        "\u0645\u0633\u06cc\u0631 \u0634\u0628\u06a9\u0647 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0646\u0627\u067e\u0627\u06cc\u062f\u0627\u0631 \u0627\u0633\u062a.",
        "A\u011f yolu \u015fu anda dengesiz."
    )
    // An unreachable route always becomes RouteUnstable, and the connect stops in that branch;
    // only a healthy route goes on to start the tunnel.
    val outcome = if (reachable) RouteHealthy else RouteUnstable(unstableMessage)
    when (outcome) {
        RouteHealthy -> Unit
        is RouteUnstable -> {
            // Recovery is tried only when the device is online, on a trusted transport, and either
            // has no routeProbe or passes the internet check; otherwise the node is marked
            // unreachable.
            val canRecover = deps.connectivityStatus.value == ConnectivityStatus.ONLINE &&
                TunnelController.TRUSTED_TRANSPORTS.contains(deps.networkTypeProvider()) &&
                (routeProbe == null || deps.hasWorkingInternet())
            if (!canRecover) {
                markNodeUnreachable(state.nodeId, currentNode)
                return
            }
            recordProbeFailure(
                state.nodeId,
                summarizeProbe(
                    (deps.vpnService as VpnSessionStore).diagnostics.probeBuffer.lastSnapshot.getAndSet(null)
                )
            )
            // When recovery is not started, the failure is passed on with the probe's latency.
            if (tryRecover(nodeName, RecoveryTrigger.HealthCheckFailed)) return
            handleConnectFailure(currentNode, nodeName, state.nodeId, false, report.latencyMs)
            return
        }
    }

    val node = currentNode
    val tracker = deps.deadlineTracker
    // These holders are passed to the start callbacks so they can record the handle, the attempt
    // and the starting flag; the failure tail reads them after start returns or throws.
    // startingRef begins as true.
    val handleRef = Ref.ObjectRef<TunnelHandle?>()
    val attemptRef = Ref.ObjectRef<Any?>()
    val startingRef = Ref.BooleanRef()
    startingRef.element = true
    val result = runCatching {
        // An attempt that is already connected finishes runCatching with success and goes straight
        // to the success tail.
        if (isAlreadyConnected(state)) return@runCatching
        // Shared and dedicated nodes do not start a new tunnel. The matching session is released,
        // and the session is then rebuilt from activeSession or from a connect report for this
        // node that has a session id.
        if (node != null && (node.isSharedNode() || node.isDedicatedNode())) {
            val sessionId = activeSession?.takeIf { it.nodeId == state.nodeId }?.sessionId
            releaseSession(sessionId)
            val restored = activeSession?.takeIf { it.nodeId == state.nodeId }
                ?: (deps.vpnService as VpnSessionStore).connectReport.value
                    ?.takeIf { it.nodeId == state.nodeId && it.sessionId != null }
                    ?.let { ActiveSession(it.nodeId, it.sessionId, it.endpoint) }
            // With no session to restore, checkNotNull throws; runCatching records this as the
            // failure and the failure tail handles it.
            checkNotNull(restored) { "Tunnel has no pre-start connect report." }
            updateActiveSession(restored)
            return@runCatching
        }
        // Any old tunnel is torn down before TunnelStarter.start so that only one tunnel is built
        // at a time.
        teardownTunnel(null, "new_tunnel_without_disconnect")
        val httpClient = deps.httpClient
        val nodeId = state.nodeId
        val installId = deps.installation.id
        // The budget is null when there is no tracker, and start is then called without a time
        // budget.
        val budgetMs = tracker?.remainingMs(deadlineMs, state.nodeId)
        TunnelStarter.start(
            httpClient,
            nodeId,
            installId,
            "2.2.12",
            OnTunnelConfigured(this, tag, attemptId, hints, deadlineMs, tracker, state),
            OnTunnelPreparing(this),
            OnTunnelEstablished(this, tag, attemptId, deadlineMs, state, startingRef, scope, job),
            budgetMs,
            OnTunnelHandle(this, state, deadlineMs, tag, attemptId, attemptRef, node, handleRef)
        )
    }

    val error = result.exceptionOrNull()
    if (error == null) {
        // With quick check on and partial checks allowed, the attempt is marked verified unless
        // the node is shared and its health result is present with exitOk false.
        val quickCheck = verification.settings.quickCheckEnabled
        val health = runQuickCheck(state.nodeId, elapsedMs)
        if (!TunnelController.isAttemptCurrent(attemptId, this, tag) || !isCurrentTunnel(tag)) return
        if (quickCheck && verification.settings.allowPartialCheck &&
            (node == null || !node.isSharedNode() || health == null || health.exitOk)
        ) {
            markVerified()
            verification.clearPending()
        } else if (quickCheck) {
            // The full quick check needs both httpsOk and exitOk. The health, latency and traffic
            // jobs are cancelled and cleared before monitoring starts again.
            if (health != null && health.httpsOk && health.exitOk) {
                healthJob?.cancel()
                clearHealthJob()
                latencyJob?.cancel()
                clearLatencyJob()
                trafficJob?.cancel()
                clearTrafficJob()
                startMonitoring(state.nodeId)
                // The attempt and tag are checked again after each step, since a newer attempt may
                // have replaced this one; a stale attempt must not mark the tunnel up.
                if (!TunnelController.isAttemptCurrent(attemptId, this, tag) || !isCurrentTunnel(tag)) return
                isStopping = false
                saveConnectedSession(node, accountSource, tag, attemptId)
                if (TunnelController.isAttemptCurrent(attemptId, this, tag) && isCurrentTunnel(tag)) {
                    isTunnelUp = true
                    startStatsCollection()
                    refreshWidgets()
                    publishStatus()
                    // This branch sets its own status message and returns before the success
                    // record and notification of the regular tail.
                    _uiState.value = _uiState.value.copy(
                        statusMessage = "\u5feb\u901f\u9a8c\u8bc1\u6210\u529f\uff1a${state.nodeId} \u5df2\u901a\u8fc7 HTTPS \u548c\u540e\u7aef\u51fa\u53e3\u6821\u9a8c\uff0cVPN \u4fdd\u6301\u8fde\u63a5\u3002",
                        errorMessage = null,
                        errorCode = null
                    )
                }
                return
            }
            // If the full check fails and recovery is not started, control falls through to the
            // regular success tail below.
            if (tryRecover(nodeName, RecoveryTrigger.HealthCheckFailed)) return
        }
        if (!isCurrentTunnel(tag)) return
        startMonitoring(state.nodeId)
        if (!TunnelController.isAttemptCurrent(attemptId, this, tag) || !isCurrentTunnel(tag)) return
        saveConnectedSession(node, accountSource, tag, attemptId)
        if (!TunnelController.isAttemptCurrent(attemptId, this, tag) || !isCurrentTunnel(tag)) return
        isTunnelUp = true
        startStatsCollection()
        refreshWidgets()
        publishStatus()
        recordConnectSuccess(tag, state.nodeId, state.requestedAt, latencyMs)
        rememberNode(node)
        deps.notifier.post(
            NotificationType.CONNECTION_STATUS,
            localize(
                "VPN Connected",
                "\u062a\u0645 \u0627\u062a\u0635\u0627\u0644 VPN",
                "VPN \u5df2\u8fde\u63a5",
                "VPN \u0645\u062a\u0635\u0644 \u0634\u062f",
                "VPN Ba\u011fland\u0131"
            ),
            localizeFormat(
                "Connected to %s.",
                "\u062a\u0645 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0640 %s.",
                "\u5df2\u8fde\u63a5\u5230 %s\u3002",
                "\u0628\u0647 %s \u0645\u062a\u0635\u0644 \u0634\u062f.",
                "%s ba\u011flant\u0131s\u0131 kuruldu.",
                nodeName
            )
        )

        // announceSwitch must be read before resetFailoverNotice, which may change
        // failoverNoticeShown.
        val announceSwitch = pendingFailover != null && !failoverNoticeShown
        resetFailoverNotice()
        val pending = pendingFailover
        val hadPending = pending != null
        // completePendingFailover runs only when a failover was pending, and hadPending keeps that
        // fact for the route-switch report check.
        if (pending != null) {
            completePendingFailover()
        }
        val routeSwitch = lastRouteSwitch
        // The last route switch is read once and then cleared, so it is reported and announced at
        // most once.
        clearLastRouteSwitch()
        if (routeSwitch != null && routeSwitch.shouldReport(hadPending)) {
            val sessionId = activeSession?.sessionId
                ?: (deps.vpnService as VpnSessionStore).connectReport.value?.sessionId
            telemetry.reportRouteSwitch(sessionId, routeSwitch.durationMs, routeSwitch.reason)
        }
        // A route-switch message is built only for an automatic, non-silent switch that is not
        // already being announced. A stall uses the original-route text, and any other cause uses
        // routeSwitchMessage.
        var message = routeSwitch
            ?.takeIf { it.isAutomatic && !it.isSilent && !announceSwitch }
            ?.let {
                if (it.cause == SwitchCause.IN_SESSION_STALL) {
                    localizedFormat(
                        language,
                        "The original route is unavailable. Switched to %s for you.",
                        "\u0627\u0644\u062e\u0637 \u0627\u0644\u0623\u0635\u0644\u064a \u063a\u064a\u0631 \u0645\u062a\u0627\u062d. \u062a\u0645 \u062a\u062d\u0648\u064a\u0644\u0643 \u0625\u0644\u0649 %s.",
                        "\u539f\u7ebf\u8def\u4e0d\u53ef\u7528\uff0c\u5df2\u4e3a\u4f60\u5207\u6362\u5230 %s\u3002",
                        "\u0645\u0633\u06cc\u0631 \u0642\u0628\u0644\u06cc \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0628\u0647 %s \u0645\u0646\u062a\u0642\u0644 \u0634\u062f\u06cc\u062f.",
                        "As\u0131l hat kullan\u0131lam\u0131yor. Sizin i\u00e7in %s hatt\u0131na ge\u00e7ildi.",
                        nodeName
                    )
                } else {
                    routeSwitchMessage(nodeName)
                }
            }
        val uiState = _uiState
        val current = _uiState.value
        // A pending failover announcement overrides any route-switch message; the plain connected
        // text is used only when neither gives a message.
        if (announceSwitch) {
            message = localizedFormat(
                language,
                "The original route is unavailable. Switched to %s for you.",
                "\u0627\u0644\u062e\u0637 \u0627\u0644\u0623\u0635\u0644\u064a \u063a\u064a\u0631 \u0645\u062a\u0627\u062d. \u062a\u0645 \u062a\u062d\u0648\u064a\u0644\u0643 \u0625\u0644\u0649 %s.",
                "\u539f\u7ebf\u8def\u4e0d\u53ef\u7528\uff0c\u5df2\u4e3a\u4f60\u5207\u6362\u5230 %s\u3002",
                "\u0645\u0633\u06cc\u0631 \u0642\u0628\u0644\u06cc \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0628\u0647 %s \u0645\u0646\u062a\u0642\u0644 \u0634\u062f\u06cc\u062f.",
                "As\u0131l hat kullan\u0131lam\u0131yor. Sizin i\u00e7in %s hatt\u0131na ge\u00e7ildi.",
                nodeName
            )
        } else if (message == null) {
            message = localizeFormat(
                "Connected to %s.",
                "\u062a\u0645 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0640 %s.",
                "\u5df2\u8fde\u63a5\u5230 %s\u3002",
                "\u0628\u0647 %s \u0645\u062a\u0635\u0644 \u0634\u062f.",
                "%s ba\u011flant\u0131s\u0131 kuruldu.",
                nodeName
            )
        }
        uiState.value = current.copy(statusMessage = message, errorMessage = null, errorCode = null)
        return
    }

    // The tunnel never came up: release the handle of this attempt while it is still the current one.
    if (startingRef.element && attemptRef.element != null && connectAttempt === attemptRef.element &&
        (deps.vpnService as VpnSessionStore).tunnelState.value == TunnelIdle
    ) {
        try {
            // The handle is closed only for a current, non-cancelled attempt. The finally block
            // still clears connectAttempt and publishes the status if it is ours, even when
            // closing throws.
            if (error !is CancellationException && TunnelController.isAttemptCurrent(attemptId, this, tag)) {
                val handle = handleRef.element
                if (handle != null) {
                    closeHandle(handle, true)
                }
                handleRef.element = null
            }
        } finally {
            if (connectAttempt === attemptRef.element) {
                connectAttempt = null
                publishStatus()
            }
        }
    }
    // Cancellation is rethrown only after the cleanup above. ensureActive then throws if the job
    // was cancelled while the error was of another kind.
    if (error is CancellationException) throw error
    coroutineContext.ensureActive()
    if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
    // The tracker learns about every failure of a current attempt that has hints, before any
    // branch below returns.
    if (hints != null && tracker != null) {
        tracker.onAttemptFailed(hints)
    }
    if (attemptRef.element != null && connectAttempt === attemptRef.element) {
        // A cleared starting flag leads to the stop path, which ends with the Stopping status and
        // not with an error.
        if (!startingRef.element) {
            clearConnectProgress()
            markStopped()
            val handle = handleRef.element
            if (handle != null) {
                disposeHandle(handle)
            }
            if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
            isStopping = true
            isTunnelUp = false
            publishStatus()
            _uiState.value = _uiState.value.copy(
                isConnecting = false,
                statusMessage = localize(
                    "Stopping...",
                    "\u062c\u0627\u0631\u064d \u0627\u0644\u0625\u064a\u0642\u0627\u0641...",
                    "\u6b63\u5728\u505c\u6b62\u2026",
                    "\u062f\u0631 \u062d\u0627\u0644 \u062a\u0648\u0642\u0641...",
                    "Durduruluyor..."
                ),
                errorMessage = null,
                errorCode = null
            )
            return
        }
        // Otherwise the attempt is dropped from connectAttempt before the generic failure
        // handling.
        connectAttempt = null
    }
    val handle = handleRef.element
    if (handle != null) {
        closeHandle(handle, true)
    }
    if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
    isStopping = false
    publishStatus()
    // With a deadline, the flow waits for it (a failed wait is ignored) and then reports that the
    // deadline was reached. No failure message or failover follows.
    if (deadlineMs != null) {
        if (tracker != null) {
            runCatching { tracker.awaitDeadline() }
        }
        coroutineContext.ensureActive()
        if (TunnelController.isAttemptCurrent(attemptId, this, tag) && isCurrentTunnel(tag) &&
            hints != null && tracker != null
        ) {
            tracker.onDeadlineReached(hints)
        }
        return
    }
    // Errors that do not map to a ConnectFailure count as ServerConfigFailed.
    val failure = error.toConnectFailure() ?: ConnectFailure.ServerConfigFailed
    var failureReported = false
    // The failure is reported now unless the node exists and the error either is recoverable or is
    // NodeUnavailable on a shared node; those cases go to failover instead.
    if (node == null || !(isRecoverableNodeError(error) ||
            failure == ConnectFailure.NodeUnavailable && node.isSharedNode())
    ) {
        reportConnectFailure(failure)
        failureReported = true
        if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
    }
    // The remaining branches choose one of these outcomes: traffic exceeded, failover, a plan
    // refresh with an error message, or the device-limit notice.
    if (error.toConnectFailure() == ConnectFailure.TrafficExceeded) {
        clearConnectProgress()
        handleTrafficExceeded(nodeName)
    } else if (!TunnelController.isDeviceLimitError(error)) {
        if (isRecoverableNodeError(error) && node != null) {
            failoverFrom(node)
        } else {
            val kind = error.toConnectFailure() ?: ConnectFailure.ServerConfigFailed
            // NodeUnavailable on a shared node also fails over, matching the reporting exemption
            // above.
            if (kind == ConnectFailure.NodeUnavailable && node != null && node.isSharedNode()) {
                failoverFrom(node)
            } else {
                clearConnectProgress()
                // The plan is refreshed for NodeUnavailable and HigherPlanRequired. Since the
                // attempt may be replaced meanwhile, it is checked again before the UI is changed.
                if (kind == ConnectFailure.NodeUnavailable || kind == ConnectFailure.HigherPlanRequired) {
                    deps.planRepository.refresh()
                    coroutineContext.ensureActive()
                    if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
                }
                if (kind == ConnectFailure.HigherPlanRequired) {
                    // Only HigherPlanRequired opens the upgrade prompt; the error message below is
                    // set for both kinds.
                    showUpgradePrompt(UpgradeSource.DEFAULT_UPGRADE)
                }
                val uiState = _uiState
                val current = _uiState.value
                val errorCode = kind.toErrorCode()
                uiState.value = current.copy(
                    statusMessage = null,
                    errorMessage = failureMessage(kind, nodeName),
                    errorCode = errorCode
                )
            }
        }
    } else {
        clearConnectProgress()
        // The device limit is marked first, and the same localized text is used for the
        // notification body and the UI error.
        markDeviceLimitReached()
        val message = localizedText(
            language,
            "This account has reached its device limit. Open Account > Devices, remove an unused device, then reconnect.",
            "\u0648\u0635\u0644 \u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0625\u0644\u0649 \u062d\u062f \u0627\u0644\u0623\u062c\u0647\u0632\u0629. \u0627\u0641\u062a\u062d \u0627\u0644\u062d\u0633\u0627\u0628 > \u0627\u0644\u0623\u062c\u0647\u0632\u0629\u060c \u0648\u0627\u062d\u0630\u0641 \u062c\u0647\u0627\u0632\u064b\u0627 \u063a\u064a\u0631 \u0645\u0633\u062a\u062e\u062f\u0645\u060c \u062b\u0645 \u0623\u0639\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644.",
            "\u5f53\u524d\u8d26\u6237\u5df2\u8fbe\u5230\u8bbe\u5907\u4e0a\u9650\u3002\u8bf7\u6253\u5f00\u8d26\u6237 > \u8bbe\u5907\uff0c\u79fb\u9664\u4e0d\u7528\u7684\u8bbe\u5907\u540e\u518d\u91cd\u65b0\u8fde\u63a5\u3002",
            "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u0628\u0647 \u0633\u0642\u0641 \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a. \u062d\u0633\u0627\u0628 > \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646\u060c \u06cc\u06a9 \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0644\u0627\u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0631\u0627 \u062d\u0630\u0641 \u06a9\u0646\u060c \u0633\u067e\u0633 \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0635\u0644 \u0634\u0648.",
            "Bu hesap cihaz s\u0131n\u0131r\u0131na ula\u015ft\u0131. Hesap > Cihazlar b\u00f6l\u00fcm\u00fcnden kullan\u0131lmayan bir cihaz\u0131 kald\u0131r\u0131p yeniden ba\u011flan\u0131n."
        )
        deps.notifier.post(
            NotificationType.ACCOUNT,
            localizedText(
                language,
                "Device Limit Reached",
                "\u062a\u0645 \u0628\u0644\u0648\u063a \u062d\u062f \u0627\u0644\u0623\u062c\u0647\u0632\u0629",
                "\u5df2\u8fbe\u5230\u8bbe\u5907\u4e0a\u9650",
                "\u0633\u0642\u0641 \u062f\u0633\u062a\u06af\u0627\u0647 \u067e\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a",
                "Cihaz S\u0131n\u0131r\u0131na Ula\u015f\u0131ld\u0131"
            ),
            message
        )
        // The notification is posted even if the attempt was replaced; only the UI update needs a
        // current attempt.
        if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
        _uiState.value = _uiState.value.copy(
            statusMessage = null,
            errorMessage = message,
            errorCode = ErrorCode.DEVICE_LIMIT_REACHED
        )
    }
    // A replaced attempt skips the final report.
    if (!TunnelController.isAttemptCurrent(attemptId, this, tag)) return
    val reconnect = reconnectJob
    // The final report is skipped when the failure was already reported above, while a reconnect
    // job is active or when quick check is enabled.
    if (failureReported || reconnect != null && reconnect.isActive || verification.settings.quickCheckEnabled) return
    reportConnectFailure(error.toConnectFailure() ?: ConnectFailure.ServerConfigFailed)
}
