/*
 * ActionDispatcher4 is a no-argument callback that turns one user tap into one action on a stored
 * receiver. It casts that receiver to the type that its kind number implies, then runs the
 * matching branch. The secondary constructors fix the receiver type for TunnelController,
 * ConnectViewModel and TrafficSession. The primary constructor accepts any receiver, so the caller
 * must pair each kind with the right receiver type, or the cast throws ClassCastException. Most
 * branches read the current value of a state flow and check guards. They then write a copied
 * state, or launch a coroutine and store its Job so a later tap can cancel it.
 */
package app.session2

import androidx.lifecycle.viewModelScope
import app.billing.UploadStatus
import app.bootstrap.BootstrapViewModel
import app.main.buildConnectionInfo
import app.main.createVpnStatus
import app.model.uppercaseTrimmedOrNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Callback bound to [receiver]; [kind] selects the action it performs.
 */
internal class ActionDispatcher4(
    private val kind: Int,
    private val receiver: Any,
) : () -> Unit {
    /**
     * A TunnelController receiver always gets kind 1, which is the only branch that casts the
     * receiver to TunnelController directly.
     */
    constructor(receiver: TunnelController) : this(1, receiver)
    constructor(kind: Int, receiver: ConnectViewModel) : this(kind, receiver as Any)
    constructor(kind: Int, receiver: TrafficSession) : this(kind, receiver as Any)
    override fun invoke() {
        when (kind) {
            // Dismisses the direct conversion prompt.
            0 -> {
                // Kinds 0 and 2 to 12 all reach the tunnel controller through
                // ConnectViewModel.tunnelController.
                val viewModel = (receiver as ConnectViewModel).tunnelController
                viewModel.directConversionPrompt = null
                // The prompt is cleared first, so it is already null when staging is flushed.
                viewModel.flushStagingIfActive()
            }
            // Dismisses the network notice.
            1 -> {
                val viewModel = receiver as TunnelController
                // A copied state with networkNotice set to null replaces the whole value, and
                // every other field carries over.
                viewModel.uiState.value = viewModel.uiState.value.copy(networkNotice = null)
            }
            // Switches away from a stalled route.
            2 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                // While a ladder run is active, the tap restarts the run instead of switching one
                // node. It restarts automatic selection only when that mode is on and the "auto"
                // node is selected; otherwise it runs the fallback marked as stuck.
                if (viewModel.connectLadderRunning) {
                    if (viewModel.automaticSelection && viewModel.selectedNodeId == "auto") {
                        viewModel.restartAutomaticSelection()
                    } else {
                        viewModel.runWithFallback(clear = false, isStuck = true)
                    }
                } else {
                    // Outside a ladder run, the tap acts only when a pending transport failure
                    // exists and its node is still the current connection. That node is compared
                    // by identity, so an equal but different object does not count. Otherwise the
                    // tap does nothing.
                    val pending = viewModel.transportFailureSink
                    if (pending != null) {
                        val node = pending.node
                        if (viewModel.currentConnection === node) {
                            val nodeId = node.id
                            viewModel.eventStore("stall_switch_tap nodeId=$nodeId")
                            val ladder = viewModel.currentLadder
                            val deps = viewModel.appContext
                            if (ladder != null) {
                                // lastSwitchMs is written only when the ladder first becomes
                                // sticky. For example, a first tap at 10_000 ms stores 10_000, and
                                // a second tap at 12_000 ms leaves it at 10_000.
                                val now = deps.monotonicMillis()
                                if (!ladder.sticky) {
                                    ladder.lastSwitchMs = now
                                }
                                ladder.sticky = true
                            }
                            // The watchdog, the failure sink and any earlier switch job are
                            // cleared before the new connect starts, so the old stall handling
                            // cannot trigger a second switch.
                            viewModel.disposeTransportStallWatchdog()
                            viewModel.transportFailureSink = null
                            viewModel.stallSwitchJob?.cancel()
                            viewModel.appInForeground = false
                            // The episode is backdated by stallSwitchAfterMillis. With a clock of
                            // 100_000 ms and a threshold of 8_000 ms, it records 92_000.
                            val switchAt = deps.monotonicMillis() - deps.stallSwitchAfterMillis
                            val connectionId = node.connectionId
                            viewModel.activeTunnel2 = AutomaticStallEpisode(switchAt, connectionId)
                            viewModel.upsertStallStatus(nodeId, "user_stall_switch")
                            viewModel.connectToNode(nodeId, awaitingRecovery = false, clearSession = false)
                            // The route attempt uses the server id when the pending failure has a
                            // server and falls back to the node id otherwise.
                            viewModel.activeSession = RouteAttempt(pending.server?.id ?: nodeId)
                            // The job is stored so that the next stall-switch tap cancels it
                            // through stallSwitchJob above.
                            viewModel.stallSwitchJob = viewModel.launchAccountRoute(ConnectWithConfigJob(viewModel, pending, nodeId))
                        }
                    }
                }
            }
            // Disconnects.
            3 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                viewModel.disconnect()
            }
            // Retries the connect ladder now.
            4 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                // A ladder that has a hold counts as no ladder, so the tap falls back to
                // restarting selection or running the fallback.
                val ladder = viewModel.currentLadder?.takeUnless { ladder -> ladder.hasHold() }
                if (ladder == null) {
                    if (viewModel.automaticSelection && viewModel.selectedNodeId == "auto") {
                        viewModel.restartAutomaticSelection()
                    } else {
                        viewModel.runWithFallback(clear = false, isStuck = true)
                    }
                } else {
                    val switchedAt = viewModel.appContext.monotonicMillis()
                    // The sticky rule is the same as for the stall switch: only the first tap
                    // stamps the switch time.
                    if (!ladder.sticky) {
                        ladder.lastSwitchMs = switchedAt
                    }
                    ladder.sticky = true
                    // The previous sync job is cancelled, so at most one SyncCoroutine launched
                    // here keeps running for the ladder.
                    viewModel.mWarnings?.cancel()
                    viewModel.mWarnings = viewModel.scope.launch(block = SyncCoroutine(viewModel, ladder))
                }
            }
            // Disconnects.
            5 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                viewModel.disconnect()
            }
            // Enables automatic selection from the ladder.
            6 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                // The stall strike is registered before the prompt is hidden and before the
                // refresh is scheduled.
                viewModel.registerStallStrike(SupersededState)
                viewModel.uiState.value = viewModel.uiState.value.copy(showLadderPrompt = false)
                viewModel.scheduleRewardGrantRefresh(MemberCardProgressUi(viewModel))
            }
            // Reconnects on user request.
            7 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                viewModel.restartConnection(reason = "user_reconnect")
            }
            // Dismisses the e-mail association prompt.
            8 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                viewModel.reconnect()
            }
            // Retries session recovery unless a check is already running.
            9 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                val controller = viewModel.appContext.capacityNoticeController
                // Nothing happens when no capacity notice controller exists or when a check is
                // already running, so taps cannot stack overlapping checks.
                if (controller != null && !controller.stateFlow.value.checking) {
                    viewModel.scheduleRewardGrantRefresh(ServerListPauseWatcher(controller))
                }
            }
            // Dismisses the traffic exhausted banner.
            10 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                viewModel.scheduleRewardGrantRefresh(ResetAndRefreshCoroutine(viewModel))
            }
            // Refreshes the reward status.
            11 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                val tunnelState = viewModel.uiState
                // The activation request runs only when the screen flag is on and no device list
                // load, line hint dismissal or activation is pending.
                if (viewModel.isFlagEnabled(tunnelState.value.screenArgument) && !tunnelState.value.deviceListPending && !tunnelState.value.lineStatusHintDismissed && !tunnelState.value.activateLoading) {
                    val id = tunnelState.value.rewardEligibility?.rewardSessionId
                    // A null or blank reward session id shows a localized notice and launches no
                    // request.
                    if (id == null || id.isBlank()) {
                        // Localization.selectByLanguage picks one of the five texts from the view
                        // model's resources.
                        tunnelState.value = tunnelState.value.copy(notice = Localization.selectByLanguage(viewModel.resources, "Reward session is not ready yet. Refresh the free reward in a moment.", "جلسة المكافأة ليست جاهزة بعد. حدّث المكافأة المجانية بعد قليل.", "奖励会话尚未就绪，请稍后刷新免费奖励。", "نشست پاداش هنوز آماده نیست. کمی بعد پاداش رایگان را تازه‌سازی کنید.", "Ödül oturumu henüz hazır değil. Birazdan ücretsiz ödülü yenileyin."))
                    } else {
                        // Any earlier activation job is cancelled, so only the latest request
                        // stays live.
                        viewModel.exhaustedJob?.cancel()
                        viewModel.exhaustedJob = viewModel.scheduleRewardGrantRefresh(ActivationRequestCoroutine(viewModel, id))
                    }
                }
            }
            // Confirms the reward continuation.
            12 -> {
                val viewModel = (receiver as ConnectViewModel).tunnelController
                val screenState = viewModel.uiState
                // The confirmation runs only while resultMessage is true. It clears the notice and
                // marks the continuation pending before launching the confirmer.
                if (screenState.value.resultMessage) {
                    screenState.value = screenState.value.copy(notice = null, rewardContinuationPending = true)
                    viewModel.scheduleRewardGrantRefresh(BonusTrafficConfirmer(viewModel))
                }
            }
            // Dismisses the traffic paywall.
            13 -> {
                (receiver as ConnectViewModel).dismissConfetti()
            }
            14 -> {
                (receiver as PullRefreshViewModel).errorMessage.value = null
            }
            15, 16 -> {
                (receiver as PullRefreshViewModel).refresh()
            }
            17 -> {
                val viewModel = receiver as PullRefreshViewModel
                // loadWithCallback receives a WaitForReadyJob that is bound to the same view
                // model.
                viewModel.loadWithCallback(WaitForReadyJob(viewModel))
            }
            18, 19 -> {
                (receiver as PullRefreshViewModel).snackMessage.value = null
            }
            // Submits the invite code unless a request or cooldown blocks it.
            20 -> {
                val viewModel = receiver as CooldownViewModel
                val stateFlow = viewModel.mutableState
                val current = stateFlow.value
                // A submit is ignored while a request is loading, while the cooldown still has
                // seconds left, or while a bind refresh is pending.
                if (!current.isLoading && current.cooldownSecondsRemaining <= 0 && !current.boundPendingRefresh) {
                    val code = current.code.uppercaseTrimmedOrNull()
                    // A null result from uppercaseTrimmedOrNull shows a localized error instead of
                    // starting the bind.
                    if (code == null) {
                        stateFlow.value = stateFlow.value.copy(error = LocalizedText("Please enter an invite code.", "يرجى إدخال رمز دعوة.", "请输入邀请码。", "لطفاً کد دعوت را وارد کنید.", "Lütfen bir davet kodu girin."))
                    } else {
                        // The bind coroutine runs on the view model's own dispatcher, and its Job
                        // is not kept.
                        viewModel.viewModelScope.launch(viewModel.dispatcher, block = ReferralBindCoroutine(viewModel, code))
                    }
                }
            }
            // Starts or cancels the speed test.
            21 -> {
                val viewModel = receiver as HomeViewModel
                val state = viewModel.state
                // When the test is unavailable and nothing is running, the tap shows an error and
                // returns. If a test is still running, control falls through so the tap can still
                // cancel it.
                if (!state.value.isAvailable) {
                    val active = viewModel.refreshJob
                    if (active == null || !active.isActive) {
                        state.update { current ->
                            current.copy(errorMessage = Localization.selectByLanguage(viewModel.themeMode, "Speed test is currently unavailable.", "اختبار السرعة غير متاح حالياً.", "测速当前不可用。", "تست سرعت فعلاً در دسترس نیست.", "Hız testi şu anda kullanılamıyor."))
                        }
                        return
                    }
                }
                val running = viewModel.refreshJob
                // A second tap while a test is running acts as cancel. The Job is dropped so the
                // next tap starts a fresh test.
                if (running != null && running.isActive) {
                    viewModel.refreshJob?.cancel()
                    viewModel.refreshJob = null
                    // Cancelling zeroes every measurement, returns the phase to IDLE and
                    // recomputes vpnStatus from the current connection state and DNS protection
                    // flag.
                    state.update { current ->
                        current.copy(isRunning = false, phase = SpeedTestPhase.IDLE, currentMbps = 0.0, progress = 0f, errorMessage = null, latencyMs = 0.0, jitterMs = 0.0, downloadMbps = 0.0, uploadMbps = 0.0, packetLossPercent = 0.0, vpnOverheadMs = 0, quotaExceeded = false, vpnStatus = createVpnStatus(current.currentState, current.dnsProtectionEnabled))
                    }
                } else {
                    val current = state.value
                    // The connection info is a snapshot of the state at tap time, and the launched
                    // test works from that snapshot.
                    val info = buildConnectionInfo(viewModel.options, current.selectedServer, current.currentState, current.currentSession, current.preferredProtocol, current.networkTypeLabel)
                    viewModel.refreshJob = viewModel.viewModelScope.launch(block = SpeedTestCoroutine(viewModel, info))
                }
            }
            22 -> {
                (receiver as CheckoutViewModel).onPaymentSuccess()
            }
            // Claims the offer.
            23 -> {
                val viewModel = receiver as GrowthViewModel
                val current = viewModel.stateHolder.value
                if (current.stage == ClaimStatus.OFFER_READY) {
                    // The claim proceeds only when no earlier claim job is still active, so
                    // repeated taps do not start parallel claims.
                    val previous = viewModel.claimJob?.takeIf(Job::isActive)
                    if (previous == null) {
                        val offer = current.offer
                        if (offer != null) {
                            val activated = viewModel.currentAuthority()?.takeIf(GrowthAuthority::isAuthorityPresent)
                            // Without a present authority, the user is sent to authentication with
                            // a RESOLVE action. The entry source defaults to ACCOUNT_CARD when
                            // none was recorded.
                            if (activated == null) {
                                val nextEntrySource = (current.entrySource ?: EntrySource.ACCOUNT_CARD)
                                val authority = viewModel.currentAuthority()
                                val context = current.restoredContext
                                viewModel.requireAuthentication(offerId = offer.id, entrySource = nextEntrySource, authority = authority, wasEligible = true, backendContext = context, action = ClaimAction.RESOLVE)
                            } else {
                                // With a present authority, the claim starts on a state copy that
                                // carries the offer id.
                                viewModel.startClaim(current.copy(offerId = offer.id), activated, true)
                            }
                        }
                    }
                }
            }
            // Retries after a recoverable error.
            24 -> {
                val viewModel = receiver as GrowthViewModel
                val current = viewModel.stateHolder.value
                if (current.stage == ClaimStatus.RECOVERABLE_ERROR) {
                    val online = viewModel.currentAuthority()?.takeIf(GrowthAuthority::isAuthorityPresent)
                    val nextEntrySource = current.entrySource
                    val offerId = current.offerId
                    // Without a present authority, the retry asks for authentication only when
                    // both the offer id and the entry source are known; otherwise it does nothing.
                    if (online == null) {
                        if (offerId != null && nextEntrySource != null) {
                            val authority = viewModel.currentAuthority()
                            val context = current.restoredContext
                            viewModel.requireAuthentication(offerId = offerId, entrySource = nextEntrySource, authority = authority, wasEligible = true, backendContext = context, action = ClaimAction.RESOLVE)
                        }
                    } else {
                        // A failed CLAIM restarts the claim with authorizedApiBase set to the
                        // present authority. Any other retry action resolves the offer again,
                        // starting from stage RESOLVING.
                        if (current.retryAction == ClaimAction.CLAIM) {
                            viewModel.startClaim(current.copy(authorizedApiBase = online), online, false)
                        } else if (offerId != null && nextEntrySource != null) {
                            viewModel.resolveOffer(ReactivationAttempt(offerId = offerId, entrySource = nextEntrySource, stage = ClaimStatus.RESOLVING, brandShellRequired = true, authorizedApiBase = online), current.restoredContext)
                        }
                    }
                }
            }
            // Dismisses the offer.
            25 -> {
                (receiver as GrowthViewModel).ruWhiteOverrideEnabled()
            }
            26 -> {
                val viewModel = receiver as BootstrapViewModel
                // Maintenance runs before the flow collectors are started.
                viewModel.dependencies.maintenance()
                viewModel.flowCollectors()
            }
            // Confirms.
            27 -> {
                val viewModel = receiver as TrafficSession
                val uiState = viewModel.state
                val state = uiState.value
                when {
                    // Confirm and failure states start feedback directly. Only a failure passes
                    // its request id.
                    state is ConfirmEvent -> viewModel.startFeedback(state.subtype, null)
                    state is FailedState -> viewModel.startFeedback(state.errorCode, state.requestId)
                    else -> {
                        val scope = viewModel.scope
                        when {
                            state is RequestPrompt -> {
                                val request = state.request
                                // The request id is marked as seen before either branch runs, so
                                // the same request is not prompted again.
                                viewModel.seenKeys.add(request.id)
                                val verboseEnd = TrafficSession.parseIsoMillis(request.verboseUntil)
                                // A missing or past verbose end starts feedback at once. For
                                // example, with verboseUntil at 1_000_500 ms and a clock of
                                // 1_000_000 ms, the state becomes VerboseStarted and a sync
                                // coroutine waits for the window.
                                if (verboseEnd == null || verboseEnd <= viewModel.clock()) {
                                    viewModel.startFeedback(UploadStatus.REQUESTED, request.id)
                                } else {
                                    uiState.value = VerboseStarted(verboseEnd)
                                    scope.launch(block = SyncEntryCoroutine(viewModel, request, verboseEnd))
                                }
                            }
                            // A failed log upload is looked up again unless the reason is
                            // RATE_LIMITED. Every other state ignores the tap.
                            state is FeedbackLogFailed && state.reason != ErrorReason2.RATE_LIMITED -> viewModel.statusJob = scope.launch(block = LookupCoroutine(viewModel, state))
                        }
                    }
                }
            }
            // Dismisses.
            28 -> (receiver as TrafficSession).resetIfIdle()
            // Declines.
            else -> {
                val viewModel = receiver as TrafficSession
                val uiState = viewModel.state
                // Declining acts only on a RequestPrompt that carries a request.
                val prompt = uiState.value as? RequestPrompt
                if (prompt != null) {
                    val request = prompt.request
                    if (request != null) {
                        viewModel.seenKeys.add(request.id)
                        // The dialog goes idle before the decline coroutine is launched, so the
                        // prompt is gone even while that call runs.
                        uiState.value = DialogStateIdle
                        viewModel.scope.launch(block = InvokeCoroutine(viewModel, request))
                    }
                }
            }
        }
    }
}
