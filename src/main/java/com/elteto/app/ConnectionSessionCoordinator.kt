package com.elteto.app

import android.os.Build
import android.os.SystemClock
import com.elteto.core.common.AppResult
import com.elteto.core.model.AutomaticProgressStage
import com.elteto.core.model.BoostHomePrimary
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.FreeTierLadder
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.NodeProvisioningResult
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.QuickConnectResolver
import com.elteto.core.model.QuickConnectTarget
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.SessionState
import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.SharedNodeProbeResult
import com.elteto.core.model.SubscriptionState
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.localizedNameForLanguageTag
import com.elteto.core.model.parseBoostRecoveryBinding
import com.elteto.core.model.preferredAndroidProtocol
import com.elteto.core.model.selectBoostNode
import com.elteto.core.network.AutoSelectPreprobe
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.SystemClockSuspicion
import com.elteto.core.network.toBackendApiException
import com.elteto.core.storage.DiagnosticJsonLog
import com.elteto.core.storage.DiagnosticLogCategory
import com.elteto.core.storage.DiagnosticLogLevel
import com.elteto.core.storage.EltetoFileLogger
import com.elteto.core.storage.EltetoLogProcess
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import com.elteto.core.vpn.api.VpnReloadResult
import com.elteto.core.vpn.runtime.singbox.isRecoveryLimitBlocked
import com.elteto.feature.bootstrap.BootstrapFailureCode
import com.elteto.feature.bootstrap.BootstrapNetworkState
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Picks the plural category of attempted once and uses it for both the English choice (ONE against
 * every other category) and the Arabic form; the Chinese, Persian and Turkish texts have one form
 * each. The count goes in as a string to fill %s, so attempted = 3 in English gives "Automatically
 * tried 3 routes. Your network is unstable." The Arabic ONE and TWO texts carry no %s, so the
 * number is not inserted for those categories.
 */
fun automaticSelectionFailedCopy(appLanguage: AppLanguage, attempted: Int): String {
    val category = pluralCategory(appLanguage, attempted)
    return appLocalizedTemplate(
        appLanguage,
        if (category == PluralCategory.ONE) "Automatically tried %s route. Your network is unstable." else "Automatically tried %s routes. Your network is unstable.",
        when (category) {
            PluralCategory.ONE -> "تمت تجربة مسار واحد تلقائيًا. شبكتك غير مستقرة."
            PluralCategory.TWO -> "تمت تجربة مسارين تلقائيًا. شبكتك غير مستقرة."
            PluralCategory.FEW -> "تمت تجربة %s مسارات تلقائيًا. شبكتك غير مستقرة."
            PluralCategory.MANY -> "تمت تجربة %s مسارًا تلقائيًا. شبكتك غير مستقرة."
            else -> "تمت تجربة %s مسار تلقائيًا. شبكتك غير مستقرة."
        },
        "已自动尝试 %s 条线路，当前网络不稳定。",
        "%s مسیر به\u200cطور خودکار امتحان شد. شبکه شما ناپایدار است.",
        "%s rota otomatik olarak denendi. Ağınız kararsız.",
        attempted.toString(),
    )
}

/**
 * Notice codes for which showNetworkNotice starts the recheckNetworkNotice loop, and which that
 * loop keeps checking while the shown notice has one of them.
 */
internal val SERVICE_RETRY_NOTICE_CODES = setOf("N3", "T1")
/**
 * Persisted lastKnownState values under which checkResidualTunnel first lets the controller sync
 * its state, so a session that was up is restored before anything left over is stopped.
 */
internal val RESIDUAL_ACTIVE_PERSISTED_STATES = setOf("connecting", "connected", "reconnecting")
/**
 * Pause between probes in recoverSameTunnel's loop.
 */
private const val SAME_TUNNEL_RECOVERY_PROBE_INTERVAL_MILLIS = 5_000L
/**
 * checkResidualTunnel returns early when its previous check began less than this long ago on the
 * monotonic clock.
 */
private const val RESIDUAL_CHECK_THROTTLE_MILLIS = 10_000L
/**
 * Delay between taking the throttle slot and looking at the tunnel, so short-lived states can
 * settle first.
 */
private const val RESIDUAL_SETTLE_MILLIS = 1_000L
private const val DEVICE_NETWORK_SETTLE_MILLIS = 5_000L
private const val REWARD_SUPPRESSION_MILLIS = 600_000L
private const val DEVICE_NETWORK_REPROBES = 2
/**
 * Used twice in confirmAutomaticStall: as the wait for a fresh traffic sample, and as extra time
 * after the detector's deadline for the final sample.
 */
private const val STALL_CONFIRM_SAMPLE_GRACE_MILLIS = 3_000L
/**
 * Added to a 4 s lead in onTrafficSample, so an automatic session's stall is raised 5 s before its
 * window ends.
 */
private const val AUTOMATIC_STALL_PROBE_MARGIN_MILLIS = 1_000L
/**
 * Upper bound on the node config request in connectNode; running past it ends the attempt with a
 * config failure rather than cancelling the connect job.
 */
private const val NODE_CONFIG_REQUEST_TIMEOUT_MS = 15_000L
/**
 * reapplyRouting waits at most this long, polling every REAPPLY_TUNNEL_GONE_POLL_MS, for the
 * stopped tunnel to reach Disconnected or Failed before connecting again.
 */
private const val REAPPLY_TUNNEL_GONE_TIMEOUT_MS = 5_000L
private const val REAPPLY_TUNNEL_GONE_POLL_MS = 100L
/**
 * Time the foreground probe in confirmConnectedOnForeground may take before the stall check is
 * used instead.
 */
private const val CONNECTED_CONFIRM_TIMEOUT_MILLIS = 3_000L
/**
 * A tunnel confirmed end to end less than this long ago is not probed again when the app returns
 * to the front.
 */
private const val CONNECTED_CONFIRM_STALE_MILLIS = 30_000L
/**
 * Shared by awaitTunnelReady and reapplyRouting as the longest wait for a tunnel to be running,
 * with awaitTunnelReady polling every CONNECT_TUNNEL_READY_POLL_MILLIS.
 */
private const val CONNECT_TUNNEL_READY_TIMEOUT_MILLIS = 15_000L
private const val CONNECT_TUNNEL_READY_POLL_MILLIS = 250L
/**
 * Reasons that stopTunnelAndReport replaces with SYSTEM_REVOKED in the disconnect report when the
 * controller has a system revoke time recorded; USER, QUOTA_EXCEEDED and SESSION_EXPIRED are not
 * in the set, so stops with those reasons keep them.
 */
internal val SYSTEM_REVOKE_OVERRIDABLE_REASONS = setOf(
    DisconnectReason.OTHER,
    DisconnectReason.PROBE_FAILED,
    DisconnectReason.STALLED,
    DisconnectReason.NETWORK_CHANGED,
    DisconnectReason.AUTO_SWITCH,
)


/**
 * Owns the Home connection session: connect and disconnect, the backend connection report, the
 * post-connect check, stall and traffic watching, and the state the Home screen shows.
 * AppContainer builds one per process over its [HomeDependencies]; [scope] outlives the screen.
 */
internal class ConnectionSessionCoordinator(
    val dependencies: HomeDependencies,
    internal val scope: CoroutineScope,
) {
    // Backing flow for uiState; most handlers use update so each change copies the latest value,
    // and publishState overwrites only the session fields. endAutomaticSelectionOnPrompt,
    // switchToNextCandidateOrGiveUp and completeSessionInvalidation assign a whole value instead,
    // so they run publishState before that assignment.
    internal val mutableUiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = mutableUiState.asStateFlow()

    // Raised by failSessionInvalidation and lowered by completeSessionInvalidation or a dismiss,
    // separately from the Home state so a reset of that state does not hide it.
    private val mutableSessionStopFailedNotice = MutableStateFlow(false)
    val sessionStopFailedNotice: StateFlow<Boolean> = mutableSessionStopFailedNotice.asStateFlow()

    // Bumped by every new connect or stop intent; work started for an older value drops its result.
    internal var connectionIntentGeneration = 0L
    // True from beginConnectAttempt until the attempt is confirmed, fails or is stopped.
    // publishState turns it into canDisconnectTunnel even before the tunnel leaves Disconnected,
    // and connectQuickSharedCandidate reads it being false after connectNode returns as the sign
    // that the attempt ended on a failure path.
    internal var pendingConnectAction = false
    // Cleared by beginConnectAttempt, on each new Connected marker and on Disconnected or Failed;
    // stall handling only acts while it is true, and a Failed state only starts an automatic
    // failover when it was true just before the failure.
    internal var hasValidatedConnectedSession = false
    // The backend connection reported for the current tunnel; stageConnectionReport clears it when
    // it retires that same connection, and tunnelStoppedExternally needs it set to call a tunnel's
    // end external.
    internal var activeBackendConnection: ActiveBackendConnection? = null
        private set
    // The tunnel marker ("nodeId@since") paired with the backend connection id reported for it;
    // validateConnectedTunnel treats a pair whose marker is not the new tunnel's as an abandoned
    // connection, and stageConnectionReport clears it.
    internal var reportedTunnelMarker: Pair<String, String>? = null
    // Set just before a tunnel start and by startLegacySession; publishState shows it while a
    // tunnel is up, and the failover, stall and report paths read it as the current tunnel's
    // server, for example for countsTowardFreeQuota in stageConnectionReport.
    internal var lastConnectedServer: GroupedServer? = null
    // Latest session state from the repository, kept for publishState and handed to each
    // validation task.
    internal var currentSessionState: SessionState = SessionState.LoggedOut
    internal var currentAppLanguage: AppLanguage = AppLanguage.SYSTEM
    // Null means no protocol preference; the UI shows "auto" for it, and the quick test and
    // auto-select runs pass "auto" in its place.
    internal var currentPreferredProtocol: String? = null
    internal var currentAutoSelectEnabled = false
    // Non-null marks the session as automatic: a stall then recovers by itself instead of
    // prompting, a validated session's VPN failure fails over to the next server, and
    // onTrafficSample asks the detector for an early stall notice. It is set at each tunnel start
    // and cleared when a run ends.
    internal var automaticConnectionPool: String? = null
    // Set to CONNECTING by startQuickSharedTimers and back to null by cancelQuickSharedTimers;
    // publishState copies it to Home.
    internal var automaticProgressStage: AutomaticProgressStage? = null
    internal var lastGrowthVerificationMarker: String? = null
    internal var lastRoutingReload: RoutingReloadRecord? = null
    internal val directConversionLock = Mutex()
    // The ended promo's expiry, handed once to the next conversion evaluation as its promo-expired marker.
    internal var promoExpiredMarker: String? = null
    // Latest traffic sample, kept even while not Connected, because stageConnectionReport takes
    // its byte totals for the disconnect report.
    internal var currentTraffic = VpnTrafficSnapshot()
    // The job running the current connect path; every new connect intent cancels it before
    // replacing it, and hasUnfinishedConnectionAttempt and the Disconnected handler ask whether it
    // is still active.
    internal var connectJob: Job? = null
    // The validateConnectedTunnel job of the current Connected marker; a new marker cancels the
    // old job, and that function's finally compares this field with its own job to decide whether
    // to drop automaticUserStopOwner.
    internal var postConnectValidationJob: Job? = null
    // The one failover, switch or fallback job at a time; each new one cancels the previous before
    // it is stored.
    internal var failoverJob: Job? = null
    // The servers one reachability ladder has tried, first one first; Retry goes back to the first.
    internal val reachabilityLadder = mutableListOf<GroupedServer>()
    // Set when a reachability ladder gives up, to the first server it tried;
    // retryAfterReachability prefers it over the last connected and selected servers.
    internal var reachabilityRetryServer: GroupedServer? = null
    // The task whose automatic stop stands for the user's attempt: that stop keeps the intent, the
    // owner ends the attempt, and recovery does not start meanwhile.
    internal var automaticUserStopOwner: Any? = null
        private set
    // The first-experience lease (node, connection generation) whose connect report is awaited.
    internal var pendingFirstExperienceBoost: Pair<String, Long>? = null
    // When the user's "Switch route" after a stall began, until the switched tunnel is confirmed.
    internal var manualStallSwitchEpisode: Long? = null
    // True when switchAfterStall found no other server and reconnects the stalled one.
    internal var manualStallSameNodeReconnect = false
    // Fed by onTrafficSample and reset on each new Connected marker, so a new tunnel does not
    // inherit the old one's idle time.
    internal val tunnelStallDetector = TunnelStallDetector()
    // Bumped on each sample taken while Connected; confirmAutomaticStall waits on it for a sample
    // that still shows no downlink.
    internal val tunnelTrafficSampleVersion = MutableStateFlow(0L)
    // Holds the pending quality probes: reportSharedNodeProbe consumes one per node, and
    // stageConnectionReport clears them when it retires the active connection.
    internal val sharedNodeQualitySession = SharedNodeQualitySession()
    // reportSharedNodeFailure stages a node's failure with its quality probe here and then
    // consumes the staged observation to send it.
    internal val sharedObservationQueue = SharedNodeObservationQueue()
    // The running quick test or automatic selection; publishState copies its state to Home, and
    // its isRunning flag gates every failover path of a run.
    internal val sharedNodeQuickTestSession = SharedNodeQuickTestSession()
    // A free shared session that went down on its own, redialled when the network allows.
    internal val sharedNodeReconnectPolicy = SharedNodeReconnectPolicy(nowMillis = dependencies.nowMillis)
    // Timers of the running test; cancelQuickSharedTimers cancels and nulls these four together.
    internal var quickSharedTotalBudgetJob: Job? = null
    internal var quickSharedSoftNoticeJob: Job? = null
    internal var quickSharedAttemptTimeoutJob: Job? = null
    internal var automaticProgressJob: Job? = null
    // The candidate being connected, kept so a failure message can name it.
    internal var currentQuickSharedCandidateServer: GroupedServer? = null
    // Bumped by each quick test or automatic selection; its deadline acts only for its own run.
    internal var automaticSelectionGeneration = 0L
    // Shown on Home while an automatic switch moves to another server; endAutoSwitch clears it.
    internal var switchingNode = false
    // The servers an automatic failover has tried, so switchToNextCandidateOrGiveUp does not
    // return to them; made on the first failover and dropped by endAutoSwitch.
    internal var autoSwitchSession: AutoSwitchSession? = null
    // The background recovery that owns the current start; disconnect marks it failed, and
    // stopBackgroundRecovery removes it.
    internal var backgroundRecovery: BackgroundRecovery? = null
    internal var legacyRecoveryAdmission: LegacyRecoveryAdmission? = null
    internal var backgroundStop: BackgroundStop? = null
    // Label logged and cleared by startAutomaticSelect.
    internal var nextAutomaticSelectionTrigger: String? = null
    // A boost lease for the next automatic selection; startAutomaticSelection consumes it once and
    // uses it only while the boost coordinator still calls it current.
    internal var automaticLeaseSelection: BoostAutomaticLease? = null
    // The grant a boost lease's selection activates on each of its candidates.
    internal var automaticLeaseGrantId: String? = null
    // Completed with whether the tunnel ended down when an automatic stop's owner lets go.
    internal var automaticStopCompletion: CompletableDeferred<Boolean>? = null
    // Stall and recovery events, logged through debugLog as they are tracked.
    internal val stabilityTelemetry = ConnectionStabilityTelemetry(dependencies.trackStabilityEvent, ::debugLog)
    // Tracks one connect attempt from begin to success, failure or cancel; an outcome with no
    // attempt open is ignored inside ConnectionTelemetry.
    internal val connectionTelemetry = ConnectionTelemetry(dependencies.nowMillis, dependencies.networkTypeLabel)
    // Asked by onTrafficSample whether a connected session has used up its traffic, reading the
    // stored sync state and refreshing it on demand.
    internal val trafficExhaustionGuard = TrafficExhaustionGuard(
        trafficState = { dependencies.trafficSyncRepository.snapshot() },
        refreshTrafficState = { dependencies.trafficDisconnectSyncService.refreshTrafficState() },
        nowMillis = dependencies.monotonicMillis,
        trace = ::debugLog,
    )

    // "nodeId@since" of the Connected tunnel this coordinator is watching, or null.
    private var connectedMarker: String? = null
    // The connectedMarker at the last markEndToEndConfirmed, with its monotonic time;
    // confirmConnectedOnForeground probes again when the marker differs or the time is 30 s old.
    private var endToEndConfirmedMarker: String? = null
    private var endToEndConfirmedAtMillis = 0L
    // The automatic session's stall under recovery, until it recovers, switches or gives up.
    internal var automaticStallEpisode: AutomaticStallEpisode? = null
    // Turns each stall-meter sample into a log line for debugLog.
    private val stallMeterSampleLog = StallMeterSampleLog()
    // True only while stopTunnelAndReport runs, so the Disconnected or Failed that its own stop
    // raises is not taken as an external end or a live failure.
    private var userStopInProgress = false
    // One stall confirmation or foreground probe at a time; cancelled on Disconnected or Failed
    // and by every stop.
    private var stallJob: Job? = null
    // Keeps to one traffic-exhaustion check at a time.
    private var trafficGuardJob: Job? = null
    // Keeps to one recheck loop at a time.
    private var networkNoticeRecheckJob: Job? = null
    // Monotonic time of the last residual check, null before the first.
    private var lastResidualCheckAt: Long? = null
    // Only an explicit true from the preference enables free shared nodes for preflight and quick
    // connect.
    private var freeSharedNodesEnabled = false
    // Only an explicit false from the free-quota preference hides the quota in the exhaustion
    // presentation.
    private var freeQuotaHidden = false
    // Last value given to onReactivationFlowStateChanged, compared with the new one there.
    private var reactivationFlowActive = false

    // The session's fields are read and written on the main thread only.
    private fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.Main.immediate, block = block)

    // Each collector runs in its own main-thread job in scope, so handlers interleave only at
    // suspension points; they start with the coordinator and end only with scope.
    init {
        val vpnController = dependencies.vpnController
        // Live controller states arrive with replayed = false, so a Failed state here can show
        // failures and start failover.
        launchOnMain { vpnController.state.collect { handleVpnStateChange(it, false) } }
        launchOnMain { vpnController.traffic.collect(::onTrafficSample) }
        launchOnMain {
            dependencies.sessionRepository.sessionState.collect {
                // Cached for publishState and for the validation task started on each new tunnel.
                currentSessionState = it
                publishState()
            }
        }
        val preferences = dependencies.appPreferencesStore
        launchOnMain {
            combine(
                preferences.killSwitchEnabled,
                preferences.dnsProtectionEnabled,
                preferences.autoReconnectEnabled,
                preferences.preferredProtocol,
                preferences.appLanguage,
            ) { killSwitch, dnsProtection, autoReconnect, protocol, language ->
                currentPreferredProtocol = protocol
                // The language is cached so localized and localizedTemplate can run without
                // suspending; currentPreferredProtocol keeps null for "no preference" while the UI
                // shows "auto".
                currentAppLanguage = AppLanguage.fromStorageValue(language)
                mutableUiState.update {
                    it.copy(
                        killSwitchEnabled = killSwitch,
                        dnsProtectionEnabled = dnsProtection,
                        autoReconnectEnabled = autoReconnect,
                        preferredProtocol = protocol ?: "auto",
                    )
                }
            }.collect()
        }
        launchOnMain {
            combine(
                preferences.freeSharedNodesEnabled,
                preferences.freeTrafficQuotaEnabled,
                preferences.autoSelectEnabled,
                dependencies.routingRepository.routingProfile,
            ) { freeShared, freeQuota, autoSelect, routing ->
                freeSharedNodesEnabled = freeShared == true
                freeQuotaHidden = freeQuota == false
                currentAutoSelectEnabled = autoSelect == true
                mutableUiState.update { it.copy(routingMode = routing.mode, autoSelectAvailable = autoSelect == true) }
            }.collect()
        }
        // Any change to the routing profile, the routing switch, the VPN state or the session
        // re-evaluates the routing apply status; the values themselves are ignored here.
        launchOnMain {
            combine(
                dependencies.routingRepository.routingProfile,
                preferences.routingEnabled,
                vpnController.state,
                vpnController.session,
            ) { _, _, _, _ -> }.collect { syncRoutingApplyStatus("routing_changed") }
        }
        launchOnMain {
            combine(
                dependencies.serverRepository.groupedServers,
                dependencies.serverRepository.ephemeralSelectedServerId,
                preferences.lastSelectedServerId,
                preferences.connectionMode,
            ) { servers, ephemeralId, lastId, mode ->
                val selectedId = ephemeralId ?: lastId
                mutableUiState.update {
                    it.copy(
                        automaticConnectionMode = mode == "auto",
                        manualSelectedServerId = selectedId,
                        selectedServer = servers.firstOrNull { server -> server.id == selectedId }
                            ?: selectedId?.let { id -> it.selectedServer?.takeIf { server -> server.id == id } },
                    )
                }
                // While a tunnel is up Home names its server, whatever the selection.
                publishState()
            }.collect()
        }
        launchOnMain {
            // Growth status is copied as is.
            dependencies.growthRepository.status.collect { status -> mutableUiState.update { it.copy(growthStatus = status) } }
        }
        launchOnMain {
            // The badge counts only unread notifications.
            dependencies.notificationCenterRepository.notifications.collect { notifications ->
                mutableUiState.update { it.copy(unreadNotifications = notifications.count { item -> !item.isRead }) }
            }
        }
        // Session recovery is observed only when a recovery controller is provided.
        dependencies.sessionRecoveryController?.let { controller ->
            launchOnMain { observeSessionRecovery(controller) }
        }
        // Sets the exhaustion banner once at start from the stored traffic state.
        launchOnMain { syncTrafficExhaustionPresentation() }
        launchOnMain {
            // The first emission only seeds previous, so onSubscriptionChanged gets (old, new)
            // pairs and never the startup value alone.
            var previous: SubscriptionState? = null
            dependencies.subscriptionRepository.subscriptionState.collect { next ->
                previous?.let { onSubscriptionChanged(it, next) }
                previous = next
            }
        }
        // Node failure memory is cleared on network changes by its own collector.
        launchOnMain { clearFailureMemoryOnNetworkChange(dependencies.networkTypeLabels, dependencies.nodeFailureMemory) }
        launchOnMain {
            // Each network label asks the reconnect policy whether an interrupted free shared
            // session should be redialled, given whether the VPN is idle.
            dependencies.networkTypeLabels.collect { if (sharedNodeReconnectPolicy.shouldReconnect(it, vpnIdle())) redialInterruptedSharedNode() }
        }
        // A server refresh during a quick test or an automatic run is adopted by the run (a lease's
        // selection runs over the lease's nodes, not the list's plan); one that ends the run ends its timers.
        launchOnMain {
            dependencies.serverRepository.groupedServerSnapshot.collect { snapshot ->
                val running = sharedNodeQuickTestSession.state.isRunning
                // A "boost" run is not fed list refreshes, since its candidates come from the
                // lease.
                if (snapshot != null && sharedNodeQuickTestSession.state.pool != "boost") {
                    sharedNodeQuickTestSession.adoptAllowedRefresh(snapshot, dependencies.nodeFailureMemory.recentlyFailedNodeIds())
                }
                // The refresh ended the run: the generation bump makes its timers stale even
                // mid-delay, and dropping the pool makes the session manual again.
                if (running && !sharedNodeQuickTestSession.state.isRunning) {
                    automaticSelectionGeneration += 1
                    cancelQuickSharedTimers()
                    automaticConnectionPool = null
                }
                // Runs for every snapshot, so the test state shown on Home follows each refresh.
                publishState()
            }
        }
        // A validated connection ends an automatic switch.
        launchOnMain {
            // Emits the connected node id only while the connection is validated and null
            // otherwise; distinctUntilChanged hands the collector each change once, for example
            // null then "n1" when node n1 validates.
            uiState.map { (it.vpnState as? VpnConnectionState.Connected)?.nodeId?.takeIf { _ -> it.hasValidatedConnection } }
                .distinctUntilChanged()
                .collect(AutoSwitchEndCollector(this@ConnectionSessionCoordinator))
        }
    }

    /** Copies the coordinator's session fields into the UI state. */
    internal fun publishState() {
        // Read live from the controller rather than from a collected copy, so it matches the state
        // the caller just acted on.
        val vpnState = dependencies.vpnController.state.value
        // Connecting and every other state except Disconnected and Failed count as a tunnel.
        val tunnelUp = vpnState !is VpnConnectionState.Disconnected && vpnState !is VpnConnectionState.Failed
        // canDisconnectTunnel is also true while an attempt is pending, so an attempt whose tunnel
        // has not started can be stopped; while a tunnel is up the shown server is
        // lastConnectedServer, else the selection.
        mutableUiState.update {
            it.copy(
                sessionState = currentSessionState,
                vpnState = vpnState,
                pendingConnectAction = pendingConnectAction,
                hasValidatedConnection = hasValidatedConnectedSession,
                canDisconnectTunnel = tunnelUp || pendingConnectAction,
                automaticProgressStage = automaticProgressStage,
                quickSharedNodeTest = sharedNodeQuickTestSession.state,
                switchingNode = switchingNode,
                recoveryLimitBlocked = isRecoveryLimitBlocked(vpnState),
                recoveringConnection = backgroundRecovery != null,
                selectedServer = if (tunnelUp) lastConnectedServer ?: it.selectedServer else it.selectedServer,
            )
        }
    }

    // Appends to the app process's file log with the class name in front; used for every trace in
    // this file and handed to the telemetry helpers.
    internal fun debugLog(message: String) {
        EltetoFileLogger.append(
            dependencies.appPreferencesStore.appContext,
            EltetoLogProcess.APP,
            "ConnectionSessionCoordinator $message",
        )
    }

    // Picks one of the five texts by the cached language.
    internal fun localized(en: String, ar: String, zh: String, fa: String, tr: String): String =
        appLocalizedString(currentAppLanguage, en, ar, zh, fa, tr)

    // The same choice, with args filled into the chosen template.
    internal fun localizedTemplate(en: String, ar: String, zh: String, fa: String, tr: String, vararg args: Any?): String =
        appLocalizedTemplate(currentAppLanguage, en, ar, zh, fa, tr, *args)

    // The only writer of activeBackendConnection, whose setter is private.
    internal fun setActiveBackendConnection(connection: ActiveBackendConnection?) {
        activeBackendConnection = connection
    }

    // True only when marker is still the watched tunnel and the controller still reports
    // Connected; awaitTunnelReady polls it.
    internal fun isCurrentConnectedMarker(marker: String): Boolean =
        connectedMarker == marker && dependencies.vpnController.state.value is VpnConnectionState.Connected

    /** No new intent and no other tunnel since [marker] came up; its own tunnel may have gone down. */
    internal fun isCurrentConnectionIntent(marker: String, generation: Long): Boolean =
        generation == connectionIntentGeneration && (connectedMarker ?: marker) == marker

    // Maps the current network label to the type carried by disconnect reports and stall
    // telemetry.
    internal fun currentDisconnectNetworkType(): DisconnectNetworkType =
        DisconnectNetworkType.fromNetworkLabel(dependencies.networkTypeLabel())

    internal fun markEndToEndConfirmed() {
        // Records which tunnel was confirmed and when, on the monotonic clock, for
        // confirmConnectedOnForeground's staleness test.
        endToEndConfirmedMarker = connectedMarker
        endToEndConfirmedAtMillis = dependencies.monotonicMillis()
        // A confirmed tunnel ends the attempt that led to it.
        pendingConnectAction = false
        // The controller resets its reconnect budget once a recovered tunnel stays validated.
        (dependencies.vpnController.state.value as? VpnConnectionState.Connected)?.let { dependencies.confirmRecoveryValidated(it.nodeId) }
    }

    /** True when the tunnel this session reported went down without a stop from this coordinator. */
    internal fun tunnelStoppedExternally(): Boolean {
        // A Disconnected or Failed state counts as external only while a backend connection is
        // held and no stopTunnelAndReport is running.
        val state = dependencies.vpnController.state.value
        return activeBackendConnection != null && !userStopInProgress &&
            (state is VpnConnectionState.Disconnected || state is VpnConnectionState.Failed)
    }

    // Both signals must agree: the bootstrap network state must be ONLINE and the label one of
    // ONLINE_NETWORK_TYPES, where "Unknown" counts as online.
    internal suspend fun deviceNetworkUsable(): Boolean =
        dependencies.networkState.value == BootstrapNetworkState.ONLINE &&
            dependencies.networkTypeLabel() in ONLINE_NETWORK_TYPES

    // Finds a free shared server that carries nodeId and returns its name in the app language;
    // null when none does.
    internal fun freeFallbackServerName(nodeId: String): String? =
        dependencies.serverRepository.groupedServers.value
            .firstOrNull { server -> server.isFreeShared && server.protocols.any { it.nodeId == nodeId } }
            ?.localizedNameForLanguageTag(currentAppLanguage.storageValue)

    // Cancellation, a traffic-exceeded backend failure and an HTTP 401 are the three facts
    // DisconnectReasonPolicy gets.
    internal fun disconnectReasonForFailure(throwable: Throwable): DisconnectReason = DisconnectReasonPolicy.forFailure(
        cancelled = throwable is CancellationException,
        trafficExceeded = ConnectionFailurePolicy.reasonForBackendFailure(throwable) == ConnectionFailureReason.TrafficExceeded,
        unauthorized = (throwable as? BackendApiException)?.statusCode == 401,
    )

    /** Throws when a background recovery no longer owns the connection this start belongs to. */
    internal fun requireBackgroundRecoveryAuthority() {
        // Outside a recovery execution the context is null and nothing is checked.
        ConnectionRecoveryExecutionContext.current?.requireCurrent()
    }

    // Compared with connectionIntentGeneration, so any new connect or stop intent makes an
    // automatic selection stale.
    internal fun automaticSelectionIsCurrent(generation: Long): Boolean = generation == connectionIntentGeneration

    internal fun requirePermissionOrFail(): Boolean {
        // With permission granted nothing is shown; otherwise the permission failure is shown and
        // recorded in telemetry.
        if (dependencies.vpnController.hasVpnPermission()) return true
        showConnectionFailure(ConnectionFailureReason.VpnPermissionRequired, null)
        return false
    }

    /** Starts a connection to the selected server (or the quick-connect target when none is selected). */
    fun startSelectedServerConnection(requestPermission: Boolean) {
        // A denied permission ends the request before any state changes.
        if (requestPermission && !requirePermissionOrFail()) return
        // A connect asked for lifts an earlier user stop or system revoke, which blocks every start.
        dependencies.vpnController.clearSystemRevoke()
        // No manual selection means automatic mode, so quick connect picks the target.
        val selectedId = mutableUiState.value.manualSelectedServerId
        if (selectedId == null) {
            quickConnect(false)
            return
        }
        // The new generation is taken before the old job is cancelled, so any result the old job
        // still produces fails its generation check.
        val generation = ++connectionIntentGeneration
        connectJob?.cancel()
        connectJob = launchOnMain { connectServer(selectedId, generation) }
    }

    fun quickConnect(requestPermission: Boolean) {
        if (requestPermission && !requirePermissionOrFail()) return
        // The first one takes the first-experience boost where the backend auto-activates it.
        dependencies.boostCoordinator?.takeIf { it.autoActivatesFirstQuickConnect() }?.let { return startBoostPrimaryAction(it) }
        // The regular run, shown from its first step and taken as the user's own intent.
        runQuickConnect(showUserMotion = true, automaticIntent = false)
    }

    /**
     * Quick connect's run. With [showUserMotion] Home shows the attempt from its start; a run of
     * [automaticIntent] is the app's own, so an earlier user stop or system revoke stays in force.
     */
    internal fun runQuickConnect(showUserMotion: Boolean, automaticIntent: Boolean) {
        if (!automaticIntent) dependencies.vpnController.clearSystemRevoke()
        // Every run is a new intent that replaces the connect in flight.
        val generation = ++connectionIntentGeneration
        connectJob?.cancel()
        connectJob = launchOnMain {
            if (showUserMotion) beginConnectAttempt()
            // The list is refreshed before any choice, so the auto-select plan and the
            // quick-connect target come from current data.
            val refreshed = dependencies.serverRepository.refresh()
            val snapshot = dependencies.serverRepository.groupedServerSnapshot.value
            // A failed refresh, or a success that left no snapshot, ends the attempt with a
            // network notice; the IOException gives the notice classifier an error to map in the
            // second case.
            if (refreshed is AppResult.Failure || snapshot == null) {
                finishConnectAttempt(generation)
                showNetworkNotice((refreshed as? AppResult.Failure)?.throwable ?: IOException("servers unavailable"))
                return@launchOnMain
            }
            // Auto select runs when enabled and the snapshot has a plan; false from
            // startAutomaticSelection falls through to the resolver.
            if (currentAutoSelectEnabled && startAutomaticSelection(snapshot, generation)) return@launchOnMain
            when (val target = QuickConnectResolver.resolve(snapshot, freeSharedNodesEnabled, currentPreferredProtocol)) {
                is QuickConnectTarget.Server -> {
                    // The chosen server becomes the selection before the connect.
                    selectServer(target.server)
                    connectServer(target.server.id, generation)
                }
                is QuickConnectTarget.AutoConnectPlan -> startQuickSharedNodeTest(snapshot, generation)
                // Nothing can be offered: the attempt ends and the traffic-exceeded block takes
                // over, with no server name.
                QuickConnectTarget.Paywall -> {
                    finishConnectAttempt(generation)
                    handleTrafficExceededConnectBlock(null)
                }
            }
        }
    }

    internal suspend fun selectServer(server: GroupedServer) {
        // Servers the policy lets persist become the stored last selection; others only become the
        // ephemeral selection, which the init combine lets win over the stored one.
        if (SharedNodeConnectionPolicy.shouldPersistSelection(server)) {
            dependencies.serverRepository.clearEphemeralSelection()
            dependencies.appPreferencesStore.setLastSelectedServerId(server.id)
        } else {
            dependencies.serverRepository.selectEphemeralServer(server.id)
        }
    }

    private fun beginConnectAttempt() {
        // Starts a fresh attempt: pending, not validated, and every message and prompt of the
        // previous attempt cleared.
        pendingConnectAction = true
        hasValidatedConnectedSession = false
        mutableUiState.update {
            it.copy(
                errorMessage = null,
                errorHelpArticle = null,
                inlineMessage = null,
                stallSwitchPrompt = false,
                reachabilityFailureAttempts = null,
                networkNotice = null,
            )
        }
        publishState()
    }

    private fun finishConnectAttempt(generation: Long) {
        // An attempt superseded by a newer intent leaves pendingConnectAction to the newer one.
        if (generation != connectionIntentGeneration) return
        pendingConnectAction = false
        publishState()
    }

    // Idle means the tunnel is down and no connect or failover is under way.
    private fun vpnIdle(): Boolean =
        dependencies.vpnController.state.value.let { it is VpnConnectionState.Disconnected || it is VpnConnectionState.Failed } &&
            !hasUnfinishedConnectionAttempt()

    /** Connects the interrupted free shared node's server again, in its automatic pool, as the app's own intent. */
    private fun redialInterruptedSharedNode() {
        // The policy gives the target from the interrupted node and the id of a listed server that
        // carries it; null means nothing to redial.
        val nodeId = sharedNodeReconnectPolicy.interruptedNodeId
        val listed = dependencies.serverRepository.groupedServers.value.firstOrNull { server -> server.protocols.any { it.nodeId == nodeId } }
        val serverId = SharedNodeReconnectPolicy.target(nodeId, listed?.id) ?: return
        debugLog("shared node redial nodeId=$nodeId server=$serverId")
        // The redial is a new intent, so it cancels any connect in flight; it keeps the
        // interrupted session's pool, so the new session is automatic when that one was.
        val generation = ++connectionIntentGeneration
        connectJob?.cancel()
        val pool = sharedNodeReconnectPolicy.interruptedAutomaticPool
        connectJob = launchOnMain { connectServer(serverId, generation, pool) }
    }

    private suspend fun connectServer(serverId: String, generation: Long, automaticPool: String? = null) {
        // Shows the attempt while the server is looked up; connectNode begins it again.
        beginConnectAttempt()
        fun find() = dependencies.serverRepository.groupedServers.value.firstOrNull { it.id == serverId }
        // A server missing from the cached list costs one refresh and a second lookup; the refresh
        // result itself is not checked.
        val server = find() ?: dependencies.serverRepository.refresh().let { find() }
        // The server's protocol preferred for Android under the user's protocol setting; none
        // means the server can't be used.
        val entry = server?.preferredAndroidProtocol(currentPreferredProtocol)
        if (server == null || entry == null) {
            finishConnectAttempt(generation)
            showConnectionFailure(ConnectionFailureReason.NodeUnavailable, null)
            return
        }
        // The server's name in the app language labels every message of the attempt.
        connectNode(entry.nodeId, server.localizedNameForLanguageTag(currentAppLanguage.storageValue), generation, null, automaticPool)
    }

    /** Preflight, node config, tunnel start: everything up to the controller's connect call. */
    private suspend fun connectNode(
        nodeId: String,
        serverName: String,
        generation: Long,
        snapshotOverride: GroupedServerSnapshot?,
        automaticPool: String? = null,
    ) {
        // Clears the previous attempt's messages even when connectNode is called directly by a
        // test or a switch.
        beginConnectAttempt()
        // Telemetry counts the attempt as "auto" whenever a snapshot override, an explicit pool or
        // a session pool is present, else "manual".
        connectionTelemetry.begin(
            if (snapshotOverride != null || automaticPool != null || automaticConnectionPool != null) "auto" else "manual",
            dependencies.serverRepository.groupedServers.value.firstOrNull { server -> server.protocols.any { it.nodeId == nodeId } },
        )
        // Exhaustion is read from the stored sync state before preflight so the preflight can
        // reject for traffic.
        val trafficExhausted = dependencies.trafficSyncRepository.snapshot().isTrafficExhausted
        // With a snapshot override, such as a quick test's formal snapshot, the list is not
        // refreshed again.
        val preflight = ConnectionStartCoordinator.refreshAndResolveTarget(
            serverRepository = dependencies.serverRepository,
            selectedNodeId = nodeId,
            freeSharedNodesEnabled = freeSharedNodesEnabled,
            trafficExhausted = trafficExhausted,
            allowAutoConnectCandidate = true,
            refreshBeforeResolve = snapshotOverride == null,
            snapshotOverride = snapshotOverride,
        )
        // A newer intent arrived during the preflight; this attempt stops without touching the UI.
        if (generation != connectionIntentGeneration) return
        val (server, entry) = when (preflight) {
            is ConnectionPreflightResult.Ready -> preflight.server to preflight.protocolEntry
            is ConnectionPreflightResult.Rejected -> {
                finishConnectAttempt(generation)
                when (preflight.reason) {
                    // Each rejection shows its own outcome, and ACCESS_DENIED also opens the
                    // upgrade paywall.
                    ConnectionPreflightRejection.TRAFFIC_EXHAUSTED -> handleTrafficExceededConnectBlock(serverName)
                    ConnectionPreflightRejection.REFRESH_FAILED -> showNetworkNotice(preflight.cause ?: IOException("refresh failed"))
                    ConnectionPreflightRejection.ACCESS_DENIED -> {
                        showConnectionFailure(ConnectionFailureReason.HigherPlanRequired, serverName)
                        showTrafficPaywall(TrafficPaywallEntryPoint.DEFAULT_UPGRADE)
                    }
                    ConnectionPreflightRejection.TARGET_UNAVAILABLE ->
                        showConnectionFailure(ConnectionFailureReason.NodeUnavailable, serverName)
                }
                return
            }
        }
        // The provisioning message runs in its own job so it can appear after a delay while the
        // request is still running; every path out of the request cancels it.
        val provisioningNotice = launchOnMain { showProvisioningMessageAfterDelay(serverName) }
        val provisioning = try {
            withTimeout(NODE_CONFIG_REQUEST_TIMEOUT_MS) { fetchNodeConfigResult(this@ConnectionSessionCoordinator, server, entry) }
        } catch (error: Throwable) {
            provisioningNotice.cancel()
            // TimeoutCancellationException is a CancellationException, so it is let through to the
            // failure handling while any other cancellation is rethrown to end the coroutine.
            if (error is CancellationException && error !is TimeoutCancellationException) throw error
            finishConnectAttempt(generation)
            val reason = ConnectionFailurePolicy.reasonForNodeConfigRequestFailure(error)
            // ServerConfigUnavailable shows the network notice instead of an error; every other
            // reason fails the attempt with a help article chosen from the error.
            if (reason == ConnectionFailureReason.ServerConfigUnavailable) showNetworkNotice(error)
            else failConnectAttempt(reason, serverName, nodeConfigHelpArticle(error))
            return
        }
        provisioningNotice.cancel()
        // Clears any error shown while provisioning ran.
        mutableUiState.update { it.copy(errorMessage = null) }
        // Checked after that clean-up, so even a stale attempt removes its own provisioning error.
        if (generation != connectionIntentGeneration) return
        val config = when (provisioning) {
            is NodeProvisioningResult.Ready -> provisioning.config
            NodeProvisioningResult.TrafficExceeded -> {
                finishConnectAttempt(generation)
                handleTrafficExceededConnectBlock(serverName)
                return
            }
            NodeProvisioningResult.UpgradeRequired -> {
                finishConnectAttempt(generation)
                failConnectAttempt(ConnectionFailureReason.HigherPlanRequired, serverName)
                showTrafficPaywall(TrafficPaywallEntryPoint.DEFAULT_UPGRADE)
                return
            }
            // All three outcomes read as NodeUnavailable to the user.
            NodeProvisioningResult.NodeUnavailable,
            NodeProvisioningResult.ExternalNodeOffline,
            NodeProvisioningResult.FairUseThrottled,
            -> {
                finishConnectAttempt(generation)
                failConnectAttempt(ConnectionFailureReason.NodeUnavailable, serverName)
                return
            }
            is NodeProvisioningResult.ProvisioningFailed -> {
                finishConnectAttempt(generation)
                // The backend's failure message chooses the reason shown.
                failConnectAttempt(ConnectionFailurePolicy.reasonForProvisioningFailure(provisioning.message), serverName)
                return
            }
        }
        // Routing rules and DNS settings are folded into the node config; any failure other than
        // cancellation reads as TunnelConfigurationFailed.
        val resolvedConfig = try {
            resolveTunnelConfig(config)
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            finishConnectAttempt(generation)
            failConnectAttempt(ConnectionFailureReason.TunnelConfigurationFailed, serverName)
            return
        }
        // Config resolution may suspend on geo assets, so the intent is checked again before
        // anything about the tunnel is recorded.
        if (generation != connectionIntentGeneration) return
        // Recorded before the start so the Connected handler and stop reports name this server.
        lastConnectedServer = server
        // An explicit pool makes the session automatic; null makes it manual.
        automaticConnectionPool = automaticPool
        // Filled by publishSharedConnection once the shared connection is reported; the catch
        // below stops the reported connection only when it is set.
        val sharedStart = Ref.ObjectRef<ActiveBackendConnection>()
        try {
            // Free shared nodes are reported to the backend before their tunnel starts; a failed
            // report runs settleSharedFailure with the last open request id and the error reaches
            // the catch here.
            if (server.isFreeShared) {
                // Read before the suspending report, so the report is applied under the principal
                // that started it.
                val principal = dependencies.sessionRepository.sessionState.value
                ConnectionStartCoordinator.reportBeforeSharedTunnel(
                    connectionRepository = dependencies.connectionRepository,
                    nodeId = resolvedConfig.nodeId,
                    deviceId = dependencies.deviceIdProvider.currentDeviceId(),
                    appVersion = dependencies.appVersionProvider.appVersion(),
                    deviceName = Build.MODEL,
                    applyReport = { summary ->
                        publishSharedConnection(sharedStart, resolvedConfig, this, generation, principal, summary)
                    },
                    compensateOnFailure = { connectionId ->
                        settleSharedFailure(sharedStart, this, resolvedConfig, connectionId)
                    },
                )
            }
            // No finalize step is passed, so the tunnel gets resolvedConfig as is;
            // runSharedStartConnect also gets the pool, the server and the shared-start holder.
            ConnectionStartCoordinator.startTunnel(resolvedConfig) { tunnelConfig ->
                runSharedStartConnect(this, tunnelConfig, automaticConnectionPool, server, sharedStart)
            }
        } catch (error: Throwable) {
            // Cancellation leaves as is; every other failure ends the attempt here.
            if (error is CancellationException) throw error
            finishConnectAttempt(generation)
            // A traffic-exceeded backend failure becomes the exhaustion block; any other reason
            // the backend failure maps to is shown, or TunnelConfigurationFailed when it maps to
            // none.
            if (ConnectionFailurePolicy.reasonForBackendFailure(error) == ConnectionFailureReason.TrafficExceeded) {
                handleTrafficExceededConnectBlock(serverName)
            } else {
                if (sharedStart.element != null) stopForSharedStartFailure(this, error)
                failConnectAttempt(
                    ConnectionFailurePolicy.reasonForBackendFailure(error) ?: ConnectionFailureReason.TunnelConfigurationFailed,
                    serverName,
                )
            }
        }
    }

    /** The boost card's action: the grant of the card's primary, then a connection through its lease. */
    fun startBoostPrimaryAction(boost: BoostCoordinator) {
        // The card's action is the user's intent, so it lifts a system revoke, takes a new
        // generation and replaces any connect in flight.
        dependencies.vpnController.clearSystemRevoke()
        val generation = ++connectionIntentGeneration
        connectJob?.cancel()
        connectJob = launchOnMain {
            // The boost's authority, the card's primary and the automatic mode are read at tap
            // time and handed to the run.
            runBoostPrimaryAction(boost, boost.currentAuthority(), boost.ui.value.status.primary, mutableUiState.value.automaticConnectionMode, generation)
        }
    }

    /**
     * Activates [grantId] on a node the boost allows ([leaseCandidate] first) and connects through
     * the lease it gives; a lease of [automaticIntent] is an automatic connection in the "boost" pool.
     */
    internal suspend fun startBoostConnection(
        grantId: String,
        consumeFreeAllowance: Boolean,
        automaticIntent: Boolean,
        expectedAutomaticIntentGeneration: Long,
        leaseCandidate: GroupedServer? = null,
    ) {
        // Without a boost coordinator nothing happens and no attempt begins.
        val boost = dependencies.boostCoordinator ?: return
        val generation = expectedAutomaticIntentGeneration
        // The caller's generation must still be current; a stale request shows nothing.
        if (generation != connectionIntentGeneration) return
        beginConnectAttempt()
        // The lease candidate goes first, so its server is found first when it carries the chosen
        // node.
        val servers = listOfNotNull(leaseCandidate) + dependencies.serverRepository.groupedServers.value
        // The node comes from the boost's allowed nodes, preferring the candidate's (or else the
        // selected server's) preferred node, among the preferred nodes of these servers.
        val nodeId = selectBoostNode(
            boost.allowedNodeIds(),
            (leaseCandidate ?: mutableUiState.value.selectedServer)?.preferredAndroidProtocol(currentPreferredProtocol)?.nodeId,
            servers.mapNotNull { it.preferredAndroidProtocol(currentPreferredProtocol)?.nodeId },
        )
        // The first server whose protocols include the chosen node; when none does, the attempt
        // ends with NODE_UNAVAILABLE on the card.
        val target = servers.firstNotNullOfOrNull { server -> server.protocols.firstOrNull { it.nodeId == nodeId }?.let { server to it } }
        if (target == null) {
            finishConnectAttempt(generation)
            boost.showMessage(BoostMessage.NODE_UNAVAILABLE)
            return
        }
        val (server, entry) = target
        // A fresh connection generation ties this activation, its lease and the later connect
        // report together.
        val connectionGeneration = boost.nextConnectionGeneration()
        val activation = boost.activate(grantId, entry.nodeId, connectionGeneration)
        // The activation may suspend for long, so the intent is checked again before fetching
        // config.
        if (generation != connectionIntentGeneration) return
        // Config is fetched only after a successful activation; a fetch failure or a result other
        // than Ready gives null, while cancellation is rethrown.
        val config = activation?.let {
            (runCatching { fetchNodeConfigResult(this, server, entry) }
                .onFailure { error -> if (error is CancellationException) throw error }
                .getOrNull() as? NodeProvisioningResult.Ready)?.config
        }
        if (generation != connectionIntentGeneration) return
        if (activation == null || config == null) {
            finishConnectAttempt(generation)
            // A refused activation's message is the card's already.
            if (activation != null) boost.showMessage(BoostMessage.ACTIVATION_FAILED)
            return
        }
        val resolvedConfig = try {
            resolveTunnelConfig(config)
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            finishConnectAttempt(generation)
            boost.showMessage(BoostMessage.ACTIVATION_FAILED)
            return
        }
        // The activation's recovery JSON is parsed into the config's boostConnectionBinding, and
        // the plan keeps server, config, generation and activation together.
        val plan = BoostLeasePlan(
            server = server,
            config = resolvedConfig.copy(boostConnectionBinding = parseBoostRecoveryBinding(activation.recovery.rawJson)),
            connectionGeneration = connectionGeneration,
            activation = activation,
        )
        debugLog("boost lease nodeId=${plan.activation.nodeId} lease=${plan.activation.lease.leaseId} free=$consumeFreeAllowance automatic=$automaticIntent")
        lastConnectedServer = plan.server
        // Only an automatic lease connection joins the "boost" pool; a manual one leaves the
        // session manual.
        automaticConnectionPool = "boost".takeIf { automaticIntent }
        try {
            // The recovery record says whether this is the first-experience lease; if so its node
            // and generation wait for the connect report.
            if (boost.recordRecovery(plan.activation, plan.server, plan.connectionGeneration).firstExperience) {
                pendingFirstExperienceBoost = plan.activation.nodeId to plan.connectionGeneration
            }
            // An automatic lease and a manual one start through different controller calls with
            // the same plan.
            if (automaticIntent) {
                dependencies.vpnController.connectAutomaticBoostLease(plan.server, plan.config, plan.connectionGeneration)
            } else {
                dependencies.vpnController.connectBoostLease(plan.server, plan.config, plan.connectionGeneration)
            }
        } catch (error: Throwable) {
            // A start failure ends the attempt with ACTIVATION_FAILED on the card.
            if (error is CancellationException) throw error
            finishConnectAttempt(generation)
            boost.showMessage(BoostMessage.ACTIVATION_FAILED)
        }
    }

    private suspend fun resolveTunnelConfig(config: VpnNodeConfig): VpnNodeConfig {
        // The effective profile decides the routing mode and template for this tunnel.
        val routingProfile = effectiveRoutingProfile()
        // A routing template is only looked up in RULES mode; a failed lookup leaves it null.
        val routingTemplate = if (routingProfile.mode == RoutingMode.RULES) {
            (dependencies.routingRepository.resolveSelectedTemplate(routingProfile.selectedTemplateId) as? AppResult.Success)?.value
        } else {
            null
        }
        // Geo rule sets are made ready on disk only when the connect policy needs them; the
        // resolver then gets their directory path, else null.
        val geoRuleSetDirectory = if (!deriveGeoAssetConnectPolicy(routingProfile, routingTemplate).requiresReady) {
            null
        } else {
            dependencies.geoAssetRepository.ensureRuleSets(requiredGeoRuleSets(routingProfile, routingTemplate)).absolutePath
        }
        // The DNS protection preference is read once at this point and folded in with the routing
        // choice and the ad direct domains.
        return VpnConnectionConfigResolver.resolve(
            baseConfig = config,
            routingProfile = routingProfile,
            routingTemplate = routingTemplate,
            geoRuleSetDirectory = geoRuleSetDirectory,
            dnsProtectionEnabled = dependencies.appPreferencesStore.dnsProtectionEnabled.first(),
            adDirectDomains = dependencies.adDirectDomains(),
        )
    }

    /** Runs the backend's free shared-node plan: its candidates in turn, within its budget. */
    private suspend fun startQuickSharedNodeTest(snapshot: GroupedServerSnapshot, generation: Long) {
        // An earlier run is cancelled first so its timers cannot act on the new one.
        cancelQuickSharedNodeTestSession("replaced")
        // The test starts on the monotonic clock with the preferred protocol, "auto" when none; a
        // null first candidate means the plan had nothing to try.
        val first = sharedNodeQuickTestSession.start(snapshot, currentPreferredProtocol ?: "auto", dependencies.monotonicMillis(), formal = true)
        // Timers start before the first connect, so the budget covers the whole run.
        startQuickSharedTimers()
        if (first == null) {
            finishQuickSharedNodeTestExhausted()
        } else {
            connectQuickSharedCandidate(first, generation)
        }
    }

    /**
     * Automatic selection over the backend's auto-select plan, or over the nodes of a boost lease's
     * selection (taken through the lease's active grant): the next candidates are pre-probed in
     * parallel, then tried in turn within the plan's budget. False when the plan cannot run.
     */
    private suspend fun startAutomaticSelection(snapshot: GroupedServerSnapshot, generation: Long): Boolean {
        // No auto-select plan in the snapshot: the caller falls back to the resolver.
        val plan = snapshot.autoSelect ?: return false
        cancelQuickSharedNodeTestSession("replaced")
        val now = dependencies.monotonicMillis()
        // The pending lease is used only if the boost coordinator still calls it current, and is
        // cleared either way so it applies to this run only.
        val lease = automaticLeaseSelection?.takeIf { dependencies.boostCoordinator?.isLeaseCurrent(it) == true }
        automaticLeaseSelection = null
        // Kept for connectQuickSharedCandidate, which activates this grant on each boost
        // candidate.
        automaticLeaseGrantId = lease?.grantId
        val protocol = currentPreferredProtocol ?: "auto"
        val recentFailures = dependencies.nodeFailureMemory.recentlyFailedNodeIds()
        // A current lease starts a boost run over its allowed nodes; without one, or when that
        // start gives null, the plain auto-select run is tried, and null from both means the plan
        // can't run.
        lease?.let { sharedNodeQuickTestSession.startBoostAutoSelect(snapshot, it.allowedNodeIds, protocol, now, recentFailures) }
            ?: sharedNodeQuickTestSession.startAutoSelect(snapshot, protocol, now, recentFailures, activeLease = lease != null)
            ?: return false
        // The run's pool becomes the session's, so every candidate it connects counts as
        // automatic.
        val pool = sharedNodeQuickTestSession.state.pool
        debugLog("automatic selection pool=$pool candidates=${sharedNodeQuickTestSession.state.totalCandidates}")
        automaticConnectionPool = pool
        startQuickSharedTimers()
        // Taken after startQuickSharedTimers bumped the selection generation, so it names this
        // run.
        val selectionGeneration = automaticSelectionGeneration
        // The next pending candidates are probed in parallel with the plan's count and timeout,
        // capped by what is left of the budget, and the result gives the order to try them.
        val ordered = AutoSelectPreprobe { target -> probeAutomaticCandidate(target, plan) }.probeNextBatch(
            candidates = sharedNodeQuickTestSession.pendingAutomaticCandidates(),
            count = plan.parallelProbe.count,
            timeoutMillis = plan.parallelProbe.timeoutMillis,
            remainingBudgetMillis = sharedNodeQuickTestSession.remainingBudgetMillis(dependencies.monotonicMillis()),
        )
        // Another run or intent began during the probes; true is still returned because this run
        // did start, so the caller must not connect something else.
        if (selectionGeneration != automaticSelectionGeneration || generation != connectionIntentGeneration) return true
        sharedNodeQuickTestSession.orderNextAutomaticBatch(ordered.map { it.nodeId })
        val next = sharedNodeQuickTestSession.nextCandidate(snapshot, currentPreferredProtocol ?: "auto", dependencies.monotonicMillis())
        when {
            next != null -> connectQuickSharedCandidate(next, generation)
            // No candidate and the budget is spent: the run waits for its deadline handling
            // instead of ending now.
            sharedNodeQuickTestSession.state.budgetExpired -> awaitAutomaticSelectDeadline(selectionGeneration)
            else -> finishQuickSharedNodeTestExhausted()
        }
        return true
    }

    /** Starts the run's budget, soft-notice and progress-stage timers. */
    private fun startQuickSharedTimers() {
        // The bump makes timers of any earlier run stale before new ones start.
        automaticSelectionGeneration += 1
        val test = sharedNodeQuickTestSession.state
        val total = test.totalBudgetMillis
        val soft = test.softNoticeMillis
        // Home offers a VIP entry during the run when the list has any locked server.
        automaticVipEntry()
        automaticProgressStage = AutomaticProgressStage.CONNECTING
        publishState()
        // A run without a total budget gets no timers, only the CONNECTING stage.
        if (total == null) return
        // Each timer gets this generation and is cancelled together with the others by
        // cancelQuickSharedTimers.
        val generation = automaticSelectionGeneration
        quickSharedTotalBudgetJob = launchOnMain { runQuickSharedNodeBudgetTimers(total, generation) }
        if (soft != null) quickSharedSoftNoticeJob = launchOnMain { runQuickSharedBudgetSoftNotice(soft) }
        // Progress stages span from the soft notice, or the total when there is none, to the total
        // budget.
        automaticProgressJob = launchOnMain { runAutomaticProgress(FreeTierLadder.stageBoundaries(soft ?: total, total)) }
    }

    private fun automaticVipEntry() {
        mutableUiState.update {
            it.copy(automaticVipEntryAvailable = dependencies.serverRepository.groupedServers.value.any { server -> server.locked })
        }
    }

    internal fun cancelQuickSharedTimers() {
        // All four timers end together, and their fields are nulled so later checks see no job.
        listOf(quickSharedTotalBudgetJob, quickSharedSoftNoticeJob, quickSharedAttemptTimeoutJob, automaticProgressJob)
            .forEach { it?.cancel() }
        quickSharedTotalBudgetJob = null
        quickSharedSoftNoticeJob = null
        quickSharedAttemptTimeoutJob = null
        automaticProgressJob = null
        // The progress stage ends with its timer.
        automaticProgressStage = null
    }

    /** Connects one candidate of the running test, with the per-attempt timeout the budget leaves. */
    private suspend fun connectQuickSharedCandidate(server: GroupedServer, generation: Long) {
        // Kept so failure messages can name the candidate.
        currentQuickSharedCandidateServer = server
        // The session's current node wins, then the server's preferred protocol; with neither the
        // run ends as exhausted.
        val nodeId = sharedNodeQuickTestSession.state.currentNodeId
            ?: server.preferredAndroidProtocol(currentPreferredProtocol)?.nodeId
            ?: return finishQuickSharedNodeTestExhausted()
        val name = server.localizedNameForLanguageTag(currentAppLanguage.storageValue)
        // The per-attempt timeout is what the budget leaves for this attempt; zero or less starts
        // no timer.
        val timeout = sharedNodeQuickTestSession.currentAttemptTimeoutMillis(dependencies.monotonicMillis())
        // The previous candidate's timer must not fire for this one.
        quickSharedAttemptTimeoutJob?.cancel()
        if (timeout > 0L) quickSharedAttemptTimeoutJob = launchOnMain { runQuickSharedAttemptTimeout(timeout, nodeId, null) }
        debugLog("quick test candidate nodeId=$nodeId server=${server.id}")
        val test = sharedNodeQuickTestSession.state
        if (test.pool == "boost") {
            // A lease's candidate connects through the lease's grant, activated on its node.
            automaticLeaseGrantId?.let { startBoostConnection(it, false, true, generation, server) } ?: finishConnectAttempt(generation)
        } else {
            // A free candidate connects against the test's formal snapshot, so preflight does not
            // refresh; only an automatic test passes its pool.
            connectNode(
                nodeId,
                name,
                generation,
                sharedNodeQuickTestSession.formalSnapshotForConnection(),
                automaticPool = test.pool.takeIf { test.automatic },
            )
        }
        // The attempt ended before a tunnel came up: the next candidate is tried.
        if (generation == connectionIntentGeneration && !pendingConnectAction && sharedNodeQuickTestSession.state.isRunning &&
            sharedNodeQuickTestSession.state.currentNodeId == nodeId
        ) {
            sharedNodeQuickTestSession.recordUnavailable(nodeId)
            continueQuickSharedNodeTest(name, PostConnectFailoverReason.TunnelFailed, tunnelAlreadyStopped = true)
        }
    }

    /**
     * Moves the running test to its next candidate after [lastNodeLabel] failed; false when no test
     * is running. When no candidate is left the run ends on its failure state.
     */
    internal suspend fun continueQuickSharedNodeTest(
        lastNodeLabel: String,
        failoverReason: PostConnectFailoverReason,
        tunnelAlreadyStopped: Boolean = false,
    ): Boolean {
        // No running test: the caller handles the failure itself.
        if (!sharedNodeQuickTestSession.state.isRunning) return false
        debugLog("quick test failover from=$lastNodeLabel reason=$failoverReason")
        // The attempt timer belonged to the candidate that just failed.
        quickSharedAttemptTimeoutJob?.cancel()
        quickSharedAttemptTimeoutJob = null
        val selectionGeneration = automaticSelectionGeneration
        // The current tunnel is stopped unless the caller already saw it down.
        if (!tunnelAlreadyStopped) stopTunnelForAutomaticTransition(DisconnectReason.AUTO_SWITCH, "quick_test_failover")
        // The stop suspends; when another run began or the test ended meanwhile, nothing more is
        // done, yet true is returned because a test was running.
        if (selectionGeneration != automaticSelectionGeneration || !sharedNodeQuickTestSession.state.isRunning) return true
        // An empty snapshot stands in for a null one so nextCandidate still runs.
        val snapshot = dependencies.serverRepository.groupedServerSnapshot.value ?: GroupedServerSnapshot()
        val next = sharedNodeQuickTestSession.nextCandidate(snapshot, currentPreferredProtocol ?: "auto", dependencies.monotonicMillis())
        when {
            next != null -> {
                // The next candidate is a new intent; when this runs inside connectJob itself (the
                // tail of connectQuickSharedCandidate) that job is left alone rather than
                // cancelling the coroutine doing the switch.
                val generation = ++connectionIntentGeneration
                val self = currentCoroutineContext()[Job]
                if (connectJob !== self) connectJob?.cancel()
                connectJob = launchOnMain { connectQuickSharedCandidate(next, generation) }
            }
            // An automatic run out of budget waits for its deadline handling; any other end is
            // exhaustion.
            sharedNodeQuickTestSession.state.automatic && sharedNodeQuickTestSession.state.budgetExpired ->
                awaitAutomaticSelectDeadline(selectionGeneration)
            else -> finishQuickSharedNodeTestExhausted()
        }
        return true
    }

    /**
     * Every candidate failed: the run ends on the automatic selection prompt or the free-route
     * failure; a boost lease's selection stops and falls back to a free quick connect.
     */
    private fun finishQuickSharedNodeTestExhausted() {
        debugLog("quick test exhausted results=${sharedNodeQuickTestSession.state.testedCount}")
        // A "boost" run falls back to a free connection instead of prompting.
        if (sharedNodeQuickTestSession.state.pool == "boost") return fallBackFromLeaseSelection()
        endAutomaticSelectionOnPrompt()
    }

    /**
     * The lease's nodes all failed: recoverFreeAfterFirstExperience waits for the selection's jobs,
     * owns the stop and runs a free quick connect of the recovery's own (automatic) intent. The
     * post-connect check goes with those jobs, so its end leaves that stop's owner in place.
     */
    private fun fallBackFromLeaseSelection() {
        // Timers end and the candidate label goes before the fallback job starts.
        cancelQuickSharedTimers()
        clearQuickSharedNodeSelection()
        // The jobs are captured before postConnectValidationJob is nulled so the fallback can wait
        // for them; nulling it also makes validateConnectedTunnel's finally leave the stop owner
        // set next in place.
        val candidates = listOfNotNull(connectJob, postConnectValidationJob, failoverJob)
        postConnectValidationJob = null
        // A fresh object owns the stop, so stopTunnelAndReport keeps the connection intent and
        // spares the validation job while the fallback stops the tunnel.
        val owner = Any().also(::setAutomaticUserStopOwner)
        // The current generation is passed, not a new one, because the fallback carries on this
        // intent.
        val generation = connectionIntentGeneration
        failoverJob = launchOnMain { recoverFreeAfterFirstExperience(candidates, true, owner, generation) }
    }

    private fun endAutomaticSelectionOnPrompt() {
        // The run's timers and progress stage end first.
        cancelQuickSharedTimers()
        pendingConnectAction = false
        automaticConnectionPool = null
        clearQuickSharedNodeSelection()
        // publishState writes the cleared pending flag first; the failure state is then built from
        // that value and replaces it whole.
        publishState()
        mutableUiState.value = automaticSelectionFailureState(automatic = true)
    }

    /** The budget of an automatic selection ran out: its candidates stop and the prompt shows. */
    internal suspend fun finishAutomaticSelectionAtDeadline(generation: Long) {
        // A deadline of an earlier run does nothing.
        if (generation != automaticSelectionGeneration) return
        debugLog("automatic selection deadline")
        // This runs in the budget timer's own job, which the cleanup below must not cancel.
        quickSharedTotalBudgetJob = null
        // The test is marked out of budget before its jobs are stopped, so the jobs' own failure
        // paths see no next candidate.
        sharedNodeQuickTestSession.expireBudget()
        // The calling job is filtered out so the cleanup does not cancel itself.
        val self = currentCoroutineContext()[Job]
        stopAutomaticCandidates(listOfNotNull(connectJob, postConnectValidationJob, failoverJob, quickSharedAttemptTimeoutJob).filter { it !== self })
        // Whether the stop brought the tunnel down tells the test how its cleanup ended.
        val stopped = stopTunnelForAutomaticTransition(DisconnectReason.AUTO_SWITCH, "automatic_deadline")
        sharedNodeQuickTestSession.finishAutomaticCleanup(stopped)
        endAutomaticSelectionOnPrompt()
    }

    /**
     * The state after a run found no working route. An automatic selection shows its prompt; the
     * free shared-node test shows the free-route failure.
     */
    internal fun automaticSelectionFailureState(automatic: Boolean): HomeUiState {
        // An automatic run shows the selection prompt; a free-shared test run shows the free-tier
        // ladder failure instead.
        val test = sharedNodeQuickTestSession.state
        return mutableUiState.value.copy(
            showAutomaticSelectionPrompt = automatic && test.automatic,
            freeTierLadderFailure = automatic && !test.automatic,
            automaticSelectionFailure = automatic,
            automaticProgressStage = null,
            inlineMessage = null,
            errorMessage = if (test.automatic) {
                // The count is at least 1, so a run that tested nothing still reads as one route.
                automaticSelectionFailedCopy(currentAppLanguage, test.testedCount.coerceAtLeast(1))
            } else {
                // The free-route failure text comes from the ladder's five translations.
                FreeTierLadder.freeRoutesFailed.let { localized(it.en, it.ar, it.zh, it.fa, it.tr) }
            },
        )
    }

    internal fun clearQuickSharedNodeSelection() {
        currentQuickSharedCandidateServer = null
    }

    /** Ends a running test without a verdict (a user stop or a new connect). */
    internal fun cancelQuickSharedNodeTestSession(reason: String = "connect_report_failed") {
        // Nothing is running: the call is a no-op.
        if (!sharedNodeQuickTestSession.state.isRunning) return
        debugLog("quick test cancelled reason=$reason")
        // Bumped so the cancelled run's timers and probe results are ignored.
        automaticSelectionGeneration += 1
        sharedNodeQuickTestSession.cancel()
        cancelQuickSharedTimers()
        automaticConnectionPool = null
        clearQuickSharedNodeSelection()
        publishState()
    }

    /** The prompt's retry: a new automatic run. */
    fun retryAutomaticSelection() {
        // The prompt closes before a new quick connect, which runs auto select again when it is
        // on.
        dismissAutomaticSelectionPrompt()
        quickConnect(false)
    }

    /** The free-route ladder's "Turn on Auto Select": connections are chosen automatically from now on, then a new run. */
    fun turnOnAutomaticSelection() {
        dismissAutomaticSelectionPrompt()
        // The preference write and the ephemeral clear finish first, so quickConnect then sees no
        // manual selection.
        launchOnMain {
            dependencies.appPreferencesStore.selectAutomaticConnection()
            dependencies.serverRepository.clearEphemeralSelection()
            quickConnect(false)
        }
    }

    fun dismissAutomaticSelectionPrompt() {
        // Clears the prompt, the ladder failure, the failure flag and the message together.
        mutableUiState.update {
            it.copy(showAutomaticSelectionPrompt = false, freeTierLadderFailure = false, automaticSelectionFailure = false, errorMessage = null)
        }
    }

    /** Switches a failed automatic connection to the next server, or gives up on the prompt. */
    internal suspend fun switchToNextCandidateOrGiveUp(
        failedServer: GroupedServer?,
        failedNodeId: String,
        failedNodeName: String?,
        session: AutoSwitchSession,
        nextInlineMessage: String,
        disconnectTelemetryAlreadyHandled: Boolean,
    ) {
        // The cached snapshot is used for non-shared servers; shared ones get a fresh list below.
        val snapshot = dependencies.serverRepository.groupedServerSnapshot.value
        // A switch is only tried with a known failed server and a session that may still switch.
        val next = failedServer?.takeIf { session.canSwitch }?.let {
            // A free shared route falls back to another shared one of a fresh list.
            if (it.isFreeShared) {
                return@let ConnectionStartCoordinator.refreshAndResolveSharedFallback(
                    dependencies.serverRepository,
                    it,
                    dependencies.nodeFailureMemory.recentlyFailedNodeIds() + failedNodeId,
                    currentPreferredProtocol,
                    freeSharedNodesEnabled,
                )?.takeIf { fallback -> fallback.id !in session.attemptedServerIds }
            }
            // Other servers are limited to those that can start with the current snapshot and
            // settings, skipping every server this session tried, of the same free-shared kind and
            // preferring the failed server's country.
            PostConnectFailoverPolicy.nextServer(
                servers = snapshot?.servers.orEmpty().filter { candidate ->
                    snapshot != null && SharedNodeConnectionPolicy.canStartConnection(candidate, snapshot, freeSharedNodesEnabled, false)
                },
                failedServerIds = session.attemptedServerIds,
                preferredProtocol = currentPreferredProtocol,
                requiredFreeShared = it.isFreeShared,
                preferredCountryCode = it.display?.location?.countryCode ?: it.country,
            )
        }
        debugLog("auto switch from=$failedNodeId name=$failedNodeName next=${next?.id} stopped=$disconnectTelemetryAlreadyHandled")
        val entry = next?.preferredAndroidProtocol(currentPreferredProtocol)
        // Nothing left: the stall episode ends as failed, the switch ends, and the prompt shows
        // the number of servers this session attempted.
        if (next == null || entry == null) {
            finishAutomaticStallEpisode(recovered = false)
            endAutoSwitch()
            pendingConnectAction = false
            publishState()
            mutableUiState.value = mutableUiState.value.copy(
                showAutomaticSelectionPrompt = true,
                automaticSelectionFailure = true,
                inlineMessage = null,
                errorMessage = automaticSelectionFailedCopy(currentAppLanguage, session.attemptedCount),
            )
            return
        }
        // The next server is recorded before the connect, so a later failure does not pick it
        // again.
        session.recordSwitch(next.id)
        // Home shows the switch as under way until endAutoSwitch.
        switchingNode = true
        mutableUiState.update { it.copy(inlineMessage = nextInlineMessage) }
        // The switch is a new intent; results of the failed attempt are dropped.
        val generation = ++connectionIntentGeneration
        // The session's pool is passed on, so the new connection stays automatic.
        connectNode(entry.nodeId, next.localizedNameForLanguageTag(currentAppLanguage.storageValue), generation, null, automaticConnectionPool)
    }

    internal fun switchingMessage(done: Boolean): String = if (done) {
        localized("Switched to another route.", "تم التبديل إلى مسار آخر.", "已切换到其他线路。", "به مسیر دیگری رفتیم.", "Başka bir rotaya geçildi.")
    } else {
        localized("Switching to another route…", "جارٍ التبديل إلى مسار آخر…", "正在切换到其他线路…", "در حال رفتن به مسیر دیگر…", "Başka bir rotaya geçiliyor…")
    }

    internal fun endAutoSwitch() {
        switchingNode = false
        autoSwitchSession = null
        publishState()
    }

    /** Sends the pending quality probe of a node that passed its check; the quick test records the verdict. */
    internal suspend fun reportSharedNodeProbe(nodeId: String, latencyMillis: Int?): SharedNodeProbeResult? {
        // A node without a pending probe reports nothing and returns null.
        val probe = sharedNodeQualitySession.consumeForNode(nodeId) ?: return null
        // A failed report gives null, so the test records no verdict; cancellation still
        // propagates.
        val result = runCatching {
            dependencies.connectionRepository.reportNodeProbe(probe, dependencies.deviceIdProvider.currentDeviceId(), latencyMillis)
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        debugLog("node probe nodeId=$nodeId accepted=${result?.accepted} verified=${result?.verified}")
        // The test gets the backend's accepted and verified answers with the measured latency.
        result?.let { sharedNodeQuickTestSession.recordProbe(nodeId, it.accepted, it.verified, latencyMillis) }
        return result
    }

    /**
     * A node failed at [stage]: a shared node's observation goes to the backend with its quality
     * probe; an independent node's hard failure goes to the observation outbox.
     */
    internal suspend fun reportSharedNodeFailure(nodeId: String, stage: SharedNodeFailureStage) {
        // The test records the failure first, whatever the reports below do.
        sharedNodeQuickTestSession.recordFailure(nodeId, stage)
        // Staging ties the failure to the node's quality probe; its result also tells the
        // independent-node policy whether it was staged.
        val staged = sharedObservationQueue.stage(sharedNodeQualitySession, nodeId, stage)
        val deviceId = dependencies.deviceIdProvider.currentDeviceId()
        // The category comes from the last connected server only when that server carries this
        // node.
        val category = lastConnectedServer?.takeIf { server -> server.protocols.any { it.nodeId == nodeId } }?.display?.category
        if (IndependentNodeObservationPolicy.shouldReport(stage, category, deviceNetworkUsable(), staged)) {
            dependencies.reportIndependentNodeObservation(
                IndependentNodeObservationPolicy.build(
                    nodeId = nodeId,
                    stage = stage,
                    phase = IndependentNodeObservationPolicy.PHASE_INITIAL_CONNECT,
                    occurredAtMillis = dependencies.nowMillis(),
                    connectionId = activeBackendConnection?.connectionId,
                    deviceId = deviceId,
                ),
            )
        }
        // Nothing staged means no backend observation.
        val observation = sharedObservationQueue.consume() ?: return
        // The send runs in its own job, so the caller does not wait on the network.
        launchOnMain {
            val sent = dependencies.connectionRepository.reportNodeObservation(observation.eventId, observation.probe, deviceId, observation.failureStage)
            debugLog("node observation nodeId=$nodeId stage=${observation.failureStage.wireValue} sent=$sent")
        }
    }

    internal suspend fun handleVpnStateChange(state: VpnConnectionState, replayed: Boolean) {
        when (state) {
            is VpnConnectionState.Connected -> {
                // The marker includes the connect time, so a reconnect of the same node is a new
                // tunnel; for example "n1@1000" and "n1@5000" differ.
                val marker = "${state.nodeId}@${state.sinceEpochMillis}"
                if (marker != connectedMarker) {
                    connectedMarker = marker
                    // Connected on another node ends the interrupted-shared-node redial state; the
                    // interrupted node coming back does not.
                    if (state.nodeId != sharedNodeReconnectPolicy.interruptedNodeId) sharedNodeReconnectPolicy.onConnected()
                    // A new tunnel starts unvalidated, with a fresh stall detector and its own
                    // validation job in place of the old one.
                    hasValidatedConnectedSession = false
                    tunnelStallDetector.reset()
                    postConnectValidationJob?.cancel()
                    // The intent generation at this moment ties the validation result to the
                    // intent that produced this tunnel.
                    val generation = connectionIntentGeneration
                    postConnectValidationJob = launchOnMain { validateConnectedTunnel(state, marker, generation) }
                } else if (!hasValidatedConnectedSession && postConnectValidationJob?.isActive != true) {
                    // The same tunnel is back after a passing state (Connecting) that ended its check.
                    val generation = connectionIntentGeneration
                    postConnectValidationJob = launchOnMain { validateConnectedTunnel(state, marker, generation) }
                }
            }
            VpnConnectionState.Disconnected, is VpnConnectionState.Failed -> {
                // Both are read before the fields below are cleared, since tunnelStoppedExternally
                // needs the backend connection and the validated flag must describe the tunnel
                // that just went.
                val externallyStopped = tunnelStoppedExternally()
                val validatedBeforeFailure = hasValidatedConnectedSession
                connectedMarker = null
                hasValidatedConnectedSession = false
                // A check whose own stop this is ends the attempt itself.
                if (SharedNodeQualityPolicy.shouldCancelValidationOnDisconnected(automaticUserStopOwner != null, sharedNodeQuickTestSession.state.isRunning)) {
                    postConnectValidationJob?.cancel()
                }
                // A stall check for a tunnel that is gone has nothing left to confirm.
                stallJob?.cancel()
                // A connect job still running keeps the attempt pending, since the new attempt
                // owns it.
                if (connectJob?.isActive != true) pendingConnectAction = false
                // A kill switch left blocking after the recovery limit keeps the prompt up.
                mutableUiState.update { it.copy(stallSwitchPrompt = isRecoveryLimitBlocked(state), traffic = VpnTrafficSnapshot()) }
                if (externallyStopped) {
                    // The reason is the classified failure, then a user stop from the
                    // notification, else a system revoke.
                    val reason = when {
                        state is VpnConnectionState.Failed -> DisconnectReasonPolicy.forVpnFailure(state.classification, state.reason)
                        // A stop from the VPN notification is the user's.
                        dependencies.userDisconnectRequested() -> DisconnectReason.USER
                        else -> DisconnectReason.SYSTEM_REVOKED
                    }
                    // A validated free shared session that went down on its own is redialled.
                    val interrupted = activeBackendConnection?.nodeId
                    // Only an OTHER reason on a validated free shared tunnel with a known node is
                    // redialled; user stops, revokes and classified failures are not.
                    if (reason == DisconnectReason.OTHER && validatedBeforeFailure && lastConnectedServer?.isFreeShared == true && interrupted != null) {
                        sharedNodeReconnectPolicy.onSharedSessionInterrupted(interrupted, automaticConnectionPool)
                        launchOnMain {
                            // After a short delay the redial runs only if the policy still agrees,
                            // given the network label and whether the VPN is idle.
                            delay(SharedNodeReconnectPolicy.IMMEDIATE_DELAY_MILLIS)
                            if (sharedNodeReconnectPolicy.shouldReconnectNow(dependencies.networkTypeLabel(), vpnIdle())) redialInterruptedSharedNode()
                        }
                    }
                    // The backend connection of a tunnel that ended on its own is reported with
                    // the chosen reason.
                    reportEndedConnection(reason)
                }
                val failedNodeId = sharedNodeQuickTestSession.state.currentNodeId
                // Only live failures count here: not ones raised by this coordinator's own stop,
                // nor replayed states.
                if (state is VpnConnectionState.Failed && !userStopInProgress && !replayed && failedNodeId != null &&
                    sharedNodeQuickTestSession.state.isRunning
                ) {
                    // A quick test's candidate failed to hold its tunnel: the next candidate is tried.
                    reportSharedNodeFailure(failedNodeId, SharedNodeQualityPolicy.failureStageForVpnFailure(state.classification, state.reason))
                    val label = currentQuickSharedCandidateServer?.localizedNameForLanguageTag(currentAppLanguage.storageValue) ?: failedNodeId
                    // Launched separately so this handler returns without waiting for the next
                    // candidate.
                    launchOnMain { continueQuickSharedNodeTest(label, PostConnectFailoverReason.TunnelFailed, tunnelAlreadyStopped = true) }
                } else if (state is VpnConnectionState.Failed && !userStopInProgress && !replayed && automaticConnectionPool != null &&
                    validatedBeforeFailure && lastConnectedServer != null &&
                    PostConnectFailoverPolicy.shouldFailoverVpnFailure(state.classification, state.reason)
                ) {
                    // Checked for null in the condition above.
                    val failedServer = lastConnectedServer!!
                    // The first failover of a session starts its switch record at the failed
                    // server.
                    val session = autoSwitchSession ?: AutoSwitchSession(failedServer.id).also { autoSwitchSession = it }
                    // Only one failover at a time; a new one replaces the last.
                    failoverJob?.cancel()
                    failoverJob = launchOnMain {
                        switchAfterFailedCandidate(
                            failedServer.preferredAndroidProtocol(currentPreferredProtocol)?.nodeId,
                            failedServer.localizedNameForLanguageTag(currentAppLanguage.storageValue),
                            session,
                        )
                    }
                } else if (state is VpnConnectionState.Failed && !userStopInProgress && !replayed) {
                    // A manual or unvalidated failure shows its reason, while Unknown shows
                    // nothing.
                    val reason = ConnectionFailurePolicy.reasonForVpnFailure(state.classification, state.reason)
                    if (reason != ConnectionFailureReason.Unknown) {
                        showConnectionFailure(reason, lastConnectedServer?.localizedNameForLanguageTag(currentAppLanguage.storageValue))
                    }
                }
            }
            else -> Unit
        }
        // Runs for every state, including Connecting, so Home always follows the controller.
        publishState()
    }

    /**
     * The post-connect step for one Connected tunnel (VpnStateChangeOwnedTask): a connection reported
     * for an earlier tunnel is released, then the connect report and the reachability probe. A boost
     * lease's tunnel reports under its connection generation.
     */
    private suspend fun validateConnectedTunnel(state: VpnConnectionState.Connected, marker: String, generation: Long) {
        // The name falls back to the node id when no server is known.
        val serverName = lastConnectedServer?.localizedNameForLanguageTag(currentAppLanguage.storageValue) ?: state.nodeId
        // A connection reported under another tunnel's marker that is still the active one was
        // never closed by a disconnect; the task releases it.
        val abandoned = reportedTunnelMarker?.takeIf { it.first != marker }
            ?.let { (_, connectionId) -> activeBackendConnection?.takeIf { it.connectionId == connectionId } }
        // The persisted session only counts when it is on this node; its boost generation then
        // picks the boost authority for the report.
        val boostGeneration = dependencies.vpnController.session.value?.takeIf { it.nodeId == state.nodeId }?.boostConnectionGeneration
        val reportAuthority = boostGeneration?.let { dependencies.boostCoordinator?.currentAuthority() }
        // Captured so the finally can tell whether this job is still the current validation job.
        val job = currentCoroutineContext()[Job]
        try {
            // The task gets the session state and generation captured at this point, not their
            // later values.
            VpnStateChangeOwnedTask(this, state, abandoned, marker, serverName, generation, currentSessionState, boostGeneration, reportAuthority)
                .run(scope)
        } finally {
            // A stop owner the check left (it ended before its stop settled) goes with it.
            if (postConnectValidationJob === job) automaticUserStopOwner = null
        }
    }

    /** Releases a backend connection whose tunnel went without a disconnect: its report is staged and sent. */
    internal suspend fun reportAbandonedBackendConnection(connection: ActiveBackendConnection, closeReason: String) {
        debugLog("release connection nodeId=${connection.nodeId} connectionId=${connection.connectionId} reason=$closeReason")
        // Staged with reason OTHER and a no-op stop, since the tunnel is already gone, then sent
        // right away.
        syncDisconnectReport(stageConnectionReport(connection, DisconnectReason.OTHER) {})
    }

    /** Closes the backend connection held for an earlier tunnel, unless it is [preserveConnectionId]. */
    internal suspend fun flushSupersededBackendConnections(preserveConnectionId: String? = null, closeReason: String) {
        // No active connection, one without an id, or the preserved one means nothing to close.
        val connection = activeBackendConnection ?: return
        if (connection.connectionId == null || connection.connectionId == preserveConnectionId) return
        reportAbandonedBackendConnection(connection, closeReason)
    }

    /** Waits until the service's session runs the Connected tunnel of [marker]; false when it went or the wait ran out. */
    internal suspend fun awaitTunnelReady(marker: String): Boolean = withTimeoutOrNull(CONNECT_TUNNEL_READY_TIMEOUT_MILLIS) {
        // Polls every 250 ms while the marker is current and the persisted session is not yet
        // "connected".
        while (isCurrentConnectedMarker(marker) && dependencies.vpnController.session.value?.lastKnownState != "connected") {
            delay(CONNECT_TUNNEL_READY_POLL_MILLIS)
        }
        // The result is whether the marker is still current at the end; the 15 s timeout gives
        // null and so false.
        isCurrentConnectedMarker(marker)
    } == true

    internal fun recordConnectDiagnostic(level: DiagnosticLogLevel, event: String, diagnostics: Map<String, String>, nodeId: String) {
        // Connect diagnostics go to the app process's JSON diagnostic log under the CONNECT
        // category.
        DiagnosticJsonLog.of(dependencies.appPreferencesStore.appContext, EltetoLogProcess.APP)
            .record(level = level, category = DiagnosticLogCategory.CONNECT, event = event, nodeId = nodeId, fields = diagnostics)
    }

    /** A tunnel the VPN service opened on a free node after leaving a boost lease; the service reports it itself. */
    internal fun isBoostFallbackConnection(state: VpnConnectionState.Connected): Boolean =
        dependencies.boostCoordinator?.fallbackNodeId() == state.nodeId

    // Only an HTTP 503 with code EXTERNAL_NODE_OFFLINE counts; any other error, or one that
    // converts to no backend exception, gives false.
    internal fun isExternalNodeOffline(error: Throwable): Boolean =
        (error.toBackendApiException() as? BackendApiException)?.let { it.statusCode == 503 && it.code == "EXTERNAL_NODE_OFFLINE" } == true

    internal fun isTrafficExceeded(error: Throwable): Boolean =
        ConnectionFailurePolicy.reasonForBackendFailure(error) == ConnectionFailureReason.TrafficExceeded

    internal fun isDeviceLimitExceeded(error: Throwable): Boolean =
        ConnectionFailurePolicy.reasonForBackendFailure(error) == ConnectionFailureReason.DeviceLimitExceeded

    /** The backend has the node offline: it counts as failed and the selected connection starts again. */
    internal suspend fun handleExternalNodeOffline(server: GroupedServer) {
        // The node is remembered as failed before the restart so the next choice skips it.
        server.preferredAndroidProtocol(currentPreferredProtocol)?.let { dependencies.nodeFailureMemory.markFailed(it.nodeId) }
        restartAfterExternalNodeOffline()
    }

    /** A manual attempt's failure, taken when its report failed and told once the tunnel's stop settled. */
    internal class ConsumedManualFailure(val reason: ConnectionFailureReason)

    // Wraps the reason; completeManualUserFailure later records it in telemetry.
    internal fun consumeManualUserFailure(reason: ConnectionFailureReason): ConsumedManualFailure = ConsumedManualFailure(reason)

    internal fun completeManualUserFailure(failure: ConsumedManualFailure, stopSettled: Boolean = true) {
        /**
         * stopSettled is only logged here.
         */
        debugLog("manual attempt failed reason=${failure.reason} stopSettled=$stopSettled")
        connectionTelemetry.fail(failure.reason)
    }

    /** Drops the manual attempt: no outcome of its own is told. */
    internal fun discardManualUserAttempt() {
        // Telemetry records a user cancel for the open attempt, if any.
        connectionTelemetry.cancel()
    }

    internal fun finishFailedConnectionAttempt(reason: ConnectionFailureReason) {
        // Records the failure, then ends the attempt on Home.
        connectionTelemetry.fail(reason)
        pendingConnectAction = false
        publishState()
    }

    internal fun finishAutomaticResult(result: String) {
        debugLog("automatic attempt result=$result pool=$automaticConnectionPool")
        // An automatic result ends any automatic switch under way.
        if (autoSwitchSession != null) endAutoSwitch()
    }

    internal fun setAutomaticUserStopOwner(owner: Any?) {
        automaticUserStopOwner = owner
    }

    /** A shared node's connection reported before its tunnel has passed its check. */
    internal fun completeSharedValidation(nodeId: String) {
        // Only a matching connection still waiting on shared validation is replaced, with that
        // flag cleared.
        activeBackendConnection?.takeIf { it.nodeId == nodeId && it.pendingSharedValidation }
            ?.let { setActiveBackendConnection(it.copy(pendingSharedValidation = false)) }
    }

    internal suspend fun recordValidatedHistory(server: GroupedServer?, principal: SessionState, marker: String, generation: Long) {
        // Nothing is recorded without a server or once the intent has moved on; a recording
        // failure is ignored, cancellation rethrown.
        if (server == null || !isCurrentConnectionIntent(marker, generation)) return
        runCatching { dependencies.recordValidatedConnection(principal, server) }.onFailure { if (it is CancellationException) throw it }
    }

    /** The referral's connection check, a minute into the validated connection, outside the validation job. */
    internal fun scheduleGrowthConnectionVerification(tunnelMarker: String, nodeId: String, serverConnectedAtEpochMillis: Long, probeSuccessCount: Int) {
        // Launched in scope so the later check is not cancelled when the validation job ends.
        launchOnMain { scheduleGrowthConnectionVerification(serverConnectedAtEpochMillis, tunnelMarker, nodeId, probeSuccessCount) }
    }

    /** The user's "Switch route" after a stall reached a confirmed tunnel ([outcome]). */
    internal fun finishManualStallSwitchEpisode(outcome: String) {
        // Nothing is recorded unless a manual switch episode is open, and each is closed once.
        val startedAt = manualStallSwitchEpisode ?: return
        manualStallSwitchEpisode = null
        debugLog("stall switch outcome=$outcome")
        // The recovery time runs on the monotonic clock from the switch tap.
        stabilityTelemetry.recovered(activeBackendConnection?.connectionId, dependencies.monotonicMillis() - startedAt, "manual_switch")
    }

    internal fun manualStallSwitchNotice(serverName: String): String = localizedTemplate(
        "Switched to %s.",
        "تم التبديل إلى %s.",
        "已切换到 %s。",
        "به %s رفتیم.",
        "%s rotasına geçildi.",
        serverName,
    )

    /** Runs the post-connect reachability probe against the configured probe targets. */
    internal suspend fun runDiagnosedProbe(nodeId: String, trigger: String, attemptInWindow: Int = 1): ProbeOutcome {
        // Stored targets are used when present and non-empty; otherwise the contract targets.
        val targets = dependencies.appPreferencesStore.probeTargetUrls.first()
            ?.takeIf { it.isNotEmpty() }
            ?: PostConnectReachabilityProbe.CONTRACT_TARGETS
        // The finally closes the detector's own-traffic window even when the probe throws or is
        // cancelled.
        tunnelStallDetector.beginOwnTraffic()
        val outcome = try {
            PostConnectReachabilityProbe(
                log = postConnectReachabilityLogger(this),
                probeTarget = dependencies.reachabilityProbeTarget,
                nowMillis = dependencies.monotonicMillis,
            ).runRounds(targets = targets)
        } finally {
            tunnelStallDetector.endOwnTraffic(dependencies.monotonicMillis())
        }
        debugLog("probe trigger=$trigger attempt=$attemptInWindow nodeId=$nodeId reachable=${outcome.reachable} successes=${outcome.successCount}")
        return outcome
    }

    /** Keeps a connect probe's rounds in the probe diagnostics. */
    internal fun recordProbeDiagnostics(nodeId: String, serverName: String, trigger: String, outcome: ProbeOutcome) {
        // Without a diagnostics store nothing is recorded.
        dependencies.probeDiagnosticsStore?.append(
            ProbeDiagnosticRecord(
                timestampEpochMillis = dependencies.nowMillis(),
                nodeId = nodeId,
                nodeName = serverName,
                networkType = dependencies.networkTypeLabel(),
                trigger = trigger,
                rounds = outcome.rounds,
                reachable = outcome.reachable,
            ),
        )
    }

    internal fun clearNetworkNoticeAfterValidatedConnection() {
        // A validated connection ends any ladder and its notices.
        reachabilityLadder.clear()
        mutableUiState.update { it.copy(networkNotice = null, reachabilityFailureAttempts = null) }
    }

    /** Connected, but the route forwards nothing: stop the tunnel and offer retry or another server. */
    internal suspend fun handleReachabilityFailure(
        server: GroupedServer?,
        serverName: String,
        nodeId: String,
        transportEstablished: Boolean,
        reachabilityAttemptCount: Int,
    ) {
        debugLog("reachability failed nodeId=$nodeId server=$serverName transport=$transportEstablished successes=$reachabilityAttemptCount")
        // The failure closes the telemetry attempt as TunnelUnreachable.
        connectionTelemetry.fail(ConnectionFailureReason.TunnelUnreachable)
        // Remembered so the ladder and later choices skip this node.
        dependencies.nodeFailureMemory.markFailed(nodeId)
        // The tunnel is stopped first; the next connect is told it is already down.
        stopTunnelForAutomaticTransition(DisconnectReason.PROBE_FAILED, "reachability_failure")
        // The ladder moves on to the next server of the same section that has not failed lately.
        if (server != null) reachabilityLadder += server
        // The next server stays in the failed server's partition and skips every server this
        // ladder tried and every recently failed node.
        val next = server?.let {
            PostConnectFailoverPolicy.nextInPartition(
                servers = dependencies.serverRepository.groupedServers.value,
                currentServerId = it.id,
                excludedServerIds = reachabilityLadder.mapTo(mutableSetOf()) { tried -> tried.id },
                recentlyFailedNodeIds = dependencies.nodeFailureMemory.recentlyFailedNodeIds(),
                preferredProtocol = currentPreferredProtocol,
                currentPartitionKey = it.reachabilityPartitionKey(),
            )
        }
        if (next != null) {
            debugLog("reachability ladder next=${next.id} attempted=${reachabilityLadder.size}")
            // The session stays pending while the next server is tried.
            pendingConnectAction = true
            publishState()
            failoverJob?.cancel()
            // The failover job replaces any other, with no failed-server record and the next
            // server as target.
            failoverJob = launchOnMain { runPostConnectFailover(null, next, tunnelAlreadyStopped = true) }
            return
        }
        // With the ladder exhausted, the count of servers tried and the first of them are kept for
        // the message and Retry; for example A then B failing gives 2 attempts and Retry on A.
        val attempted = reachabilityLadder.size.coerceAtLeast(1)
        reachabilityRetryServer = reachabilityLadder.firstOrNull() ?: server
        // The ladder starts empty for the next failure.
        reachabilityLadder.clear()
        pendingConnectAction = false
        publishState()
        mutableUiState.update {
            it.copy(
                reachabilityFailureAttempts = attempted,
                errorMessage = reachabilityFailureMessage(attempted),
                inlineMessage = null,
            )
        }
        // The tunnel's Disconnected state cancels the validation job this runs in.
        launchOnMain { notifyReachabilityFailure(attempted) }
    }

    // More than one attempt reuses the automatic selection copy with the count; a single one gets
    // the short message.
    internal fun reachabilityFailureMessage(attempted: Int): String =
        if (attempted > 1) {
            automaticSelectionFailedCopy(currentAppLanguage, attempted)
        } else {
            localized(
                "The network route is unstable right now.",
                "\u0627\u0644\u0645\u0633\u0627\u0631 \u0627\u0644\u0634\u0628\u0643\u064a \u063a\u064a\u0631 \u0645\u0633\u062a\u0642\u0631 \u062d\u0627\u0644\u064a\u064b\u0627.",
                "当前网络线路不稳定。",
                "\u0645\u0633\u06cc\u0631 \u0634\u0628\u06a9\u0647 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0646\u0627\u067e\u0627\u06cc\u062f\u0627\u0631 \u0627\u0633\u062a.",
                "Ağ yolu şu anda dengesiz.",
            )
        }

    /** The device itself is offline: end the session without blaming the node. */
    internal suspend fun endConnectionForOfflineDevice(nodeId: String, server: GroupedServer?) {
        debugLog("device offline nodeId=$nodeId server=${server?.id}")
        // A running automatic selection ends here too: its timers must not go on to the next node.
        cancelQuickSharedNodeTestSession("device_offline")
        // The stop is reported as NETWORK_CHANGED, and failure memory is left untouched.
        stopTunnelForAutomaticTransition(DisconnectReason.NETWORK_CHANGED, "device_offline")
        // The session ends without a retry or a failed-node mark.
        pendingConnectAction = false
        publishState()
        // The tunnel's Disconnected state cancels the validation job this runs in.
        launchOnMain { showNetworkNotice(IOException("device offline")) }
    }

    /** Free traffic is used up: no connect; the exhaustion banner takes over. */
    internal suspend fun handleTrafficExceededConnectBlock(serverName: String?) {
        connectionTelemetry.fail(ConnectionFailureReason.TrafficExceeded)
        debugLog("connect blocked traffic_exceeded server=$serverName")
        // The attempt ends before the refreshes, so Home stops showing it at once.
        pendingConnectAction = false
        publishState()
        // The server list is refreshed too, so it shows the access the used-up traffic leaves.
        ConnectionStartCoordinator.refreshAccessAfterTrafficExceeded(
            refreshTrafficState = { dependencies.trafficDisconnectSyncService.refreshTrafficState() },
            refreshGroupedServers = { refreshServersOrThrow() },
        )
        // The presentation is rebuilt from the refreshed state before deciding whether an error is
        // still needed.
        syncTrafficExhaustionPresentation()
        // The error only shows when the banner does not.
        if (!mutableUiState.value.showTrafficExhaustedBanner) {
            showConnectionFailure(ConnectionFailureReason.TrafficExceeded, serverName)
        }
    }

    internal suspend fun syncTrafficExhaustionPresentation(state: TrafficSyncState? = null) {
        // A state passed in (just written) is used as is; otherwise the stored snapshot is read.
        val trafficState = state ?: dependencies.trafficSyncRepository.snapshot()
        val presentation = deriveTrafficExhaustionPresentation(trafficState, freeQuotaHidden)
        // Marks the upgrade prompt as pending in the repository when the presentation asks for it.
        if (presentation.shouldMarkPendingUpgradePrompt) {
            dependencies.trafficSyncRepository.setPendingTrafficExhaustionUpgradePrompt(true)
        }
        mutableUiState.update {
            it.copy(
                showTrafficExhaustedBanner = presentation.showBanner,
                showTrafficExhaustionUpgradePrompt = presentation.showUpgradePrompt,
                trafficExhausted = trafficState.isTrafficExhausted,
            )
        }
        // The direct conversion card follows the same traffic state and quota setting.
        syncDirectConversionLifecycle(trafficState, freeQuotaHidden)
    }

    fun dismissTrafficExhaustedBanner() {
        launchOnMain {
            // The setter returns the updated state, which is shown without another read.
            syncTrafficExhaustionPresentation(dependencies.trafficSyncRepository.setTrafficExhaustedBannerDismissed(true))
        }
    }

    fun consumeTrafficExhaustionUpgradePrompt() {
        launchOnMain {
            // The pending flag is cleared before the prompt is marked consumed, and the returned
            // state drives the presentation.
            dependencies.trafficSyncRepository.setPendingTrafficExhaustionUpgradePrompt(false)
            syncTrafficExhaustionPresentation(dependencies.trafficSyncRepository.setTrafficExhaustionUpgradePromptConsumed(true))
        }
    }

    internal fun showTrafficPaywall(entryPoint: TrafficPaywallEntryPoint) {
        // The paywall's context follows the entry point.
        mutableUiState.update {
            it.copy(
                showTrafficPaywall = true,
                paywallContext = resolvePaywallContext(entryPoint),
            )
        }
    }

    /**
     * The paywall the onboarding left pending (its "Get started"/"Create account" on the direct
     * channel) opens once on Home: not for premium access, over an open traffic paywall or while the
     * app is blocked (maintenance, forced update). Once shown the pending flag is cleared.
     */
    internal suspend fun maybePresentOnboardingPaywall() {
        val preferences = dependencies.appPreferencesStore
        // Reads the pending flag, the premium access and the block state before deciding; any of
        // them can keep the paywall shut.
        if (!shouldPresentOnboardingPaywall(
                pendingOnboardingPaywall = preferences.pendingOnboardingPaywall.first(),
                hasPremiumAccess = dependencies.subscriptionRepository.subscriptionState.first().hasPremiumAccess,
                showTrafficPaywall = mutableUiState.value.showTrafficPaywall,
                coldStartPaywallForbidden = isAppAccessBlocked(),
            )
        ) return
        showTrafficPaywall(TrafficPaywallEntryPoint.ONBOARDING)
        // The flag is cleared on the IO dispatcher after showing, so the paywall opens once.
        withContext(Dispatchers.IO) { preferences.setPendingOnboardingPaywall(false) }
    }

    /**
     * The re-apply card: the live tunnel reloads the changed routing; where the service can't
     * (it answers with a reason), the tunnel is stopped and, once gone, connected again with it.
     */
    fun reapplyRouting() {
        // A re-apply already under way ignores further taps.
        if (mutableUiState.value.routingApplyStatus == RoutingApplyStatus.APPLYING) return
        mutableUiState.update { it.copy(routingApplyStatus = RoutingApplyStatus.APPLYING) }
        launchOnMain {
            val session = dependencies.vpnController.session.value
            // With no running session the reload fails with "tunnel_not_running" and the reconnect
            // path below is taken.
            val reload = if (session == null) {
                VpnReloadResult.Failed("tunnel_not_running")
            } else {
                // The session's own config is resolved again with the current routing; any failure
                // except cancellation reads as "config_invalid".
                runCatching { dependencies.vpnController.reloadRouting(resolveTunnelConfig(session.config)) }
                    .getOrElse { error ->
                        if (error is CancellationException) throw error
                        VpnReloadResult.Failed("config_invalid")
                    }
            }
            // A successful live reload finishes the re-apply without touching the tunnel.
            var applied = reload is VpnReloadResult.Ok
            if (!applied) {
                // Reaching here means the reload was not Ok, which the cast takes as Failed to log
                // its reason.
                debugLog("routing reload failed reason=${(reload as VpnReloadResult.Failed).reason}; reconnecting")
                stopTunnelForAutomaticTransition(DisconnectReason.OTHER, "routing_reapply")
                // Polls every 100 ms for up to 5 s; withTimeoutOrNull returns Unit when the loop
                // ends, so non-null means the tunnel went down in time.
                val gone = withTimeoutOrNull(REAPPLY_TUNNEL_GONE_TIMEOUT_MS) {
                    while (dependencies.vpnController.state.value.let { it !is VpnConnectionState.Disconnected && it !is VpnConnectionState.Failed }) {
                        delay(REAPPLY_TUNNEL_GONE_POLL_MS)
                    }
                } != null
                // A boost tunnel connects again through its lease, on its server.
                val boostGrantId = session?.boostConnectionGeneration?.let { (dependencies.boostCoordinator?.ui?.value?.status?.primary as? BoostHomePrimary.Active)?.grantId }
                if (gone && boostGrantId != null) {
                    val generation = ++connectionIntentGeneration
                    connectJob?.cancel()
                    // The reconnect is a new intent on the last connected server, automatic again
                    // when the session's pool was "boost".
                    connectJob = launchOnMain { startBoostConnection(boostGrantId, false, session?.automaticPool == "boost", generation, lastConnectedServer) }
                    // join waits for the connect path itself; the tunnel outcome is then awaited
                    // for up to 15 s.
                    connectJob?.join()
                    applied = withTimeoutOrNull(CONNECT_TUNNEL_READY_TIMEOUT_MILLIS) { awaitBoostRoutingOutcome() } is VpnConnectionState.Connected
                } else if (gone) {
                    // Connects the selection, or quick connect when there is none; join waits for
                    // the job that call stored.
                    startSelectedServerConnection(false)
                    connectJob?.join()
                    applied = withTimeoutOrNull(CONNECT_TUNNEL_READY_TIMEOUT_MILLIS) { awaitRoutingOutcome() } is VpnConnectionState.Connected
                }
            }
            // The record keeps whether the routing ended applied, the reload's failure reason and
            // the wall-clock time.
            lastRoutingReload = RoutingReloadRecord(applied, (reload as? VpnReloadResult.Failed)?.reason, dependencies.nowMillis())
            mutableUiState.update {
                it.copy(routingApplyStatus = if (applied) RoutingApplyStatus.IN_SYNC else RoutingApplyStatus.FAILED)
            }
            // The status is then derived again from the profile and session.
            syncRoutingApplyStatus("reconnect_done")
        }
    }

    fun dismissDirectConversionPrompt() {
        mutableUiState.update { it.copy(directConversionEntrySource = null) }
    }

    fun onTrafficPaywallShown() {
        mutableUiState.update(::closePaywallForUpgradeState)
    }

    private fun failConnectAttempt(reason: ConnectionFailureReason, serverName: String?, helpArticle: HelpArticle? = connectionHelpArticle(reason)) {
        // The attempt ends before the failure is shown, so Home shows no pending state beside the
        // error.
        pendingConnectAction = false
        publishState()
        showConnectionFailure(reason, serverName, helpArticle)
    }

    private fun showConnectionFailure(reason: ConnectionFailureReason, serverName: String?, helpArticle: HelpArticle? = connectionHelpArticle(reason)) {
        // Every shown failure also closes the telemetry attempt with its reason.
        connectionTelemetry.fail(reason)
        mutableUiState.update {
            it.copy(
                errorMessage = localizedConnectionFailureMessage(reason, serverName),
                errorHelpArticle = helpArticle,
                inlineMessage = null,
            )
        }
    }

    internal fun localizedConnectionFailureMessage(reason: ConnectionFailureReason, serverName: String?): String {
        // A missing server name reads as "this server" in each language.
        val name = serverName ?: localized("this server", "هذا الخادم", "该节点", "این سرور", "bu sunucu")
        return when (reason) {
            ConnectionFailureReason.TrafficExceeded -> localized(
                "Free traffic is exhausted. Buy Premium to unlock unlimited traffic, all servers, and multi-device sync.",
                "\u0627\u0646\u062a\u0647\u062a \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629. \u0627\u0634\u062a\u0631\u0650 Premium \u0644\u0641\u062a\u062d \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0648\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0648\u0627\u0644\u0645\u0632\u0627\u0645\u0646\u0629 \u0628\u064a\u0646 \u0627\u0644\u0623\u062c\u0647\u0632\u0629.",
                "\u514d\u8d39\u6d41\u91cf\u5df2\u7528\u5c3d\u3002\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910\u5373\u53ef\u89e3\u9501\u4e0d\u9650\u6d41\u91cf\u3001\u5168\u90e8\u8282\u70b9\u548c\u591a\u8bbe\u5907\u540c\u6b65\u3002",
                "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a. \u0628\u0627 \u062e\u0631\u06cc\u062f Premium \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f\u060c \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0648 \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0686\u0646\u062f \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646.",
                "\u00dccretsiz trafik t\u00fckendi. S\u0131n\u0131rs\u0131z trafik, t\u00fcm sunucular ve \u00e7oklu cihaz senkronu i\u00e7in Premium sat\u0131n al\u0131n.",
            )
            // The device-limit text is shared with the account surfaces that call
            // deviceLimitExceededMessage.
            ConnectionFailureReason.DeviceLimitExceeded -> deviceLimitExceededMessage()
            ConnectionFailureReason.VpnPermissionRequired -> localized(
                "Allow the VPN connection to continue.",
                "اسمح باتصال VPN للمتابعة.",
                "请允许建立 VPN 连接后继续。",
                "برای ادامه، اتصال VPN را مجاز کنید.",
                "Devam etmek için VPN bağlantısına izin verin.",
            )
            ConnectionFailureReason.HigherPlanRequired -> localized(
                "This server requires a higher plan.",
                "يتطلب هذا الخادم خطة أعلى.",
                "该节点需要更高的套餐。",
                "این سرور به طرح بالاتری نیاز دارد.",
                "Bu sunucu daha yüksek bir plan gerektirir.",
            )
            ConnectionFailureReason.NodeUnavailable -> localizedTemplate(
                "%s is unavailable right now. Pick another server.",
                "%s غير متاح حاليًا. اختر خادمًا آخر.",
                "%s 暂不可用，请选择其他节点。",
                "%s در حال حاضر در دسترس نیست. سرور دیگری انتخاب کنید.",
                "%s şu anda kullanılamıyor. Başka bir sunucu seçin.",
                name,
            )
            ConnectionFailureReason.ServerConfigTimeout,
            ConnectionFailureReason.ServerConfigUnavailable,
            ConnectionFailureReason.ServerConfigIncomplete,
            ConnectionFailureReason.ServerConfigFailed,
            -> localizedTemplate(
                "Couldn't get the configuration for %s. Please try again.",
                "تعذر الحصول على إعدادات %s. يرجى المحاولة مرة أخرى.",
                "无法获取 %s 的配置，请重试。",
                "دریافت تنظیمات %s ممکن نشد. دوباره تلاش کنید.",
                "%s yapılandırması alınamadı. Lütfen tekrar deneyin.",
                name,
            )
            // The single-route reachability text, the same one a one-server ladder shows.
            ConnectionFailureReason.TunnelUnreachable -> reachabilityFailureMessage(1)
            ConnectionFailureReason.TunnelConfigurationFailed,
            ConnectionFailureReason.TunnelTransientFailed,
            ConnectionFailureReason.Unknown,
            -> localizedTemplate(
                "Couldn't connect to %s. Please try again.",
                "تعذر الاتصال بـ %s. يرجى المحاولة مرة أخرى.",
                "无法连接到 %s，请重试。",
                "اتصال به %s ممکن نشد. دوباره تلاش کنید.",
                "%s bağlantısı kurulamadı. Lütfen tekrar deneyin.",
                name,
            )
        }
    }

    internal fun deviceLimitExceededTitle(): String =
        localized("Device limit reached", "تم بلوغ حد الأجهزة", "设备数量已达上限", "به سقف دستگاه‌ها رسیدید", "Cihaz sınırına ulaşıldı")

    internal fun deviceLimitExceededMessage(): String = localized(
        "This account is already used on the maximum number of devices. Remove a device in Account to connect here.",
        "هذا الحساب مستخدم بالفعل على الحد الأقصى من الأجهزة. أزل جهازًا من الحساب للاتصال هنا.",
        "该账户的设备数量已达上限，请在账户页移除一台设备后再连接。",
        "این حساب روی حداکثر تعداد دستگاه استفاده می‌شود. برای اتصال، یک دستگاه را در حساب حذف کنید.",
        "Bu hesap zaten en fazla cihazda kullanılıyor. Buradan bağlanmak için Hesap bölümünden bir cihaz kaldırın.",
    )

    /** Shows the network notice for a failure that came from the device's network or the service. */
    private suspend fun showNetworkNotice(failure: Throwable) {
        // Telemetry records every network notice as ServerConfigUnavailable.
        connectionTelemetry.fail(ConnectionFailureReason.ServerConfigUnavailable)
        // The failure is converted first, so both the classifier and the checks below see the
        // backend exception form.
        val apiFailure = failure.toBackendApiException()
        // The classifier's code wins when present; otherwise the checks run in order, so offline
        // beats limited, and a SocketTimeoutException, which is also an IOException, maps to N4
        // before the IOException test gives N3. For example an HTTP 502 while online and not
        // flagged by the clock check gives S2.
        val code = dependencies.networkFailureClassifier?.classify(apiFailure) ?: when {
            dependencies.networkState.value == BootstrapNetworkState.OFFLINE -> BootstrapFailureCode.N1
            dependencies.networkState.value == BootstrapNetworkState.LIMITED -> BootstrapFailureCode.N2
            SystemClockSuspicion.isSuspected(apiFailure) -> BootstrapFailureCode.T1
            apiFailure is SocketTimeoutException -> BootstrapFailureCode.N4
            apiFailure is BackendApiException && apiFailure.statusCode in 500..599 -> BootstrapFailureCode.S2
            apiFailure is IOException -> BootstrapFailureCode.N3
            else -> BootstrapFailureCode.A1
        }
        // The notice is shown by code in the app language.
        mutableUiState.update { it.copy(networkNotice = networkFailureNotice(code.name, currentAppLanguage)) }
        // Only the service and clock codes get a recheck, and only one loop runs at a time.
        if (code.name in SERVICE_RETRY_NOTICE_CODES && networkNoticeRecheckJob?.isActive != true) {
            networkNoticeRecheckJob = launchOnMain { recheckNetworkNotice() }
        }
    }

    /**
     * While the notice says the service is out of reach (N3) or the clock is off (T1), the service
     * is checked again every 30 s and at each clock or time-zone change; once it answers, the
     * notice goes.
     */
    private suspend fun recheckNetworkNotice() {
        // The loop ends once the notice is gone or has another code, for example after a dismiss.
        while (mutableUiState.value.networkNotice?.code in SERVICE_RETRY_NOTICE_CODES) {
            // Waits up to 30 s or until the next system time change; firstOrNull gives null only
            // when that flow ends, and awaitCancellation then waits out the 30 s.
            withTimeoutOrNull(30_000L) { dependencies.systemTimeChanges.firstOrNull() ?: awaitCancellation() }
            // Without a classifier the service never counts as reachable, so the notice stays
            // until dismissed.
            val reachable = dependencies.networkFailureClassifier?.serviceReachable() == true
            // The notice is checked again after the suspending check, as it may have changed
            // meanwhile.
            if (reachable && mutableUiState.value.networkNotice?.code in SERVICE_RETRY_NOTICE_CODES) dismissNetworkNotice()
        }
    }

    fun dismissNetworkNotice() {
        mutableUiState.update { it.copy(networkNotice = null) }
    }

    fun retryNetworkNotice() {
        // The code is read before the dismiss clears it.
        val code = mutableUiState.value.networkNotice?.code
        dismissNetworkNotice()
        // O2's Retry takes the leftover tunnel down again; every other notice's connects.
        when {
            code == "O2" -> launchOnMain { stopResidualTunnel() }
            mutableUiState.value.automaticConnectionMode -> quickConnect(false)
            else -> startSelectedServerConnection(false)
        }
    }

    /**
     * A VPN network of this app while no tunnel runs here (the app's process ended and its VPN
     * service kept the tunnel) is a leftover. Once the state has settled, a persisted session that
     * was up is restored first; what is still left over is stopped, and Home says whether that
     * worked (O1) or not (O2). The kill switch's block is no leftover. One check per throttle window.
     */
    private suspend fun checkResidualTunnel() {
        // Uses the monotonic clock so wall-clock changes do not affect the throttle.
        val now = dependencies.monotonicMillis()
        // For example a check at 100 000 ms and another at 105 000 ms: 5 000 < 10 000, so the
        // second returns.
        if (lastResidualCheckAt?.let { now - it < RESIDUAL_CHECK_THROTTLE_MILLIS } == true) return
        // The slot is taken before the settle delay, so calls during that delay are throttled too.
        lastResidualCheckAt = now
        delay(RESIDUAL_SETTLE_MILLIS)
        if (!residualTunnelPresent()) return
        // A persisted session that was up is restored by a state sync before anything is stopped;
        // if the leftover is gone after that, nothing is stopped.
        if (dependencies.vpnController.session.value?.lastKnownState in RESIDUAL_ACTIVE_PERSISTED_STATES) {
            dependencies.vpnController.syncState()
            if (!residualTunnelPresent()) return
        }
        stopResidualTunnel()
    }

    private fun residualTunnelPresent(): Boolean {
        val state = dependencies.vpnController.state.value
        // Reads as Disconnected, or Failed without a recovery-limit block; a kill switch left
        // blocking is not a leftover.
        val noTunnelHere = state == VpnConnectionState.Disconnected || state is VpnConnectionState.Failed && !isRecoveryLimitBlocked(state)
        return noTunnelHere && !hasUnfinishedConnectionAttempt() && dependencies.systemTunnelPresent()
    }

    private suspend fun stopResidualTunnel() {
        debugLog("residual tunnel stop")
        // The stop counts as failed on any error except cancellation, which propagates.
        val stopped = runCatching { stopTunnelAndReport(DisconnectReason.OTHER, userInitiated = false) }
            .onFailure { if (it is CancellationException) throw it }.isSuccess
        // O1 only when the stop worked and the system no longer shows a tunnel; anything else is
        // O2, whose Retry runs this again.
        val code = if (stopped && !dependencies.systemTunnelPresent()) "O1" else "O2"
        mutableUiState.update { it.copy(networkNotice = networkFailureNotice(code, currentAppLanguage)) }
    }

    /** The user's stop. */
    fun disconnect() {
        // A user stop ends a background recovery: a stop of it under way becomes the user's, and one
        // not yet begun is left to the user's own stop.
        backgroundStop?.userInitiated = true
        // The recovery is detached before it is marked failed, so nothing reads it as current
        // meanwhile.
        backgroundRecovery?.let { recovery ->
            backgroundRecovery = null
            recovery.markFailed()
        }
        // The open telemetry attempt ends as a user cancel.
        connectionTelemetry.cancel()
        // A user stop ends any reachability ladder.
        reachabilityLadder.clear()
        // The reconnect policy is told, so the user's stop is not redialled.
        sharedNodeReconnectPolicy.onUserDisconnected()
        launchOnMain {
            // Whether a quick test was running decides both the cancel of its jobs and the release
            // used.
            val afterCancel = sharedNodeQuickTestSession.state.isRunning
            if (afterCancel) {
                val candidates = listOfNotNull(connectJob, postConnectValidationJob, failoverJob)
                // The jobs are cancelled here before the stop begins, then handed to
                // cancelAndJoinCandidates.
                candidates.forEach { it.cancel() }
                cancelAndJoinCandidates(candidates)
            }
            // The stop reports USER with the release chosen by whether a quick test was running.
            runCatching {
                stopTunnelAndReport(DisconnectReason.USER, userInitiated = true, release = { if (afterCancel) disconnectAfterCancel() else holdAndDisconnect() })
            }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // A failed stop is logged and shown; the session state is left as the failed
                    // stop left it.
                    debugLog("user disconnect failed ${error::class.java.simpleName}: ${error.message}")
                    mutableUiState.update {
                        it.copy(
                            errorMessage = localized(
                                "Could not disconnect VPN. Please try again.",
                                "تعذر قطع اتصال VPN. يرجى المحاولة مرة أخرى.",
                                "断开失败，请重试",
                                "قطع اتصال VPN ممکن نشد. دوباره تلاش کنید.",
                                "VPN bağlantısı kesilemedi. Lütfen tekrar deneyin.",
                            ),
                        )
                    }
                }
        }
    }

    /** Stops the tunnel for a coordinator-driven transition; true once the tunnel is down. */
    internal suspend fun stopTunnelForAutomaticTransition(reason: DisconnectReason, context: String): Boolean =
        stopTunnelForAutomaticTransition(recoveryReason = reason, causeCode = context)

    /** The same stop; with [clearAutomaticIntent] false the current connection intent stays. */
    internal suspend fun stopTunnelForAutomaticTransition(recoveryReason: DisconnectReason, reason: String, clearAutomaticIntent: Boolean): Boolean =
        stopTunnelForAutomaticTransition(recoveryReason, causeCode = reason, clearAutomaticIntent = clearAutomaticIntent)

    /**
     * The same stop for a failed connect report, [reportEvent] with its [reportDetail]; when the
     * [producerJob] reports the transition itself, the stop leaves it running.
     */
    internal suspend fun stopTunnelForAutomaticTransition(
        reason: DisconnectReason,
        reportEvent: String,
        reportDetail: String,
        producerJob: Job?,
        producerReportsTransition: Boolean,
    ): Boolean = stopTunnelForAutomaticTransition(
        recoveryReason = reason,
        causeCode = "$reportEvent $reportDetail",
        keepRunning = producerJob.takeIf { producerReportsTransition },
    )

    /**
     * Stops the tunnel for a coordinator-driven transition ([causeCode]); true once the tunnel is
     * down. With [allowProfileFallbackBeforeProvider] a stop the provider did not confirm still
     * counts when the tunnel's state is already down; with [clearAutomaticIntent] false the current
     * connection intent stays; the [keepRunning] job is not cancelled.
     */
    internal suspend fun stopTunnelForAutomaticTransition(
        recoveryReason: DisconnectReason,
        causeCode: String,
        allowProfileFallbackBeforeProvider: Boolean = false,
        clearAutomaticIntent: Boolean = true,
        keepRunning: Job? = null,
    ): Boolean {
        // Logs the cause and the wire reason before the stop.
        debugLog("stop trigger=$causeCode reason=${recoveryReason.wireValue}")
        // True when the stop finished without error, or, with the fallback allowed, when the
        // controller already reports Disconnected or Failed; for example a stop that threw while
        // the state is Failed counts as done only with allowProfileFallbackBeforeProvider.
        return runCatching { stopTunnelAndReport(recoveryReason, userInitiated = false, clearAutomaticIntent, keepRunning) }
            .onFailure { if (it is CancellationException) throw it }
            .isSuccess ||
            allowProfileFallbackBeforeProvider &&
            dependencies.vpnController.state.value.let { it is VpnConnectionState.Disconnected || it is VpnConnectionState.Failed }
    }

    /**
     * Stops the tunnel through [release], staging the disconnect report for the active backend
     * connection and sending it. A system revoke that meets an automatic stop is what ended the tunnel.
     */
    private suspend fun stopTunnelAndReport(
        reason: DisconnectReason,
        userInitiated: Boolean,
        clearAutomaticIntent: Boolean = true,
        keepRunning: Job? = null,
        release: suspend () -> Unit = { dependencies.vpnController.disconnect(userInitiated) },
    ) {
        // A user stop also ends an automatic switch and its stall episode: the next connection is the user's.
        if (userInitiated) {
            automaticUserStopOwner = null
            automaticStallEpisode = null
            endAutoSwitch()
        }
        // The generation is bumped unless an automatic stop owner holds the intent or the caller
        // keeps it, so results of connects in flight become stale.
        if (automaticUserStopOwner == null && clearAutomaticIntent) connectionIntentGeneration += 1
        // A stop that one of these jobs asks for must not cancel the job it runs in (an owned stop
        // runs in the check that owns it).
        val self = currentCoroutineContext()[Job]
        listOf(connectJob, postConnectValidationJob.takeIf { automaticUserStopOwner == null }, stallJob, failoverJob)
            .forEach { if (it !== self && it !== keepRunning) it?.cancel() }
        // A stop ends any pending attempt.
        pendingConnectAction = false
        // Raised before the release, so the Disconnected or Failed it causes is not taken as
        // external.
        userStopInProgress = true
        // The stall prompt belongs to the tunnel being stopped.
        mutableUiState.update { it.copy(stallSwitchPrompt = false) }
        try {
            val connection = activeBackendConnection
            // A system revoke recorded by the controller wins over the overridable reasons.
            val revoked = reason in SYSTEM_REVOKE_OVERRIDABLE_REASONS && dependencies.vpnController.systemRevokedAtMillis() != null
            // Without a backend connection the tunnel is just released; otherwise the report is
            // staged around the release and sent in its own job, so the stop does not wait on the
            // network.
            if (connection == null) {
                release()
            } else {
                val report = stageConnectionReport(connection, if (revoked) DisconnectReason.SYSTEM_REVOKED else reason) { release() }
                launchOnMain { syncDisconnectReport(report) }
            }
        } finally {
            // The flag drops and Home updates even when the release throws.
            userStopInProgress = false
            publishState()
        }
    }

    /** The tunnel went down on its own: report the backend connection it carried. */
    private suspend fun reportEndedConnection(reason: DisconnectReason) {
        // No backend connection, no report.
        val connection = activeBackendConnection ?: return
        // The stop step is a no-op since the tunnel is already down.
        val report = stageConnectionReport(connection, reason) {}
        launchOnMain { syncDisconnectReport(report) }
    }

    private suspend fun stageConnectionReport(
        connection: ActiveBackendConnection,
        reason: DisconnectReason,
        stopTunnel: suspend () -> Unit,
    ): PendingTrafficDisconnectReport {
        // The traffic totals are read once so the report carries one consistent sample.
        val traffic = currentTraffic
        // Without an accept time the start is now, giving a duration of 0 s.
        val startedAt = connection.acceptedAtEpochMillis ?: dependencies.nowMillis()
        // The duration is whole seconds clamped to Int range; for example accepted at 1 000 000 ms
        // and now 1 065 500 ms gives 65 s, and a negative span gives 0. Traffic on a free shared
        // server does not count toward the free quota.
        val report = DisconnectReportCoordinator.stageAndStop(
            nodeId = connection.nodeId,
            connectionIdProvider = { connection.connectionId },
            requestIdProvider = { connection.requestId },
            disconnectReason = reason,
            networkType = currentDisconnectNetworkType(),
            disconnectEventId = connection.disconnectEventId,
            awaitingTunnelStop = true,
            countsTowardFreeQuota = lastConnectedServer?.isFreeShared != true,
            stageReport = { stageReportSnapshot(it) },
            confirmReport = { confirmReportSnapshot(it) },
            bytesSent = traffic.totalBytesSent,
            bytesReceived = traffic.totalBytesReceived,
            durationSeconds = ((dependencies.nowMillis() - startedAt) / 1000L).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
            stopTunnel = stopTunnel,
        )
        // Cleared only when the connection is still the same one, since a new connection may have
        // replaced it during the suspending staging.
        if (activeBackendConnection === connection) {
            setActiveBackendConnection(null)
            sharedNodeQualitySession.clear()
        }
        // The tunnel marker goes with the retired report.
        reportedTunnelMarker = null
        return report
    }

    internal suspend fun stagePendingDisconnectTracked(report: PendingTrafficDisconnectReport): TrafficSyncState =
        dependencies.trafficSyncRepository.stagePendingDisconnect(report)

    internal suspend fun stageDisconnectSnapshot(report: PendingTrafficDisconnectReport): PendingTrafficDisconnectReport {
        // Stages the report and hands it back unchanged.
        stagePendingDisconnectTracked(report)
        return report
    }

    internal suspend fun confirmDisconnectSnapshot(report: PendingTrafficDisconnectReport): PendingTrafficDisconnectReport {
        // Confirms the stop in the repository; the returned copy is no longer waiting on the
        // tunnel.
        dependencies.trafficSyncRepository.confirmPendingDisconnectStop(report)
        return report.copy(awaitingTunnelStop = false)
    }

    internal suspend fun settleSharedPreTunnelFailure(report: PendingTrafficDisconnectReport) {
        // The backend's pre-tunnel summary is reconciled with the local report; any failure but
        // cancellation stages the report instead, to be sent later.
        val state = runCatching { reportPreTunnelFailureSummary(report) }
            .map { summary -> dependencies.trafficSyncRepository.reconcileDisconnectReport(summary, report) }
            .getOrElse { error ->
                if (error is CancellationException) throw error
                stagePendingDisconnectTracked(report)
            }
        // The exhaustion presentation follows whichever state resulted.
        syncTrafficExhaustionPresentation(state)
    }

    private suspend fun onTrafficSample(snapshot: VpnTrafficSnapshot) {
        // Kept even while not Connected, so a report staged after a drop still has the last
        // totals.
        currentTraffic = snapshot
        val connected = dependencies.vpnController.state.value is VpnConnectionState.Connected
        if (connected) mutableUiState.update { it.copy(traffic = snapshot) }
        // Stall and exhaustion checks only run while Connected.
        if (!connected) return
        val now = dependencies.monotonicMillis()
        // The stall meter reads the proxy outbounds' counters, or the tunnel's totals without them.
        val proxy = snapshot.proxyTraffic
        // For example a sample with proxy counters of 10 000 sent and 0 received meters those,
        // while one with no proxy counters meters the tunnel totals.
        val sent = proxy?.bytesSent ?: snapshot.totalBytesSent
        val received = proxy?.bytesReceived ?: snapshot.totalBytesReceived
        val source = if (proxy != null) StallMeterSampleLog.SOURCE_PROXY else StallMeterSampleLog.SOURCE_TOTAL
        debugLog(stallMeterSampleLog.record(dependencies.nowMillis(), now, source, sent, received, connected))
        // The detector reports a stall from the byte counters and opened connections on the
        // monotonic clock.
        val stalled = tunnelStallDetector.onSample(
            sent = sent,
            received = received,
            connectionsIn = proxy?.connectionsOpened?.toInt() ?: snapshot.activeConnectionsIn,
            nowMillis = now,
            // An automatic session's stall is told 5 s before its window ends: its probe starts after
            // the margin, 4 s before the end (ConfirmTrafficStallProbe).
            confirmationLeadMillis = if (automaticConnectionPool != null) 4_000L + AUTOMATIC_STALL_PROBE_MARGIN_MILLIS else 0L,
        )
        // Bumped after the detector has seen the sample, so waiters read its updated state.
        tunnelTrafficSampleVersion.value += 1
        val session = dependencies.vpnController.session.value
        // The guard is only asked when the session may need it and no check is running.
        if (trafficExhaustionGuard.mayNeedCheck(session) && trafficGuardJob?.isActive != true) {
            trafficGuardJob = launchOnMain {
                if (trafficExhaustionGuard.confirmExhausted(session, snapshot)) disconnectForTrafficExhaustion()
            }
        }
        // Captured with the sample, so a stall check is tied to the connection it saw.
        val connection = activeBackendConnection
        // A stall is only confirmed once per episode: the connection must be validated, no check
        // may be running, and no prompt may be up already.
        if (stalled && connection != null && hasValidatedConnectedSession && stallJob?.isActive != true &&
            !mutableUiState.value.stallSwitchPrompt
        ) {
            stallJob = launchOnMain { confirmStall(connection, snapshot, now) }
        }
    }

    private suspend fun confirmStall(connection: ActiveBackendConnection, snapshot: VpnTrafficSnapshot, stalledAt: Long) {
        // No pool means a manual session, which confirms and prompts differently from an automatic
        // one.
        val manualMode = automaticConnectionPool == null
        // The stall is reported before confirmation, with seconds since the connection was
        // accepted or 0 without an accept time.
        stabilityTelemetry.stallDetected(
            connection.connectionId,
            currentDisconnectNetworkType(),
            manualMode = manualMode,
            sinceConnectSeconds = connection.acceptedAtEpochMillis?.let { (dependencies.nowMillis() - it) / 1000L } ?: 0L,
        )
        // A stall caused by used-up traffic disconnects for exhaustion instead of recovering.
        if (ConfirmTrafficStallQuota(this, snapshot)()) {
            disconnectForTrafficExhaustion()
            return
        }
        val confirmed = if (manualMode) {
            // Manual sessions confirm through isConnectionStalled with fresh holders and the stall
            // time.
            isConnectionStalled(this, connection, manualMode, Ref.LongRef(), Ref.ObjectRef(), stalledAt)
        } else {
            confirmAutomaticStall(connection, stalledAt)
        }
        // An unconfirmed stall ends here, with no prompt and no recovery.
        if (confirmed) onStallConfirmed(connection, stalledAt)
    }

    /** A manual session offers to switch route; an automatic one recovers by itself. */
    private suspend fun onStallConfirmed(connection: ActiveBackendConnection, stalledAt: Long) {
        debugLog("stall confirmed nodeId=${connection.nodeId} lastWindowRestart=${tunnelStallDetector.lastDownlinkWindowRestart()}")
        // A manual session prompts, while an automatic one recovers on the same tunnel.
        if (automaticConnectionPool == null) {
            mutableUiState.update { it.copy(stallSwitchPrompt = true) }
        } else {
            recoverSameTunnel(connection, stalledAt)
        }
    }

    /**
     * An automatic session's stall, told ahead of its window: with the device online and the meter's
     * samples fresh, the probe runs before the window ends, and a sample at its end (within the grace)
     * must still show no downlink.
     */
    private suspend fun confirmAutomaticStall(connection: ActiveBackendConnection, stalledAt: Long): Boolean {
        // Without a demand deadline there is no stall to confirm.
        val deadline = tunnelStallDetector.demandDeadlineMillis() ?: return false
        // The device must be online and a fresh sample must arrive within 3 s; otherwise the stall
        // is not confirmed.
        if (!ConfirmTrafficStallOnline(this)() ||
            withTimeoutOrNull(STALL_CONFIRM_SAMPLE_GRACE_MILLIS) { ConfirmTrafficStallStillCurrent(this@ConnectionSessionCoordinator)() } == null
        ) {
            return false
        }
        // A reachable probe means the tunnel recovered, so the stall is closed as recovered and
        // not confirmed.
        if (ConfirmTrafficStallProbe(deadline, this, connection)().first.reachable) {
            recoveredOnSameTunnel(connection, stalledAt)
            return false
        }
        // Waits until the deadline plus the 3 s grace for a sample whose downlink-zero time covers
        // the detector's full window; with the deadline 4 s away that is up to 7 s. A timeout, or
        // another active connection meanwhile, leaves the stall unconfirmed.
        return withTimeoutOrNull((deadline - dependencies.monotonicMillis()).coerceAtLeast(0L) + STALL_CONFIRM_SAMPLE_GRACE_MILLIS) {
            tunnelTrafficSampleVersion.first {
                tunnelStallDetector.downlinkZeroMillis(dependencies.monotonicMillis()) >= TunnelStallDetector.WINDOW_MILLIS
            }
        } != null && activeBackendConnection === connection
    }

    /**
     * Same-tunnel recovery of an automatic session's stall: the VPN service shows it as reconnecting
     * while the node is probed every few seconds. Once the stall has lasted stallSwitchAfterMillis the
     * session switches route by itself; at stallRecoveryCapMillis it gives up and stops.
     */
    private suspend fun recoverSameTunnel(connection: ActiveBackendConnection, stalledAt: Long) {
        // Opens the episode that finishAutomaticStallEpisode closes after a switch.
        automaticStallEpisode = AutomaticStallEpisode(connection.connectionId, stalledAt)
        val vpnController = dependencies.vpnController
        // The service shows the node as reconnecting until the finally clears it.
        vpnController.setSameTunnelRecovering(connection.nodeId, true)
        // Stays true on every early return, so the episode is dropped then; only a loop that runs
        // out sets it false.
        var ended = true
        try {
            // Probes every 5 s until the stall is as old as the smaller of the switch threshold
            // and the cap; for example with 30 s and 60 s the loop ends near 30 s and the session
            // switches, while a cap at or below the threshold ends in the stop below.
            while (dependencies.monotonicMillis() - stalledAt < minOf(dependencies.stallSwitchAfterMillis, dependencies.stallRecoveryCapMillis)) {
                delay(SAME_TUNNEL_RECOVERY_PROBE_INTERVAL_MILLIS)
                // Another connection took over, so this recovery stops.
                if (activeBackendConnection !== connection) return
                // The connection is checked again after the suspending probe.
                if (recoverSameTunnelProbeOutcome(connection.nodeId).reachable && activeBackendConnection === connection) {
                    recoveredOnSameTunnel(connection, stalledAt)
                    return
                }
            }
            // The loop ran out, so the episode stays open for the switch below.
            ended = false
        } finally {
            // Runs on every exit, including cancellation, so the service never stays in the
            // reconnecting state.
            vpnController.setSameTunnelRecovering(connection.nodeId, false)
            if (ended) automaticStallEpisode = null
        }
        val elapsed = dependencies.monotonicMillis() - stalledAt
        val server = lastConnectedServer
        // At the cap, or with no server to switch from, the session gives up and stops as STALLED.
        if (elapsed >= dependencies.stallRecoveryCapMillis || server == null) {
            automaticStallEpisode = null
            stabilityTelemetry.recoveryFailed(connection.connectionId, elapsed, DisconnectReason.STALLED)
            stopTunnelForAutomaticTransition(DisconnectReason.STALLED, "stall_recovery_cap")
            return
        }
        debugLog("stall auto switch nodeId=${connection.nodeId} after=${elapsed}ms")
        // Reuses the session's switch record, so an earlier switch's servers are still skipped.
        val session = autoSwitchSession ?: AutoSwitchSession(server.id).also { autoSwitchSession = it }
        // Only one failover at a time.
        failoverJob?.cancel()
        failoverJob = launchOnMain {
            switchAfterFailedCandidate(connection.nodeId, server.localizedNameForLanguageTag(currentAppLanguage.storageValue), session)
        }
    }

    private fun recoveredOnSameTunnel(connection: ActiveBackendConnection, stalledAt: Long) {
        // The episode closes before confirmation, so finishAutomaticStallEpisode has nothing to
        // record later.
        automaticStallEpisode = null
        // The probe that passed confirms the tunnel end to end.
        markEndToEndConfirmed()
        stabilityTelemetry.recovered(
            connection.connectionId,
            dependencies.monotonicMillis() - stalledAt,
            ConnectionStabilityTelemetry.METHOD_SAME_TUNNEL,
        )
    }

    /** The route an automatic stall switched to is validated ([recovered]), or none was left. */
    internal fun finishAutomaticStallEpisode(recovered: Boolean) {
        // Nothing to close without an open episode.
        val episode = automaticStallEpisode ?: return
        automaticStallEpisode = null
        // The elapsed time runs from the stall, on the monotonic clock.
        val elapsed = dependencies.monotonicMillis() - episode.stalledAtMillis
        if (recovered) {
            stabilityTelemetry.recovered(episode.connId, elapsed, ConnectionStabilityTelemetry.METHOD_AUTO_SWITCH)
        } else {
            stabilityTelemetry.recoveryFailed(episode.connId, elapsed, DisconnectReason.AUTO_SWITCH)
        }
    }

    /**
     * A Connected tunnel whose end-to-end confirmation is stale is probed as the app comes to the
     * front, so one that died in the background does not stay "Connected": one that fails this and
     * the stall check is a confirmed stall.
     */
    private fun confirmConnectedOnForeground() {
        // No backend connection means nothing to confirm.
        val connection = activeBackendConnection ?: return
        // Stale when this tunnel was never confirmed (the marker differs) or its confirmation is
        // at least 30 s old.
        val stale = endToEndConfirmedMarker != connectedMarker ||
            dependencies.monotonicMillis() - endToEndConfirmedAtMillis >= CONNECTED_CONFIRM_STALE_MILLIS
        // Also skipped for an unvalidated or non-Connected tunnel, a check already running, or a
        // prompt already up.
        if (!stale || !hasValidatedConnectedSession || stallJob?.isActive == true || mutableUiState.value.stallSwitchPrompt ||
            dependencies.vpnController.state.value !is VpnConnectionState.Connected
        ) {
            return
        }
        stallJob = launchOnMain {
            // A 3 s foreground probe first; a timeout or an unreachable result falls to
            // confirmForegroundStall.
            val confirmed = withTimeoutOrNull(CONNECTED_CONFIRM_TIMEOUT_MILLIS) {
                runForegroundConfirmProbe(this@ConnectionSessionCoordinator, connection)
            }?.reachable == true || confirmForegroundStall(connection).reachable
            // Another connection took over meanwhile, so the result is dropped.
            if (activeBackendConnection !== connection) return@launchOnMain
            // Reachable confirms the tunnel; unreachable is handled as a stall confirmed now.
            if (confirmed) markEndToEndConfirmed() else onStallConfirmed(connection, dependencies.monotonicMillis())
        }
    }

    private suspend fun disconnectForTrafficExhaustion() {
        debugLog("traffic exhausted while connected")
        // The controller and the repository both learn that the stop is for exhaustion before it
        // happens.
        dependencies.vpnController.setTrafficExhaustionDisconnect(true)
        dependencies.trafficSyncRepository.setTrafficExhaustionDisconnect(true)
        // The stop carries QUOTA_EXCEEDED, which stopTunnelAndReport never replaces with a system
        // revoke.
        stopTunnelForAutomaticTransition(DisconnectReason.QUOTA_EXCEEDED, "traffic_exhausted")
        // The banner follows the updated traffic state.
        syncTrafficExhaustionPresentation()
    }

    /** The stall prompt's "Switch route": move to the next server, or reconnect when none is left. */
    fun switchAfterStall() {
        // Read before the prompt closes, as the server the stall happened on.
        val server = lastConnectedServer
        mutableUiState.update { it.copy(stallSwitchPrompt = false) }
        // The stalled node counts as failed: neither this switch nor a ladder after it goes back to it.
        server?.preferredAndroidProtocol(currentPreferredProtocol)?.let { dependencies.nodeFailureMemory.markFailed(it.nodeId) }
        // Only one failover at a time.
        failoverJob?.cancel()
        failoverJob = launchOnMain {
            // The cached snapshot is used for non-shared servers; shared ones get a fresh list.
            val snapshot = dependencies.serverRepository.groupedServerSnapshot.value
            val next = server?.let {
                // A free shared route falls back to another shared one of a fresh list.
                if (it.isFreeShared) {
                    return@let ConnectionStartCoordinator.refreshAndResolveSharedFallback(
                        dependencies.serverRepository,
                        it,
                        dependencies.nodeFailureMemory.recentlyFailedNodeIds(),
                        currentPreferredProtocol,
                        freeSharedNodesEnabled,
                    )
                }
                // Other servers are limited to those that can start now, excluding the stalled
                // server and recently failed nodes, of the same free-shared kind and preferring
                // its country.
                PostConnectFailoverPolicy.nextServer(
                    servers = snapshot?.servers.orEmpty().filter { candidate ->
                        snapshot != null && SharedNodeConnectionPolicy.canStartConnection(candidate, snapshot, freeSharedNodesEnabled, false)
                    },
                    failedServerIds = setOf(it.id),
                    failedNodeIds = dependencies.nodeFailureMemory.recentlyFailedNodeIds(),
                    preferredProtocol = currentPreferredProtocol,
                    requiredFreeShared = it.isFreeShared,
                    preferredCountryCode = it.display?.location?.countryCode ?: it.country,
                )
            } ?: server
            // Null only when no server was known.
            if (next == null) {
                stopTunnelForAutomaticTransition(DisconnectReason.STALLED, "stall_no_candidate")
            } else {
                // The episode's start, on the monotonic clock, for the recovery time told later.
                manualStallSwitchEpisode = dependencies.monotonicMillis()
                manualStallSameNodeReconnect = next.id == server?.id
                pendingConnectAction = true
                publishState()
                // The stalled tunnel is still up, so the failover stops it first.
                runPostConnectFailover(null, next, tunnelAlreadyStopped = false)
            }
        }
    }

    /** The stall prompt's "Disconnect and restore internet". */
    fun disconnectAfterStall() {
        // The prompt closes before the ordinary user stop runs.
        mutableUiState.update { it.copy(stallSwitchPrompt = false) }
        disconnect()
    }

    fun retryAfterReachability() {
        // The retry target is the ladder's first server, then the last connected, then the
        // selection; with none a selected-server connect runs.
        val server = reachabilityRetryServer ?: lastConnectedServer ?: mutableUiState.value.selectedServer
            ?: return startSelectedServerConnection(false)
        // The failure notice and message clear before the retry.
        mutableUiState.update { it.copy(reachabilityFailureAttempts = null, errorMessage = null) }
        launchOnMain { retryAfterReachabilityFailure(server) }
    }

    fun dismissReachabilityFailure() {
        // Only the attempts notice closes; the message stays.
        mutableUiState.update { it.copy(reachabilityFailureAttempts = null) }
    }

    // Clears the notice raised by a failed session invalidation.
    fun dismissSessionStopFailedNotice() {
        mutableSessionStopFailedNotice.value = false
    }

    fun onSessionStopFailedAcknowledged() {
        dismissSessionStopFailedNotice()
    }

    suspend fun onForegroundOrPageEntered(reason: String) {
        // Steps run in order: residual check launched (it waits out its own settle delay),
        // foreground confirmation, traffic sync, boost, growth, then the presentation.
        debugLog("foreground reason=$reason")
        launchOnMain { checkResidualTunnel() }
        confirmConnectedOnForeground()
        // A traffic sync failure is ignored so the later steps still run; cancellation propagates.
        runCatching { syncTrafficForeground() }.onFailure { if (it is CancellationException) throw it }
        // The boost work runs in a nested scope, so all of it finishes before the growth refresh.
        dependencies.boostCoordinator?.let { boost ->
            runCatching { coroutineScope { runBoostForegroundOperation { observeBoostForeground(boost) } } }
                .onFailure { if (it is CancellationException) throw it }
        }
        // A growth refresh failure is ignored; cancellation propagates.
        runCatching { dependencies.foregroundGrowthRefresh() }.onFailure { if (it is CancellationException) throw it }
        syncTrafficExhaustionPresentation()
        publishState()
    }

    fun onDirectPurchaseFlowStateChanged(active: Boolean) {
        // Only logged.
        debugLog("direct purchase flow active=$active")
    }

    fun onReactivationFlowStateChanged(active: Boolean) {
        debugLog("reactivation flow active=$active")
        // The conversion card that the reactivation dialog held back is chosen again once it closes.
        if (shouldRecomputeDirectConversionAfterReactivationTransition(reactivationFlowActive, active)) {
            launchOnMain { syncTrafficExhaustionPresentation() }
        }
        // Stored after the comparison above, which needs the old value.
        reactivationFlowActive = active
    }

    /** A background recovery that holds the connection it starts; [markFailed] cancels its own request. */
    internal class BackgroundRecovery(
        val execution: ConnectionRecoveryExecution,
        val markFailed: () -> Unit,
        val sessionState: SessionState,
        val startedAt: Long = SystemClock.elapsedRealtime(),
    ) {
        // Set once the runtime has the tunnel the recovery started; a stop then leaves the tunnel to it.
        var runtimeHandoff = false
    }

    /** A legacy start of [recovery]; while its request stays current no second pass starts. */
    internal class LegacyRecoveryAdmission(val recovery: BackgroundRecovery, val nodeId: String, val sessionState: SessionState)

    /** The stop of a background recovery's start; a user stop meanwhile makes it the user's. */
    internal class BackgroundStop(val execution: Long, var userInitiated: Boolean)

    // An automatic recovery holds the route until its connection is validated.
    internal val automaticRecoveryBlocking: Boolean
        get() = backgroundRecovery != null && !hasValidatedConnectedSession

    /** The app shows its maintenance or forced-update screen instead of itself. */
    internal suspend fun isAppAccessBlocked(): Boolean {
        // No stored config means access is not blocked.
        val config = dependencies.appPreferencesStore.appAccessConfig.first() ?: return false
        // Maintenance mode blocks, as does an update gate in FORCE mode for this app version.
        return config.maintenanceMode == true || evaluateAppUpdateGate(
            dependencies.appVersionProvider.appVersion(),
            config.latestAppVersion,
            config.minSupportedAppVersion,
            config.forceUpdate == true,
            config.updateUrl,
            config.updateMessage,
        )?.mode == AppUpdateMode.FORCE
    }

    /** The runtime's recovery limit was reached: the tunnel stays down (or blocked) until the user acts. */
    internal fun automaticRecoveryBlocked(): Boolean = isRecoveryLimitBlocked(dependencies.vpnController.state.value)

    // Pending, or a connect or failover job still running, counts as unfinished.
    internal fun hasUnfinishedConnectionAttempt(): Boolean =
        pendingConnectAction || connectJob?.isActive == true || failoverJob?.isActive == true

    /** Resumes the persisted session on [nodeId] as a manual one, under the current recovery request. */
    internal suspend fun startLegacySession(nodeId: String, requestPermission: Boolean, userInitiated: Boolean): Boolean {
        // Returns false without a start when permission is refused.
        if (requestPermission && !requirePermissionOrFail()) return false
        // Only a user's resume lifts a system revoke.
        if (userInitiated) dependencies.vpnController.clearSystemRevoke()
        // The persisted session must be on this node; otherwise nothing resumes.
        val persisted = dependencies.vpnController.session.value?.takeIf { it.nodeId == nodeId } ?: return false
        // A resume only runs inside a recovery execution.
        val execution = ConnectionRecoveryExecutionContext.current ?: return false
        // The listed server carrying the node becomes the last connected; when none does, the old
        // value stays.
        lastConnectedServer = dependencies.serverRepository.groupedServers.value
            .firstOrNull { server -> server.protocols.any { it.nodeId == nodeId } } ?: lastConnectedServer
        // A started resume hands the tunnel to the runtime, so a later background stop leaves it
        // alone.
        return resumeRecoveredSession(execution, this, persisted).also { started ->
            if (started) backgroundRecovery?.runtimeHandoff = true
        }
    }

    /** A recovery's automatic selection, run as quick connect runs it; a run that cannot start ends the recovery. */
    internal suspend fun startAutomaticSelect(snapshot: GroupedServerSnapshot, resumingSession: Boolean) {
        debugLog("automatic selection trigger=$nextAutomaticSelectionTrigger resuming=$resumingSession lease=${automaticLeaseSelection != null}")
        // The trigger is used for one log line only.
        nextAutomaticSelectionTrigger = null
        val recovery = backgroundRecovery
        // A new intent, which replaces any connect in flight.
        val generation = ++connectionIntentGeneration
        connectJob?.cancel()
        // The attempt shows as pending from the start.
        beginConnectAttempt()
        // A recovery's run gets an expiry timer from the recovery's start time and this
        // generation.
        recovery?.let { launchOnMain { expireAutomaticRecovery(dependencies.monotonicMillis(), it.startedAt, generation) } }
        // A run that cannot start ends the attempt and the recovery.
        if (!startAutomaticSelection(snapshot, generation)) {
            finishConnectAttempt(generation)
            recovery?.markFailed?.invoke()
            return
        }
        // Once the run has started, the runtime owns the tunnel it brings up.
        recovery?.runtimeHandoff = true
    }

    internal suspend fun recoverConnection(
        execution: ConnectionRecoveryExecution,
        markFailed: () -> Unit,
        reason: Int,
    ): BackgroundRecoveryResult = withContext(Dispatchers.Main.immediate) {
        // Runs on the main thread like every session handler, and logs the result.
        ConnectionSessionCoordinatorRecoverConnection3(markFailed, reason, this@ConnectionSessionCoordinator, execution)(this)
            .also { debugLog("background recovery reason=$reason result=$it") }
    }

    /**
     * Stops the recovery of request [execution], whose job has ended: a start it left before the
     * runtime took the tunnel is stopped. True once nothing of it runs.
     */
    suspend fun stopBackgroundRecovery(execution: Long, userInitiated: Boolean): Boolean = withContext(Dispatchers.Main.immediate) {
        // A legacy admission of this request is dropped whether or not a recovery remains.
        if (legacyRecoveryAdmission?.recovery?.execution?.generation == execution) legacyRecoveryAdmission = null
        // No recovery of this request: nothing of it runs.
        val recovery = backgroundRecovery?.takeIf { it.execution.generation == execution } ?: return@withContext true
        // Before the handoff the start's tunnel is this recovery's, so it is stopped here.
        if (!recovery.runtimeHandoff) {
            // Registered so a user stop meanwhile can make it the user's.
            val stop = BackgroundStop(execution, userInitiated).also { backgroundStop = it }
            val userStopPersisted = Ref.BooleanRef()
            val stopped = runCatching { stopVpnForBackground(userInitiated, userStopPersisted, stop) }
                .onFailure { if (it is CancellationException) throw it }.isSuccess
            // Cleared only if no later stop replaced it.
            if (backgroundStop === stop) backgroundStop = null
            debugLog("background recovery stopped execution=$execution userStop=${userStopPersisted.element} ok=$stopped")
            // A failed stop keeps the recovery registered and returns false.
            if (!stopped) return@withContext false
        }
        // The recovery is dropped only if it is still the current one.
        if (backgroundRecovery === recovery) {
            backgroundRecovery = null
            // Without a handoff the attempt ends here; after one the runtime's tunnel keeps it.
            if (!recovery.runtimeHandoff) pendingConnectAction = false
            publishState()
        }
        true
    }

    /** Stops the VPN before the session is invalidated (logout, account deletion); throws when it cannot. */
    suspend fun stopForSessionInvalidation() {
        // The release waits up to 10 s for the disconnect; a timeout gives null, which
        // checkNotNull turns into an IllegalStateException with the timeout message.
        try {
            stopTunnelAndReport(DisconnectReason.SESSION_EXPIRED, userInitiated = true, release = {
                checkNotNull(withTimeoutOrNull(SESSION_STOP_TIMEOUT_MILLIS) { holdStopAndAwaitDisconnect() }) { "VPN session stop timed out." }
            })
        } catch (failure: Throwable) {
            // A stop that failed or timed out: the service is told to stop once more, outside the
            // runtime's stop sequence.
            runCatching { dependencies.requestEmergencyVpnStop() }.exceptionOrNull()?.let(failure::addSuppressed)
            // The original failure is rethrown, with any emergency-stop failure attached as
            // suppressed.
            throw failure
        }
    }

    fun completeSessionInvalidation() {
        // Bumped so work of the old session drops its results.
        connectionIntentGeneration += 1
        setActiveBackendConnection(null)
        lastConnectedServer = null
        hasValidatedConnectedSession = false
        pendingConnectAction = false
        mutableSessionStopFailedNotice.value = false
        // Home starts over from a fresh state, which publishState then fills with the current
        // session fields.
        mutableUiState.value = HomeUiState()
        publishState()
    }

    suspend fun failSessionInvalidation() {
        // Raises the notice; the stop failure itself was already thrown by
        // stopForSessionInvalidation.
        mutableSessionStopFailedNotice.value = true
    }

    internal companion object {
        /**
         * Labels that count as an online device network in deviceNetworkUsable.
         */
        val ONLINE_NETWORK_TYPES = setOf("WiFi", "Cellular", "Ethernet", "VPN", "Unknown")
        /**
         * Longest wait for the VPN stop during session invalidation.
         */
        const val SESSION_STOP_TIMEOUT_MILLIS = 10_000L
    }
}

/** The coordinator's stop in the post-connect failover's form: [routeState] names the cause. */
internal suspend fun ConnectionSessionCoordinator.stopTunnelForAutomaticTransition(
    disconnectReason: DisconnectReason,
    routeState: String,
): Boolean = stopTunnelForAutomaticTransition(recoveryReason = disconnectReason, causeCode = routeState)

/** The coordinator's probe in the stall recovery's form: [reason] triggers it, [attempts] counts it. */
internal suspend fun ConnectionSessionCoordinator.runDiagnosedProbe(
    nodeId: String,
    reason: String,
    attempts: Int,
): ProbeOutcome = runDiagnosedProbe(nodeId, trigger = reason, attemptInWindow = attempts)
