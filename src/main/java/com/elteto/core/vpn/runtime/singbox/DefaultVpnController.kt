/*
 * Drives a sing-box VPN tunnel from the app process. Connect and resume persist a session, build
 * the config JSON, start the foreground EltetoVpnService by intent and attach a
 * LibboxCommandClientBridge to it. Live state, session, traffic and debug config are held in the
 * process-wide VpnRuntimeCoordinator. Start, resume, stop, reload, restore and reconnect work runs
 * inside a VpnConnectionMutationGate, so these changes do not interleave. Automatic reconnect is
 * driven by the state, network and preference flows collected in init, and is bounded by a
 * VpnReconnectBudget with per-attempt backoff and one overall deadline per recovery run.
 */
package com.elteto.core.vpn.runtime.singbox

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionOwnership
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnDisconnectClassification
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.isFreeShared
import com.elteto.core.storage.AppLanguageMirror
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.DiagnosticJsonLog
import com.elteto.core.storage.DiagnosticLogCategory
import com.elteto.core.storage.DiagnosticLogLevel
import com.elteto.core.storage.TrafficSyncStateStore
import com.elteto.core.storage.EltetoFileLogger
import com.elteto.core.storage.EltetoLogProcess
import com.elteto.core.storage.VpnSessionStore
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import com.elteto.core.vpn.api.VpnController
import com.elteto.core.vpn.api.VpnReloadResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlin.jvm.internal.Ref

/**
 * Controller behind VpnController; its mutable reconnect fields are shared between the init
 * collectors, the reconnect and deadline coroutines and the public entry points.
 */
class DefaultVpnController(
    context: Context,
    internal val appPreferencesStore: AppPreferencesStore,
    internal val sessionStore: VpnSessionStore,
    private val trafficSyncStore: TrafficSyncStateStore,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : VpnController {
    companion object {
        private const val TAG = "EltetoVpnController"
        private const val RELOAD_TIMEOUT_MS = 5_000L
        /**
         * Matched by isTransientCommandChannelFailure as case-insensitive substrings, so a reason
         * such as "read: eof" counts as transient.
         */
        private val TRANSIENT_COMMAND_CHANNEL_MARKERS = listOf("EOF", "Unavailable")
        /**
         * Persisted lastKnownState values that reconcilePersistedTunnelState rewrites to
         * "disconnected" when no system VPN is active during a sync.
         */
        private val TRANSIENT_PERSISTED_STATES =
            setOf("building_tunnel", "connecting", "reconnecting", "disconnecting", "connected")
    }

    internal val appContext = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * SupervisorJob keeps a failing collector or reconnect coroutine from cancelling its sibling
     * children in this scope.
     */
    internal val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * Nullable because getSystemService may return null; isTunnelGone then falls back to the
     * system VPN check alone.
     */
    private val activityManager: ActivityManager? =
        appContext.getSystemService(ActivityManager::class.java)
    private val tunnelTrafficShadowSync = TunnelTrafficShadowSync(trafficSyncStore)
    /**
     * The bridge gets liveness and user-stop checks as callbacks, so it can query them itself
     * without calling back into the controller's mutation paths.
     */
    internal val commandClientBridge = LibboxCommandClientBridge(
        scope = scope,
        clientFactory = ::nativeCommandClient,
        proxyMeterFactory = NativeCommandClientFactory,
        tunnelGone = ::isTunnelGone,
        externalUserStopRequested = { UserDisconnectMarker.read(appContext) },
    )
    internal val networkMonitor = AndroidNetworkMonitor(appContext)
    internal val reconnectBudget = VpnReconnectBudget()
    /**
     * Pending backoff-then-restart coroutine; its isActive flag is one input to
     * VpnReconnectPolicy.shouldScheduleReconnect.
     */
    internal var reconnectJob: Job? = null
    /**
     * Launched only by the first claim of a recovery run and cancelled on a new start, on stop and
     * when auto-reconnect is switched off.
     */
    internal var reconnectDeadlineJob: Job? = null
    /**
     * Cancelled whenever a new start, a stop or a same-tunnel recovery on the live node makes an
     * ongoing validation meaningless.
     */
    internal var stableValidationJob: Job? = null
    /**
     * Mirrors the preference; stays true until the preference flow emits its first value.
     */
    internal var autoReconnectEnabled = true
    internal val runtimeMutationGate = VpnConnectionMutationGate()
    /**
     * When true, reconcilePersistedTunnelState reports recoveryBlockedState instead of restoring;
     * a new start or a stop clears it.
     */
    internal var recoveryLimitBlocked = false

    /**
     * All four flows are delegated to VpnRuntimeCoordinator, so every controller instance observes
     * the same values.
     */
    override val state: StateFlow<VpnConnectionState> = VpnRuntimeCoordinator.state
    override val session: StateFlow<PersistedVpnSession?> = VpnRuntimeCoordinator.session
    override val traffic: StateFlow<VpnTrafficSnapshot> = VpnRuntimeCoordinator.traffic
    override val lastDebugConfig: StateFlow<String?> = VpnRuntimeCoordinator.lastDebugConfig

    init {
        // Runs before any collector is launched, so the libbox runtime is set up before the
        // restore and state handling below use it.
        LibboxRuntimeInitializer.ensureInitialized(appContext, false)

        // Restores any persisted session once on creation; it goes through the gate like syncState
        // does.
        scope.launch {
            runtimeMutationGate.mutate(RestoreSessionAction(this@DefaultVpnController))
        }
        scope.launch {
            // Every state emission is routed to handleStateChanged, which applies it under the
            // gate's observe path.
            VpnRuntimeCoordinator.state.collect { state ->
                handleStateChanged(state)
            }
        }
        scope.launch {
            val appLanguageMirror = AppLanguageMirror(appContext)
            // Only non-null languages are written to the mirror; a null emission leaves the
            // mirrored value unchanged.
            appPreferencesStore.appLanguage
                .collect { language -> language?.let(appLanguageMirror::write) }
        }
        scope.launch {
            // collectLatest drops work for a superseded value. Disabling cancels the pending
            // reconnect and the deadline and resets the budget, so re-enabling begins a fresh
            // recovery run.
            appPreferencesStore.autoReconnectEnabled.collectLatest { enabled ->
                autoReconnectEnabled = enabled
                if (enabled) {
                    scheduleReconnectIfNeeded()
                } else {
                    cancelPendingReconnect()
                    reconnectDeadlineJob?.cancel()
                    reconnectBudget.reset()
                }
            }
        }
        scope.launch {
            VpnTrafficObserver(onFailure = { error ->
                debugLog("traffic observation failed: ${error.message}")
            })
                .collect(
                    traffic = VpnRuntimeCoordinator.traffic,
                    update = { snapshot -> handleTrafficSnapshot(snapshot) },
                )
        }
        scope.launch {
            // Going offline cancels only the pending reconnect; the budget is kept, so coming back
            // online continues the same recovery run and its deadline.
            networkMonitor.online.collect { online ->
                if (online) {
                    scheduleReconnectIfNeeded()
                } else {
                    cancelPendingReconnect()
                }
            }
        }
    }

    internal val reconnectAttempt
        get() = reconnectBudget.attempt

    internal val reconnectStartedAtMillis
        get() = reconnectBudget.startedAtMillis

    internal suspend fun handleTrafficSnapshot(snapshot: VpnTrafficSnapshot) {
        // Each snapshot is attributed to whatever session is current at the moment it arrives,
        // which may be null.
        tunnelTrafficShadowSync.recordTraffic(
            session = VpnRuntimeCoordinator.session.value,
            snapshot = snapshot,
        )
    }

    override fun systemRevokedAtMillis(): Long? = SystemRevokeMarker.read(appContext)

    override fun systemKillSwitchEnabled(): Boolean =
        SystemVpnPolicyState.lockdownEnabled(appContext)

    /**
     * Clears all three inputs of automaticRestartBlocked and asks for the recovery block under
     * filesDir to be released, so a later start is no longer refused.
     */
    override fun clearSystemRevoke() {
        SystemRevokeMarker.clear(appContext)
        UserDisconnectMarker.clear(appContext)
        VpnSystemRestartBudget.clear(appContext)
        RecoveryBlockRelease.request(appContext.filesDir)
    }

    /**
     * True if any of these holds: a system revoke time is recorded, the user disconnect marker is
     * set, or the system restart budget is exhausted.
     */
    internal fun automaticRestartBlocked(): Boolean = SystemRevokeMarker.read(appContext) != null ||
            UserDisconnectMarker.read(appContext) ||
            VpnSystemRestartBudget.exhausted(appContext)

    /**
     * VpnService.prepare returns null once the user has granted VPN consent to this app.
     */
    override fun hasVpnPermission(): Boolean = VpnService.prepare(appContext) == null

    /**
     * Returns null when consent is already granted; otherwise it logs how the consent intent
     * resolves before handing it back.
     */
    override fun createPermissionIntent(): Intent? {
        val intent = VpnService.prepare(appContext) ?: return null
        val resolved = intent.resolveActivity(appContext.packageManager)
        val extras = intent.extras?.keySet()?.joinToString()
        debugLog(
            "createPermissionIntent action=${intent.action} component=${intent.component} resolved=$resolved extras=$extras",
        )
        return intent
    }

    override suspend fun connect(server: GroupedServer, config: VpnNodeConfig, connectionId: String?) {
        startConnection(server, config, connectionId, null)
    }

    override suspend fun connectBoostLease(
        server: GroupedServer,
        config: VpnNodeConfig,
        connectionGeneration: Long,
    ) {
        startConnection(server, config, null, connectionGeneration)
    }

    override suspend fun connectAutomatic(
        server: GroupedServer,
        config: VpnNodeConfig,
        pool: String,
    ) {
        // Only these two pool names are accepted, and any other throws IllegalArgumentException;
        // the boost pool uses connectAutomaticBoostLease.
        require(pool == "independent" || pool == "free_shared")
        startConnection(
            server,
            config,
            null,
            null,
            VpnConnectionOwnership.AUTOMATIC_APPLICATION,
            pool,
        )
    }

    /**
     * Same as connectAutomatic, but tags the session with the "boost" pool and the lease's
     * connection generation.
     */
    override suspend fun connectAutomaticBoostLease(
        server: GroupedServer,
        config: VpnNodeConfig,
        connectionGeneration: Long,
    ) = startConnection(
        server = server,
        config = config,
        connectionId = null,
        boostConnectionGeneration = connectionGeneration,
        connectionOwnership = VpnConnectionOwnership.AUTOMATIC_APPLICATION,
        automaticPool = "boost",
    )

    override suspend fun requestBoostFallback(nodeId: String, connectionGeneration: Long) {
        // Any exception from startService is only logged, so callers never see a failed fallback
        // request.
        runCatching {
            appContext.startService(
                EltetoVpnService.boostFallbackIntent(appContext, nodeId, connectionGeneration),
            )
        }.onFailure { error ->
            debugLog("requestBoostFallback failed: ${error.message}")
        }
    }

    override fun setSameTunnelRecovering(nodeId: String, recovering: Boolean) {
        // Only the start of a recovery on the current node interrupts stable validation; ending a
        // recovery, or a recovery on another node, is just forwarded to the service.
        if (recovering && VpnRuntimeCoordinator.session.value?.nodeId == nodeId) {
            stableValidationJob?.cancel()
            stableValidationJob = null
            reconnectBudget.interruptValidation()
        }
        runCatching {
            appContext.startService(
                EltetoVpnService.sameTunnelRecoveryIntent(appContext, nodeId, recovering),
            )
        }.onFailure { error ->
            debugLog("setSameTunnelRecovering failed: ${error.message}")
        }
    }

    /**
     * The gate checks the session against expected and runs the permission lambda, which is false
     * while automatic restart is blocked or consent is missing.
     */
    override suspend fun resumePersistedSession(expected: PersistedVpnSession): Boolean =
        runtimeMutationGate.resume(
            expected = expected,
            hasPermission = { !automaticRestartBlocked() && hasVpnPermission() },
        ) { current ->
            cancelPendingReconnect()
            // The steps keep the same order as in startConnection: persist, build the config,
            // publish BuildingTunnel, arm the bridge for the port, start the service, then connect
            // the bridge.
            sessionStore.save(current)
            val debugConfig = SingboxConfigBuilder.build(current.config)
            VpnRuntimeCoordinator.updateDebugConfig(debugConfig)
            VpnRuntimeCoordinator.updateState(VpnConnectionState.BuildingTunnel(current.nodeId))
            commandClientBridge.beginSession(current.config.port)
            ContextCompat.startForegroundService(
                appContext,
                EltetoVpnService.connectIntent(
                    context = appContext,
                    serverName = current.serverName,
                    nodeId = current.nodeId,
                    configJson = debugConfig,
                ),
            )
            commandClientBridge.ensureConnected()
        }

    /**
     * Shared start path; callers that omit ownership get a MANUAL_RUNTIME session with no
     * automatic pool.
     */
    private suspend fun startConnection(
        server: GroupedServer,
        config: VpnNodeConfig,
        connectionId: String?,
        boostConnectionGeneration: Long?,
        connectionOwnership: VpnConnectionOwnership = VpnConnectionOwnership.MANUAL_RUNTIME,
        automaticPool: String? = null,
    ) {
        // A blocked restart returns without changing state, unlike a missing permission below.
        if (automaticRestartBlocked()) return
        if (!hasVpnPermission()) {
            // A missing VPN consent is reported as a configuration failure, so the UI can ask for
            // permission.
            VpnRuntimeCoordinator.updateState(
                VpnConnectionState.Failed(
                    "VPN permission required.",
                    VpnDisconnectClassification.CONFIGURATION_FAILURE,
                ),
            )
            return
        }
        // The job is cancelled directly instead of through cancelPendingReconnect, so a
        // Reconnecting state is not first flipped to Disconnected; the new BuildingTunnel replaces
        // it.
        reconnectJob?.cancel()
        // The free-shared flag decides whether this session may auto-reconnect and be restored
        // after process death.
        val persistencePolicy = VpnSessionPersistencePolicy.forServer(server.isFreeShared)
        // connectionId is trimmed and a blank value becomes null, e.g. " ab " gives "ab" and "  "
        // gives null; freeShared is also true for the "free_shared" automatic pool.
        val persistedSession = PersistedVpnSession(
            serverId = server.id,
            serverName = server.name,
            serverNameI18n = server.nameI18n,
            nodeId = config.nodeId,
            config = config,
            connectionId = connectionId?.trim()?.takeIf { it.isNotEmpty() },
            lastKnownState = "building_tunnel",
            lastDisconnectClassification = VpnDisconnectClassification.UNKNOWN,
            autoReconnectAllowed = persistencePolicy.autoReconnectAllowed,
            restoreAfterProcessDeath = persistencePolicy.restoreAfterProcessDeath,
            boostConnectionGeneration = boostConnectionGeneration,
            connectionOwnership = connectionOwnership,
            automaticPool = automaticPool,
            freeShared = server.isFreeShared || automaticPool == "free_shared",
        )
        // Inside the gate, the budget, the block flag and the validation and deadline jobs are
        // reset before persisting, so a new connection never inherits an old recovery run.
        runtimeMutationGate.start(persistedSession) {
            reconnectBudget.reset()
            recoveryLimitBlocked = false
            stableValidationJob?.cancel()
            reconnectDeadlineJob?.cancel()
            sessionStore.save(persistedSession)
            val debugConfig = SingboxConfigBuilder.build(config)
            VpnRuntimeCoordinator.updateDebugConfig(debugConfig)
            VpnRuntimeCoordinator.updateState(VpnConnectionState.BuildingTunnel(config.nodeId))
            // The bridge is armed with the config's port before the service starts, and
            // ensureConnected runs only after the start intent has been sent.
            commandClientBridge.beginSession(config.port)
            ContextCompat.startForegroundService(
                appContext,
                EltetoVpnService.connectIntent(
                    context = appContext,
                    serverName = server.name,
                    nodeId = config.nodeId,
                    configJson = debugConfig,
                    boostConnectionGeneration = boostConnectionGeneration,
                    boostConnectionBinding = config.boostConnectionBinding,
                ),
            )
            commandClientBridge.ensureConnected()
        }
    }

    /**
     * Sends the compiled node config to the running service for a routing reload
     * and waits up to [RELOAD_TIMEOUT_MS] for its result.
     */
    override suspend fun reloadRouting(config: VpnNodeConfig): VpnReloadResult {
        // Without a live session, or when the session has moved to another node, the reload is
        // refused before any config is built.
        val currentSession = VpnRuntimeCoordinator.session.value
            ?: return VpnReloadResult.Failed("tunnel_not_running")
        if (currentSession.nodeId != config.nodeId) {
            return VpnReloadResult.Failed("node_changed")
        }

        // Any throwable from the builder is reported as "config_invalid" rather than propagated.
        val configJson = try {
            SingboxConfigBuilder.build(config)
        } catch (e: Throwable) {
            return VpnReloadResult.Failed("config_invalid")
        }

        val deferred = CompletableDeferred<VpnReloadResult>()
        // The receiver posts on the main looper and completes the deferred with the service's
        // reply.
        val resultReceiver = ReloadRoutingReceiver(deferred, Handler(Looper.getMainLooper()))
        val started = runCatching {
            appContext.startService(
                EltetoVpnService.reloadRoutingIntent(appContext, config.nodeId, configJson, resultReceiver),
            )
        }

        // If the intent cannot be delivered, the result is reported the same way as having no
        // tunnel.
        if (started.isFailure) {
            return VpnReloadResult.Failed("tunnel_not_running")
        }

        // If the service does not answer within 5000 ms, the result becomes Failed("timeout"); the
        // service may still apply the reload.
        val reloadResult = withTimeoutOrNull(RELOAD_TIMEOUT_MS) {
            deferred.await()
        } ?: VpnReloadResult.Failed("timeout")
        if (reloadResult !is VpnReloadResult.Ok) return reloadResult
        // Holds Ok unless the gated re-check below replaces it with a failure.
        var mutationResult: VpnReloadResult = reloadResult
        // The session is checked again under the gate, because it can end or change node while the
        // reply is awaited; only then are the debug config, live session and stored session
        // updated.
        runtimeMutationGate.mutate {
            val routingReloadSession = VpnRuntimeCoordinator.session.value
            if (routingReloadSession == null) {
                mutationResult = VpnReloadResult.Failed("tunnel_not_running")
                return@mutate
            }
            if (routingReloadSession.nodeId != config.nodeId) {
                mutationResult = VpnReloadResult.Failed("node_changed")
                return@mutate
            }
            VpnRuntimeCoordinator.updateDebugConfig(configJson)
            val updatedSession = routingReloadSession.copy(config = config)
            VpnRuntimeCoordinator.updateSession(updatedSession)
            sessionStore.save(updatedSession)
        }
        return mutationResult
    }

    override suspend fun disconnect(userInitiated: Boolean) {
        // The gate serialises the stop with starts and resumes; the actual teardown is
        // stopRuntime.
        runtimeMutationGate.stop(userInitiated) { stopRuntime(userInitiated) }
    }

    fun requestEmergencyStop(userInitiated: Boolean = true) {
        val current = ConnectionRecoveryExecutionContext.current
        // A stale recovery execution must not leave a user disconnect marker behind.
        if (userInitiated && (current == null || runCatching { current.requireCurrent() }.isSuccess)) {
            UserDisconnectMarker.write(appContext)
        }
        // The disconnect intent is sent even when the marker write above is skipped.
        appContext.startService(EltetoVpnService.disconnectIntent(appContext, userInitiated))
    }

    /**
     * Used to finish a stop tied to a pending traffic report; the teardown is treated as
     * user-initiated.
     */
    override suspend fun confirmStoppedSession(expected: PendingTrafficDisconnectReport): Boolean =
        runtimeMutationGate.confirmStopped(expected) { stopRuntime(userInitiated = true) }

    /**
     * Clears the block and cancels reconnect, validation and deadline work first, so no automatic
     * restart races the stop. It then persists the stop and detaches the bridge, and finally waits
     * for the system tunnel to go down.
     */
    internal suspend fun stopRuntime(userInitiated: Boolean) {
        recoveryLimitBlocked = false
        debugLog("disconnect requested userInitiated=$userInitiated state=${VpnRuntimeCoordinator.state.value}")
        cancelPendingReconnect()
        stableValidationJob?.cancel()
        reconnectBudget.interruptValidation()
        reconnectDeadlineJob?.cancel()
        // The local emergency stop, the "disconnecting" session write and the bridge disconnect
        // run through VpnStopPreparation; failures there are only logged and do not abort the
        // shutdown.
        VpnStopPreparation.run(
            requestLocalStop = { requestEmergencyStop(userInitiated) },
            persistStop = {
                VpnRuntimeCoordinator.session.value?.let { current ->
                    sessionStore.save(
                        current.copy(
                            userInitiatedDisconnect = userInitiated,
                            lastKnownState = "disconnecting",
                        ),
                    )
                }
            },
            disconnectCommandBridge = {
                withContext(dispatchers.io) {
                    commandClientBridge.disconnect()
                }
            },
            onFailure = { error ->
                debugLog("disconnect preparation failed: ${error.message}")
            },
        )
        // Built once; requestStop adds the completion receiver to this same intent before sending
        // it.
        val disconnectIntent = EltetoVpnService.disconnectIntent(appContext, userInitiated)
        // Stays null until requestStop runs, so the awaiter waits only on the receiver attached
        // to the intent actually sent.
        val nativeStop = Ref.ObjectRef<CompletableDeferred<Boolean>?>()
        // The awaiter polls isSystemVpnActive and the native completion; onStopped lets the
        // coordinator record the confirmed stop.
        VpnSystemTunnelShutdownAwaiter(
            isSystemVpnActive = ::isSystemVpnActive,
            awaitRuntimeStopped = DefaultVpnControllerStopRuntime7(nativeStop),
        ).stopAndAwaitInactive(
            requestStop = {
                val stopCompletion = CompletableDeferred<Boolean>()
                nativeStop.element = stopCompletion
                disconnectIntent.putExtra(
                    "stop_completion",
                    DefaultVpnControllerStopRuntime8Completion(stopCompletion, Handler(Looper.getMainLooper())),
                )
                try {
                    appContext.startService(disconnectIntent)
                } catch (error: Throwable) {
                    debugLog("service disconnect intent failed: ${error.message}")
                    // Rethrown after logging so the awaiter sees that the stop request itself
                    // failed.
                    throw error
                }
            },
            onStopped = { VpnRuntimeCoordinator.completeStop() },
        )
    }

    override suspend fun recordBackendConnection(connectionId: String?, requestId: String?) {
        // Both backend-id updates are applied under the gate, so they cannot interleave with a
        // start or a stop.
        runtimeMutationGate.mutate { recordBackendConnectionJob(connectionId, requestId) }
    }

    override suspend fun recordBackendConnectionId(connectionId: String?) {
        runtimeMutationGate.mutate { recordBackendConnectionIdJob(connectionId) }
    }

    /**
     * Delegates to the bridge.
     */
    override fun consumeTransportFailure() = commandClientBridge.consumeTransportFailure()

    override suspend fun setTrafficExhaustionDisconnect(value: Boolean) {
        runtimeMutationGate.mutate { setTrafficExhaustionDisconnectJob(value) }
    }

    override suspend fun setPendingCompensation(value: Boolean) {
        runtimeMutationGate.mutate { setPendingCompensationJob(value) }
    }

    override suspend fun syncState() {
        runtimeMutationGate.mutate(RestoreSessionAction(this))
    }

    internal suspend fun handleStateChanged(state: VpnConnectionState) {
        runtimeMutationGate.observe { applyStateChange(state) }
    }

    internal fun scheduleReconnectIfNeeded() {
        // No reconnect is planned while a stop is in progress or confirmed, while restart is
        // blocked, or when there is no session.
        if (VpnRuntimeCoordinator.isStopping) return
        if (VpnRuntimeCoordinator.hasConfirmedStop) return
        if (automaticRestartBlocked()) return
        val persistedSession = VpnRuntimeCoordinator.session.value ?: return
        // Time since the current run began, or 0 when none has started; e.g. a start at 10000 ms
        // and now 40000 ms gives 30000.
        val elapsed = reconnectStartedAtMillis?.let { SystemClock.elapsedRealtime() - it } ?: 0L
        if (!VpnReconnectPolicy.hasBudget(reconnectAttempt, elapsed)) {
            // This function is not suspending, so finishing the spent budget is launched into the
            // scope.
            scope.launch { finishReconnectBudget(VpnRuntimeCoordinator.sessionGeneration, false) }
            return
        }
        // Policy combines the session's permissions, the preference, connectivity, whether a
        // reconnect is already pending and the attempt count.
        val shouldSchedule = VpnReconnectPolicy.shouldScheduleReconnect(
            persistedSession,
            autoReconnectEnabled,
            networkMonitor.online.value,
            reconnectJob?.isActive == true,
            reconnectAttempt,
        )
        if (!shouldSchedule) return
        // Captured before claim() because claim() starts the run. This stays true only for the
        // first claim of a recovery run, so only that claim launches the deadline job, and later
        // attempts in the same run share one deadline. Both are done under the budget's lock, so
        // two concurrent callers cannot both start the run.
        var startedNewBudget = false
        synchronized(reconnectBudget) {
            startedNewBudget = reconnectStartedAtMillis == null
            // A refused claim ends the whole function; the return leaves the synchronized block
            // and schedules nothing.
            if (!reconnectBudget.claim(SystemClock.elapsedRealtime())) return
        }
        if (startedNewBudget) {
            // Overall deadline for one automatic recovery run.
            reconnectDeadlineJob =
                scope.launch {
                    // After the maximum run duration, the budget is finished as failed unless the
                    // tunnel is Connected by then.
                    delay(VpnReconnectPolicy.MAX_RECONNECT_DURATION_MILLIS)
                    reconnectDeadlineJob = null
                    val current = VpnRuntimeCoordinator.state.value
                    if (current !is VpnConnectionState.Connected) {
                        finishReconnectBudget(VpnRuntimeCoordinator.sessionGeneration, false)
                    }
                }
        }
        reconnectJob =
            scope.launch {
                // Backoff is read after the claim, so it uses the attempt number that this claim
                // produced.
                val delayMillis = VpnReconnectPolicy.backoffMillisForAttempt(reconnectAttempt)
                VpnRuntimeCoordinator.updateState(
                    VpnConnectionState.Reconnecting(
                        nodeId = persistedSession.nodeId,
                        attempt = reconnectAttempt,
                    ),
                )
                delay(delayMillis)
                // Checked again under the gate after the delay; if the session changed node or
                // restart became blocked, the attempt is dropped silently.
                runtimeMutationGate.mutate {
                    val latest = VpnRuntimeCoordinator.session.value
                    if (latest?.nodeId != persistedSession.nodeId || automaticRestartBlocked()) {
                        return@mutate
                    }
                    commandClientBridge.beginSession(latest.config.port)
                    ContextCompat.startForegroundService(
                        appContext,
                        EltetoVpnService.connectIntent(
                            context = appContext,
                            serverName = latest.serverName,
                            nodeId = latest.nodeId,
                            configJson = SingboxConfigBuilder.build(latest.config),
                            boostConnectionGeneration = latest.boostConnectionGeneration,
                            boostConnectionBinding = latest.config.boostConnectionBinding.takeIf {
                                latest.boostConnectionGeneration != null
                            },
                        ),
                    )
                }
            }
    }

    fun confirmRecoveryValidated(nodeId: String) {
        // Read on the calling thread before launching, so a session change between this call and
        // the coroutine running is caught by the action's generation check.
        val expectedGeneration = VpnRuntimeCoordinator.sessionGeneration
        scope.launch {
            // The action compares the generation captured above with the current one before
            // confirming.
            runtimeMutationGate.observe(RecoveryConfirmationAction(nodeId, expectedGeneration, this@DefaultVpnController))
        }
    }

    /**
     * Ends the current run immediately; unlike the deadline path, this passes true.
     */
    suspend fun exhaustAutomaticRecovery() {
        finishReconnectBudget(VpnRuntimeCoordinator.sessionGeneration, true)
    }

    /**
     * Classified as transient, though automatic recovery has stopped and the network stays
     * blocked.
     */
    internal fun recoveryBlockedState() = VpnConnectionState.Failed(
        "Automatic recovery limit reached; network blocked by Kill Switch.",
        VpnDisconnectClassification.TRANSIENT_FAILURE,
    )

    /**
     * Disconnected is published only if a reconnect was actually pending and the state still shows
     * Reconnecting; e.g. going offline during backoff shows Disconnected.
     */
    internal fun cancelPendingReconnect() {
        val hadActiveReconnect = reconnectJob?.isActive == true
        reconnectJob?.cancel()
        reconnectJob = null
        if (hadActiveReconnect && VpnRuntimeCoordinator.state.value is VpnConnectionState.Reconnecting) {
            VpnRuntimeCoordinator.updateState(VpnConnectionState.Disconnected)
        }
    }

    /**
     * Applies to a known session only. A blocked recovery is reported first; a user disconnect or
     * a blocked restart leaves the state as it is. Otherwise a live system VPN is adopted, and a
     * stale transient state is reset to disconnected.
     */
    internal suspend fun reconcilePersistedTunnelState() {
        val persistedSession = VpnRuntimeCoordinator.session.value ?: return
        if (recoveryLimitBlocked) {
            VpnRuntimeCoordinator.updateState(recoveryBlockedState())
            return
        }
        if (persistedSession.userInitiatedDisconnect || automaticRestartBlocked()) return

        if (isSystemVpnActive()) {
            debugLog("Detected active system VPN during state sync; restoring connected state for ${persistedSession.nodeId}.")
            commandClientBridge.ensureConnected()
            // Adoption is stamped with wall-clock time, while reconnect timing uses
            // elapsedRealtime.
            val adopted = SystemTunnelAdoption.adoptedSession(persistedSession, System.currentTimeMillis())
            VpnRuntimeCoordinator.updateSession(adopted)
            VpnRuntimeCoordinator.updateConnected()
            sessionStore.save(adopted)
            return
        }

        // Without an active system VPN, a persisted in-progress or connected state cannot be true,
        // so it is cleared together with the last failure reason.
        if (persistedSession.lastKnownState in TRANSIENT_PERSISTED_STATES) {
            debugLog("Normalizing stale persisted VPN state=${persistedSession.lastKnownState} to disconnected for ${persistedSession.nodeId}.")
            val normalizedSession = persistedSession.copy(
                lastKnownState = "disconnected",
                lastFailureReason = null,
            )
            VpnRuntimeCoordinator.updateSession(normalizedSession)
            sessionStore.save(normalizedSession)
            VpnRuntimeCoordinator.updateState(VpnConnectionState.Disconnected)
        }
    }

    /**
     * True if any visible network has the VPN transport; the owner of that VPN is not checked.
     */
    internal fun isSystemVpnActive(): Boolean =
        connectivityManager.allNetworks.any { network ->
            connectivityManager.getNetworkCapabilities(network)?.hasTransport(
                NetworkCapabilities.TRANSPORT_VPN,
            ) == true
        }

    /**
     * For package "a.b" the name checked is "a.b:vpn". A missing process means the tunnel is gone;
     * an unavailable process list, or a running process, falls back to the system VPN check.
     */
    internal fun isTunnelGone(): Boolean {
        val vpnProcessName = appContext.packageName + ":vpn"
        val processes = runCatching { activityManager?.runningAppProcesses }.getOrNull()
        if (processes != null && processes.none { it.processName == vpnProcessName }) return true
        return !isSystemVpnActive()
    }

    /**
     * Null or blank reasons are never transient.
     */
    internal fun isTransientCommandChannelFailure(reason: String?): Boolean {
        return !reason.isNullOrBlank() && TRANSIENT_COMMAND_CHANNEL_MARKERS.any { marker ->
            reason.contains(marker, ignoreCase = true)
        }
    }

    /**
     * Failed of any classification, or plain Disconnected, counts as terminal yet recoverable.
     */
    internal fun isRecoverableTerminalState(state: VpnConnectionState): Boolean {
        return state is VpnConnectionState.Failed || state == VpnConnectionState.Disconnected
    }

    /**
     * Each message goes to the VPN-process file log and to the app-process JSON diagnostics under
     * the TUNNEL category.
     */
    internal fun debugLog(message: String) {
        EltetoFileLogger.append(appContext, EltetoLogProcess.VPN, "DefaultVpnController $message")
        DiagnosticJsonLog.of(appContext, EltetoLogProcess.APP).record(
            level = DiagnosticLogLevel.DEBUG,
            category = DiagnosticLogCategory.TUNNEL,
            event = "tunnel_debug",
            fields = mapOf(
                "source" to "DefaultVpnController",
                "msg" to message,
            ),
        )
    }
}
