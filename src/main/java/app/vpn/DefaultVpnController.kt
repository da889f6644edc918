/*
 * Runs the app's VPN tunnel lifecycle on top of the shared VpnStateHolder flows and the persisted
 * SessionStore. A connect builds a fresh SessionState and saves it. A disconnect sends stop
 * intents and waits until no system VPN network remains. Collectors started in init re-run the
 * recovery check whenever network availability, the session or the VPN state changes; recovery
 * sends a same-tunnel recovery intent to the service. RecoveryBudget throttles recovery, and when
 * it runs out the kill-switch flag makes syncPersistedState publish a failure. Stop-marker files
 * in filesDir block automatic starts and recovery until an explicit connect clears them.
 */
package app.vpn

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.SystemClock
import app.control.ServiceControlRegistry
import app.control.VpnController
import net.alletec.AppDispatchers
import app.data.AppPreferencesStore
import app.data.EventLog
import app.data.FileLog
import app.storage.LogCategory
import app.data.LogChannel
import app.storage.LogLevel
import app.storage.SessionStore
import app.data.TrafficSyncStore
import app.guard.VpnGuard
import app.model.Connected
import app.model.ConnectingState
import app.model.DisconnectedState
import app.model.FailedState
import app.model.FailureKind
import app.model.NodeAccess
import app.model.ProvisioningMode
import app.model.SessionState
import app.model.TunnelProfile
import app.model.TunnelProtocol
import app.model.isShared
import app.network.NetworkMonitor
import app.policy.RecoveryPolicy
import app.recovery.RecoveryBudget
import app.service.ServiceIntents
import app.traffic.TrafficSyncer
import app.util.StateMutator
import app.util.StopConfirmation
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class DefaultVpnController(
    context: Context,
    private val appPreferences: AppPreferencesStore,
    private val sessionStore: SessionStore,
    trafficSyncStore: TrafficSyncStore,
    private val dispatchers: AppDispatchers,
) : VpnController {
    private val appContext: Context = context.applicationContext
    private val connectivityManager: ConnectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * SupervisorJob keeps one failing collector or job from cancelling the other coroutines
     * launched in this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)
    private val activityManager: ActivityManager? = appContext.getSystemService(ActivityManager::class.java)
    /**
     * The watchdog gets the stop-marker check and the system-VPN probe as callbacks, so it judges
     * the tunnel the same way this controller does.
     */
    private val tunnelWatchdog: VpnSessionManager =
        VpnSessionManager(scope, null, this::isTunnelGone, { isSystemVpnActive() })
    private val trafficSyncer: TrafficSyncer = TrafficSyncer(trafficSyncStore)
    private val networkMonitor: NetworkMonitor = NetworkMonitor(appContext)
    private val recoveryBudget: RecoveryBudget = RecoveryBudget()

    /**
     * Changed only through setRecoveryAllowed and passed to RecoveryPolicy on every recovery
     * check.
     */
    private var canRecover: Boolean = true
    private val stateMutator: StateMutator = StateMutator()

    override val vpnStateFlow = VpnStateHolder.vpnState
    override val tunnelStateFlow = VpnStateHolder.session
    override val lifecycleFlow = VpnStateHolder.lifecycle

    private var tunnelJob: Job? = null
    private var recoveryJob: Job? = null
    private var retryJob: Job? = null
    /**
     * Set when the recovery budget runs out or through setKillSwitchBlocked, and cleared at the
     * start of every disconnect; while true, syncPersistedState publishes only the kill-switch
     * FailedState.
     */
    private var killSwitchBlocked: Boolean = false

    /**
     * The three collectors can call maybeStartRecovery concurrently on the io dispatcher, which is
     * why the budget updates there run under a lock.
     */
    init {
        VpnRuntime.registry.bind(appContext)
        scope.launch { syncPersistedState() }
        scope.launch { networkMonitor.isAvailable.collect { maybeStartRecovery() } }
        scope.launch { VpnStateHolder.session.collect { maybeStartRecovery() } }
        scope.launch { VpnStateHolder.vpnState.collect { maybeStartRecovery() } }
        scope.launch { trafficSyncer.run() }
        scope.launch { tunnelWatchdog.run() }
    }

    /**
     * The checks run in priority order: kill-switch failure, then leaving auto-reconnect or
     * stopped sessions alone, then restoring a live system VPN as connected, and finally
     * downgrading stale active statuses. With no session in the holder it does nothing.
     */
    private suspend fun syncPersistedState() {
        val holder = VpnStateHolder
        val session = VpnStateHolder.session.value ?: return
        if (killSwitchBlocked) {
            holder.setVpnState(
                FailedState(
                    "Automatic recovery limit reached; network blocked by Kill Switch.",
                    FailureKind.TRANSIENT_FAILURE,
                ),
            )
            return
        }
        // An auto-reconnecting session, or any stop marker, leaves both the published and the
        // persisted state untouched.
        if (session.autoReconnect || isTunnelGone()) return

        if (isSystemVpnActive()) {
            log("Detected active system VPN during state sync; restoring connected state for ${session.nodeId}.")
            tunnelWatchdog.markConnected()
            val now = System.currentTimeMillis()
            val restored = session.copy(
                connectedAt = session.connectedAt ?: now,
                status = "connected",
                progressLabel = null,
            )
            holder.setSession(restored)
            holder.onConnected()
            sessionStore.save(restored)
            return
        }

        // For example, a persisted "connecting" with no VPN network up becomes "disconnected",
        // while a status outside ACTIVE_STATUSES such as "disconnected" is left as it is.
        if (session.status !in ACTIVE_STATUSES) return
        log("Normalizing stale persisted VPN state=${session.status} to disconnected for ${session.nodeId}.")
        val normalized = session.copy(status = "disconnected", progressLabel = null)
        holder.setSession(normalized)
        sessionStore.save(normalized)
        VpnStateHolder.setVpnState(DisconnectedState)
    }

    private fun maybeStartRecovery() {
        val holder = VpnStateHolder
        if (holder.isRecoveryPaused()) return
        val suppressed = synchronized(holder) { VpnStateHolder.recoverySuppressed }
        if (suppressed || isTunnelGone()) return
        val session = VpnStateHolder.session.value ?: return

        val windowStart = recoveryBudget.windowStartedAt
        // Before any window has opened, elapsed counts as 0, so the budget test below passes as
        // long as attempts stay under 3.
        val elapsed = if (windowStart != null) SystemClock.elapsedRealtime() - windowStart else 0L
        // At most 3 attempts inside a 90 second window; beyond that the kill switch takes over.
        if (!(recoveryBudget.attempts < 3 && 0L <= elapsed && elapsed < 90_000L)) {
            // syncPersistedState suspends, so it is launched here. For example, with attempts at
            // 3, or a window opened 100 000 ms ago, the flag is set and the kill-switch failure is
            // published.
            scope.launch {
                killSwitchBlocked = true
                syncPersistedState()
            }
            return
        }

        // Budget gating is only a precondition; the policy still decides from the session, the
        // recovery flag, the network state, whether a tunnel job is already running, and the
        // attempt count.
        val shouldRecover = RecoveryPolicy.shouldRecover(
            session,
            canRecover,
            networkMonitor.isAvailable.value,
            tunnelJob?.isActive == true,
            recoveryBudget.attempts,
        )
        if (!shouldRecover) return

        // This is set only by the call that opens the window below, so only that call schedules
        // the re-check.
        var firstAttempt = false
        val now = SystemClock.elapsedRealtime()
        // The lock covers re-checking canAttempt, opening the window and counting the attempt, so
        // two concurrent triggers cannot both claim the last attempt; the return leaves the whole
        // method.
        synchronized(recoveryBudget) {
            if (!recoveryBudget.canAttempt(now)) return
            if (recoveryBudget.windowStartedAt == null) {
                recoveryBudget.windowStartedAt = now
                firstAttempt = true
            }
            recoveryBudget.attempts++
            recoveryBudget.pendingRecovery = null
        }
        if (firstAttempt) {
            // If the window start is unchanged when this fires, elapsed is at least 90 s and the
            // budget check routes to the kill-switch path, unless the tunnel is Connected again.
            retryJob = scope.launch {
                delay(90_000L)
                if (VpnStateHolder.vpnState.value !is Connected) maybeStartRecovery()
            }
        }
        // Keeping the job in tunnelJob lets the next policy check see a recovery already in flight
        // and lets cancelTunnelJob stop it.
        tunnelJob = scope.launch { setSameTunnelRecovering(session.nodeId, true) }
    }

    private suspend fun performDisconnect(userInitiated: Boolean) {
        // This has to be cleared first: awaitStop calls syncPersistedState, which would otherwise
        // publish the kill-switch failure again instead of the disconnect.
        killSwitchBlocked = false
        log("disconnect requested userInitiated=$userInitiated state=${VpnStateHolder.vpnState.value}")
        // All recovery sources are stopped before teardown, so the state changes that teardown
        // causes cannot start a new attempt.
        cancelTunnelJob()
        recoveryJob?.cancel()
        synchronized(recoveryBudget) {
            recoveryBudget.pendingRecovery = null
        }
        retryJob?.cancel()

        VpnRuntime.teardown.awaitStop(
            { sendStopIntent(userInitiated) },
            { VpnStateHolder.setVpnState(DisconnectedState) },
            { syncPersistedState() },
            { !isSystemVpnActive() },
            500L,
        )

        // After awaitStop, StopConfirmation keeps checking isSystemVpnActive; each resend of the
        // stop intent increments stopAttempts, and the counter feeds its second predicate.
        val stopIntent = ServiceIntents.stopIntent(appContext, userInitiated)
        var stopAttempts = 0
        StopConfirmation(this::isSystemVpnActive) { stopAttempts > 0 }.await(
            {
                stopAttempts++
                appContext.startService(stopIntent)
            },
            { },
        )
    }

    /**
     * Any one marker is enough to block both an automatic connect and recovery.
     */
    fun isTunnelGone(): Boolean =
        VpnRuntime.stopRequestedAt(appContext) != null ||
            File(appContext.filesDir, "vpn-user-disconnected").exists() ||
            VpnGuard.isBlocked(appContext)

    /**
     * Resetting to DisconnectedState only when an active job was cancelled during ConnectingState
     * leaves any other published state alone.
     */
    fun cancelTunnelJob() {
        val hadJob = tunnelJob?.isActive == true
        tunnelJob?.cancel()
        tunnelJob = null
        if (hadJob) {
            val holder = VpnStateHolder
            if (VpnStateHolder.vpnState.value is ConnectingState) {
                holder.setVpnState(DisconnectedState)
            }
        }
    }

    /**
     * Each step sits in its own runCatching so that one failing file operation does not skip the
     * others, although the two restart-budget deletes share one block.
     */
    fun clearStopMarkers() {
        val ctx = appContext
        runCatching {
            File(ctx.filesDir, "vpn-system-revoked").delete()
        }
        runCatching {
            File(ctx.filesDir, "vpn-user-disconnected").delete()
        }

        val filesDir = ctx.filesDir
        runCatching {
            File(filesDir, "vpn-system-restart-budget").delete()
            File(filesDir, "vpn-system-restart-exhausted").delete()
        }

        val releaseDir = ctx.filesDir
        runCatching {
            File(releaseDir, "vpn-recovery-block-release").writeText("1")
        }
    }

    /**
     * Boosts use automatic provisioning, so any stop marker makes connect return silently.
     */
    override suspend fun applyBoost(node: NodeAccess, profile: TunnelProfile, boostGeneration: Long) {
        connect(node, profile, null, boostGeneration, ProvisioningMode.AUTOMATIC_APPLICATION, "boost")
    }

    /**
     * Every message goes both to the VPN file log and, as a debug tunnel event, to the app event
     * log.
     */
    private fun log(message: String) {
        FileLog.write(appContext, LogChannel.VPN, "DefaultVpnController $message")
        EventLog.get(appContext, LogChannel.APP).log(
            LogLevel.DEBUG,
            LogCategory.TUNNEL,
            "tunnel_debug",
            fields = mapOf("source" to "DefaultVpnController", "msg" to message),
        )
    }

    override suspend fun disconnect(userInitiated: Boolean) {
        stateMutator.runDisconnect(userInitiated) { performDisconnect(userInitiated) }
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN consent to this app.
     */
    override fun isVpnPermissionGranted(): Boolean = VpnService.prepare(appContext) == null

    /**
     * Any network with the VPN transport counts, so a VPN run by another app also reads as active.
     */
    fun isSystemVpnActive(): Boolean {
        val manager = connectivityManager
        for (network in manager.allNetworks) {
            val capabilities = manager.getNetworkCapabilities(network)
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true
            }
        }
        return false
    }

    /**
     * The update is ignored when there is no session or when the session belongs to a different
     * node.
     */
    override suspend fun updateSession(nodeId: String, status: String) {
        stateMutator.runExclusive {
            val current = VpnStateHolder.session.value
            if (current != null && current.nodeId == nodeId) {
                val updated = current.copy(status = status)
                VpnStateHolder.setSession(updated)
                sessionStore.save(updated)
            }
        }
    }

    /**
     * Sent as a fire-and-forget service intent; a failure to start the service is logged and never
     * thrown to the caller.
     */
    override fun requestBoostFallback(boostGeneration: Long, nodeId: String) {
        runCatching {
            val intent = Intent(appContext, EltetoVpnService::class.java)
            intent.action = "com.elteto.core.vpn.runtime.singbox.BOOST_FALLBACK"
            intent.putExtra("extra_node_id", nodeId)
            intent.putExtra("extra_boost_generation", boostGeneration)
            appContext.startService(intent)
        }.exceptionOrNull()?.let {
            log("requestBoostFallback failed: ${it.message}")
        }
    }

    /**
     * For a user stop, a failing prepareStop sends the stop intent at once and skips the
     * user-disconnected marker; otherwise the marker is written first, so isTunnelGone blocks
     * recovery before the service stops.
     */
    override fun sendStopIntent(userInitiated: Boolean) {
        val control = ServiceControlRegistry.current()
        if (userInitiated) {
            if (control != null) {
                val result = runCatching { control.prepareStop() }
                if (result.isFailure) {
                    appContext.startService(ServiceIntents.stopIntent(appContext, userInitiated))
                    return
                }
            }
            runCatching {
                File(appContext.filesDir, "vpn-user-disconnected").writeText("1")
            }
        }
        appContext.startService(ServiceIntents.stopIntent(appContext, userInitiated))
    }

    /**
     * Enabling recovery re-checks it right away instead of waiting for the next state or network
     * change.
     */
    override suspend fun setRecoveryAllowed(allowed: Boolean) {
        stateMutator.runExclusive {
            canRecover = allowed
            if (allowed) {
                maybeStartRecovery()
            }
        }
    }

    /**
     * Starting recovery for the current node drops any earlier recovery job and pending recovery;
     * the intent is sent to the service in every case.
     */
    override fun setSameTunnelRecovering(nodeId: String, recovering: Boolean) {
        if (recovering) {
            if (VpnStateHolder.session.value?.nodeId == nodeId) {
                recoveryJob?.cancel()
                recoveryJob = null
                synchronized(recoveryBudget) {
                    recoveryBudget.pendingRecovery = null
                }
            }
        }
        runCatching {
            val intent = Intent(appContext, EltetoVpnService::class.java)
            intent.action = "com.elteto.core.vpn.runtime.singbox.SAME_TUNNEL_RECOVERY"
            intent.putExtra("extra_node_id", nodeId)
            intent.putExtra("extra_recovering", recovering)
            appContext.startService(intent)
        }.exceptionOrNull()?.let {
            log("setSameTunnelRecovering failed: ${it.message}")
        }
    }

    /**
     * Re-syncing straight away publishes the kill-switch failure, or the restored or normalized
     * state, as soon as the flag changes.
     */
    override suspend fun setKillSwitchBlocked(blocked: Boolean) {
        stateMutator.runExclusive {
            killSwitchBlocked = blocked
            syncPersistedState()
        }
    }

    /**
     * The steps run in this order: check for an automatic start blocked by a marker, check
     * permission, cancel any running tunnel job, then build and store a new session.
     */
    override suspend fun connect(
        node: NodeAccess,
        profile: TunnelProfile,
        clientAccountId: String?,
        boostGeneration: Long?,
        provisioningMode: ProvisioningMode,
        source: String,
    ) {
        val endpointStatus = FailureKind.UNKNOWN
        // A stop marker blocks only the app's own automatic start; any other connect goes on and
        // clears the markers in runConnect below.
        if (provisioningMode == ProvisioningMode.AUTOMATIC_APPLICATION && isTunnelGone()) return
        if (!isVpnPermissionGranted()) {
            VpnStateHolder.setVpnState(FailedState("VPN permission required.", FailureKind.CONFIGURATION_FAILURE))
            return
        }
        tunnelJob?.cancel()

        val isShared = node.isShared()
        val isWg = profile.protocol == TunnelProtocol.WIREGUARD
        // A shared node or a WireGuard profile needs no permission step, while a non-shared node
        // on any other protocol does.
        val requiresPermissionToConnect = !isShared && !isWg
        // A blank or whitespace-only account id is stored as null rather than as an empty string.
        val normalizedAccountId = clientAccountId?.trim()?.ifEmpty { null }
        val entitlementLimited = node.isShared() || source == "free_shared"

        // autoReconnect starts false, so later state syncs may normalize this session to
        // disconnected if no system VPN appears.
        val device = SessionState(
            accountId = node.accountId,
            nodeName = node.name,
            nodeId = profile.nodeId,
            profile = profile,
            clientAccountId = normalizedAccountId,
            entitlement = null,
            autoReconnect = false,
            boosted = false,
            redundant = false,
            requiresPermissionToConnect = requiresPermissionToConnect,
            isCurrentVpnPermissionGranted = requiresPermissionToConnect,
            connectedAt = null,
            status = "building_tunnel",
            progressLabel = null,
            endpointStatus = endpointStatus,
            boostGeneration = boostGeneration,
            provisioningMode = provisioningMode,
            provisioningSource = source,
            exitCountryCodes = node.exitCountryCodes,
            entitlementLimited = entitlementLimited,
        )

        // The markers are cleared before the session is published, so the recovery checks
        // triggered by the new session no longer see isTunnelGone as true.
        stateMutator.runConnect(device) {
            clearStopMarkers()
            VpnStateHolder.setSession(device)
            sessionStore.save(device)
        }
    }

    /**
     * Any running tunnel job is cancelled before the session is removed from both the holder and
     * the store.
     */
    override suspend fun clearSession() {
        stateMutator.runExclusive {
            cancelTunnelJob()
            VpnStateHolder.setSession(null)
            sessionStore.clear()
        }
    }

    /**
     * The value comes from the same stop record that isTunnelGone checks.
     */
    override fun userStopRequestedAt(): Long? = VpnRuntime.stopRequestedAt(appContext)

    companion object {
        val TRANSIENT_ERROR_MARKERS: List<String> = listOf("EOF", "Unavailable")

        // Persisted states that cannot be true anymore once no system VPN is up.
        val ACTIVE_STATUSES: Set<String> = setOf(
            "building_tunnel",
            "connecting",
            "reconnecting",
            "disconnecting",
            "connected",
        )
    }
}
