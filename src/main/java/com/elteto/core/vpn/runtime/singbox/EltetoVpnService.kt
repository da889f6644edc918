/*
 * Hosts a libbox runtime inside an Android VpnService and answers its platform callbacks for the
 * tun interface, network listing, connection owners and socket protection. Intents from the
 * companion factories reach onStartCommand, which does a few steps at once on the calling thread
 * and then queues handleCommand through launchOnScope, so most state changes run one at a time
 * under serviceLock. connect starts a config on one reused CommandServer, and handleDisconnect
 * tears that config and the tun down, leaving cleanupFailed set if teardown is partial. Boost
 * fallback checks, a persisted restart budget, the token failureCount and marker files in filesDir
 * keep deferred callbacks and restarts from acting on stale state.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.ResultReceiver
import android.os.SystemClock
import android.provider.Settings
import android.system.OsConstants
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import com.elteto.core.model.BoostConnectionBinding
import com.elteto.core.model.BoostFallbackDecision
import com.elteto.core.model.BoostFallbackEvent
import com.elteto.core.model.BoostFallbackSessionPolicy
import com.elteto.core.model.BoostRecoveryRecord
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.VpnConnectionOwnership
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.boostRecoveryMatchesConnection
import com.elteto.core.model.decideBoostFallback
import com.elteto.core.storage.BoostLocalStore
import com.elteto.core.storage.DiagnosticJsonLog
import com.elteto.core.storage.DiagnosticLogCategory
import com.elteto.core.storage.DiagnosticLogLevel
import com.elteto.core.storage.EltetoFileLogger
import com.elteto.core.storage.EltetoLogProcess
import com.elteto.core.storage.VpnSessionStore
import com.elteto.core.vpn.api.ConnectionRecoveryBinding
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.ConnectionOwner
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.NeighborUpdateListener
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.Notification
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.RoutePrefix
import io.nekohasekai.libbox.RoutePrefixIterator
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.SystemProxyStatus
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Acts as the VPN service, as libbox's PlatformInterface (tun, interfaces, owners, socket control)
 * and as its CommandServerHandler (stop, reload, debug and notification callbacks), so libbox
 * threads, the main thread and the IO scope all touch the same fields.
 */
class EltetoVpnService : VpnService(), PlatformInterface, CommandServerHandler {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. The scope is cancelled
     * only by the last block that onDestroy queues, so work queued after that never runs.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held around every block started by launchOnScope, which serializes command handling,
     * recovery callbacks, revoke and serviceStop. wakeRefresh is launched on scope without it.
     */
    val serviceLock = Mutex()
    /**
     * Built on first use, by the first startForegroundNotification or refreshNotification.
     */
    val notificationHelper: Lazy<VpnForegroundNotifier> = lazy { VpnForegroundNotifier(this) }
    /**
     * Runs the notification refresher on the main thread; onDestroy cancels it before the final
     * cleanup is queued.
     */
    val eventScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set from SAME_TUNNEL_RECOVERY intents for the active node and reset to false by connect. It
     * changes the notification phase and makes wakeRefreshConditions report a recovery in flight.
     */
    val connectingState = MutableStateFlow(false)

    // Holds the time the device went to sleep; consumed on the next wake signal.
    val sleepState = Ref.ObjectRef<Long?>()
    /**
     * Registered once in onCreate and unregistered in onDestroy. Screen-off records when sleep
     * started, and the wake signals turn that record into a sleep duration for handleWakeSignal.
     */
    val screenStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            // elapsedRealtime keeps counting during deep sleep, so a screen-off time and a wake
            // time taken with it differ by the real time asleep.
            val now = SystemClock.elapsedRealtime()
            when (action) {
                // One wake can deliver both SCREEN_ON and USER_PRESENT. The first signal consumes
                // sleepState, so the second finds it null and returns early.
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_USER_PRESENT -> handleWakeSignal(now, action)

                Intent.ACTION_SCREEN_OFF -> {
                    // Screen-off cancels any pending wake refresh before sleep is recorded.
                    wakeRefreshJob?.cancel()
                    wakeRefreshJob = null
                    // A sleep start is recorded only with wake refresh on and a live, Connected
                    // tunnel.
                    val conditions = wakeRefreshConditions()
                    if (conditions.flagEnabled && conditions.connected) {
                        // Remember only the first screen-off time until it is consumed.
                        synchronized(sleepState) {
                            if (sleepState.element == null) {
                                sleepState.element = now
                            }
                        }
                    }
                }

                // Leaving doze counts as a wake only when the device is out of idle mode and
                // interactive, so an idle exit with the screen still off leaves the recorded sleep
                // start in place.
                PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
                    val pm = getSystemService(PowerManager::class.java)
                    if (pm != null && !pm.isDeviceIdleMode && pm.isInteractive) {
                        handleWakeSignal(now, "idle_exit")
                    }
                }
            }
        }
    }
    /**
     * VpnSessionStore calls are made inside runBlocking here, which blocks whichever thread runs
     * them, usually an IO thread holding serviceLock.
     */
    val sessionStore by lazy { VpnSessionStore(this) }
    val boostStore: Lazy<BoostLocalStore> = lazy { BoostLocalStore(this) }
    val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }
    /**
     * Posted 15 s after a boost connect and removed by clearBoostState and the next connect. It
     * runs on the main handler but moves the check onto scope under serviceLock.
     */
    val wakeRefreshRunnable = Runnable { launchOnScope { evaluateBoostRecovery(false) } }

    /**
     * Set when closing the runtime or the tun failed. While set, CONNECT intents are ignored,
     * handleSystemRestart stops the service and evaluateBoostRecovery retries handleDisconnect.
     * Only a fully successful teardown clears it.
     */
    @Volatile var cleanupFailed = false
    /**
     * Set by a user DISCONNECT, by onRevoke and by onDestroy; cleared only in onStartCommand for a
     * CONNECT when no disconnect marker file exists. openTun and handleConnectIntent refuse to
     * proceed while it is set.
     */
    @Volatile var userStopped = false
    /**
     * Set before startOrReloadService so a failed start still gets a closeService; stays true when
     * closeService fails, so the next teardown tries again.
     */
    var serviceStarted = false
    var notificationTitle: String? = null
    var notificationExtras: Map<String, String>? = null
    /**
     * Read and cleared under synchronized(this) in refreshNotification and removeForeground; set
     * after startForeground succeeds.
     */
    var foregroundStarted = false
    @Volatile var wakeRefreshJob: Job? = null
    var screenReceiverRegistered = false
    /**
     * Node of the running config. Intents carrying another node id are treated as stale by
     * SAME_TUNNEL_RECOVERY, RELOAD_ROUTING and the boost fallback gate.
     */
    var activeNodeId: String? = null
    /**
     * True only after connect fully started the runtime; cleared by a clean disconnect or a clean
     * failure. Together with tunDescriptor it decides whether the tunnel counts as running.
     */
    @Volatile var runtimeActive = false
    /**
     * Recovery generation that started the current runtime, or null for a direct connect. The stop
     * guard and connect's failure path compare it with the recovery task's generation.
     */
    var lastStartGeneration: Long? = null
    /**
     * Used as an ordering token: connects, disconnects, revokes, stops and failures all increment
     * it, and deferred callbacks capture its value and act only if it is unchanged when they run.
     */
    @Volatile var failureCount = 0L
    /**
     * Non-null while a boost connection still awaits its fallback check. BOOST_FALLBACK intents
     * and evaluateBoostRecovery do nothing useful without it.
     */
    var pendingBoostGeneration: Long? = null
    var boostBinding: BoostConnectionBinding? = null
    /**
     * Owned by the traffic poller; stopTrafficMonitor cancels its Job.
     */
    var boostScope: CoroutineScope? = null
    internal var trafficRecorder: LibboxCommandClientBridge? = null
    var trafficSnapshot: BoostTrafficSnapshotHolder? = null
    /**
     * Written on the IO scope and read from main-thread posts, hence volatile. Callbacks compare
     * it by identity to learn whether their task is still the current one.
     */
    @Volatile internal var recoveryTask: ConnectionRecoveryBinding? = null
    /**
     * Created once by the first connect and reused by reconnects, boost fallbacks and reloads;
     * only onDestroy closes it.
     */
    var commandServer: CommandServer? = null
    /**
     * start() is called once per CommandServer; later connects only call startOrReloadService.
     */
    var commandServerStarted = false
    /**
     * Set by openTun. A non-null value counts as a live tunnel for wake refresh, system policy
     * snapshots and RECOVERY_BLOCK.
     */
    @Volatile var tunDescriptor: ParcelFileDescriptor? = null

    // (alwaysOn, lockdown) as last observed while the tunnel was live.
    @Volatile var policySnapshot: Pair<Boolean, Boolean>? = null
    /**
     * While true, autoDetectInterfaceControl rejects outbound sockets unless a user release marker
     * is present. connect and a clean disconnect clear it.
     */
    @Volatile var recoveryBlocked = false
    /**
     * Keeps syncSystemPolicy from logging the same policy line twice in a row.
     */
    var lastPolicyLog: String? = null

    companion object {
        /**
         * Shared by every service instance in the process, so recovery generations keep rising
         * across service recreation.
         */
        @JvmField
        val generationCounter = AtomicLong()

        @JvmStatic
        fun getRuntimeStore(service: EltetoVpnService): VpnSessionStore = service.sessionStore

        @JvmStatic
        fun sendReloadReason(receiver: ResultReceiver?, reason: String) {
            if (receiver != null) {
                val resultData = Bundle()
                resultData.putString("reload_reason", reason)
                receiver.send(0, resultData)
            }
        }

        @JvmStatic
        fun publishState(service: EltetoVpnService) {
            service.refreshNotification(
                VpnRuntimeCoordinator.state.value.notificationPhase(service.connectingState.value),
            )
        }

        @JvmStatic
        fun toPrefixList(iterator: RoutePrefixIterator?): List<RoutePrefix> {
            if (iterator == null) return emptyList()
            val list = ArrayList<RoutePrefix>()
            while (iterator.hasNext()) list.add(iterator.next())
            return list
        }

        /**
         * The boost extras are added only when non-null, because the receiver detects their
         * absence through a Long.MIN_VALUE default and a missing string. The binding is carried as
         * JSON text.
         */
        fun connectIntent(
            context: Context,
            serverName: String?,
            nodeId: String,
            configJson: String,
            boostConnectionGeneration: Long? = null,
            boostConnectionBinding: BoostConnectionBinding? = null,
        ): Intent = Intent(context, EltetoVpnService::class.java)
            .setAction("com.elteto.core.vpn.runtime.singbox.CONNECT")
            .putExtra("extra_server_name", serverName)
            .putExtra("extra_node_id", nodeId)
            .putExtra("extra_config_json", configJson)
            .apply {
                if (boostConnectionGeneration != null) {
                    putExtra("extra_boost_generation", boostConnectionGeneration)
                }
                if (boostConnectionBinding != null) {
                    putExtra(
                        "extra_boost_binding",
                        Json.encodeToString(BoostConnectionBinding.serializer(), boostConnectionBinding),
                    )
                }
            }

        /**
         * Carries no recovery generation, so onStartCommand treats it as an outside stop: it sets
         * userStopped, closes the tun at once and, when userInitiated is true, writes the
         * disconnect marker.
         */
        fun disconnectIntent(context: Context, userInitiated: Boolean): Intent =
            Intent(context, EltetoVpnService::class.java)
                .setAction("com.elteto.core.vpn.runtime.singbox.DISCONNECT")
                .putExtra("extra_user_initiated", userInitiated)

        /**
         * Handled only while a boost generation is pending; the node and generation let the
         * fallback gate match the request to the running connection.
         */
        fun boostFallbackIntent(context: Context, nodeId: String, connectionGeneration: Long): Intent =
            Intent(context, EltetoVpnService::class.java)
                .setAction("com.elteto.core.vpn.runtime.singbox.BOOST_FALLBACK")
                .putExtra("extra_node_id", nodeId)
                .putExtra("extra_boost_generation", connectionGeneration)

        /**
         * Only the active node's recovering flag is applied, and only once the service is in the
         * foreground.
         */
        fun sameTunnelRecoveryIntent(context: Context, nodeId: String, recovering: Boolean): Intent =
            Intent(context, EltetoVpnService::class.java)
                .setAction("com.elteto.core.vpn.runtime.singbox.SAME_TUNNEL_RECOVERY")
                .putExtra("extra_node_id", nodeId)
                .putExtra("extra_recovering", recovering)

        /**
         * The receiver gets a single reason string from handleCommand; the running config is never
         * replaced by this request.
         */
        fun reloadRoutingIntent(
            context: Context,
            nodeId: String,
            configJson: String,
            resultReceiver: ResultReceiver,
        ): Intent = Intent(context, EltetoVpnService::class.java)
            .setAction("com.elteto.core.vpn.runtime.singbox.RELOAD_ROUTING")
            .putExtra("extra_node_id", nodeId)
            .putExtra("extra_config_json", configJson)
            .putExtra("reload_completion", resultReceiver)

        /**
         * Marks the live tunnel as recovery-blocked, which makes autoDetectInterfaceControl refuse
         * new outbound sockets.
         */
        fun recoveryBlockIntent(context: Context): Intent =
            Intent(context, EltetoVpnService::class.java)
                .setAction("com.elteto.core.vpn.runtime.singbox.RECOVERY_BLOCK")
    }

    /**
     * Each call starts a coroutine on IO that waits for serviceLock. A nested call queues another
     * coroutine rather than running inline, so it runs after the current block releases the lock.
     */
    fun launchOnScope(function: () -> Unit) {
        scope.launch { serviceLock.withLock { function() } }
    }

    fun getMainHandler(): Handler = mainHandler.value

    /**
     * Writes a plain line to the VPN file log and a structured DEBUG record under the TUNNEL
     * category.
     */
    fun logDebug(message: String) {
        EltetoFileLogger.append(this, EltetoLogProcess.VPN, "EltetoVpnService $message")
        DiagnosticJsonLog.of(this, EltetoLogProcess.VPN).record(
            DiagnosticLogLevel.DEBUG,
            DiagnosticLogCategory.TUNNEL,
            "tunnel_debug",
            fields = mapOf("source" to "EltetoVpnService", "msg" to message),
        )
    }

    /**
     * Receives libbox's own debug output; it goes only to the file log, prefixed "libbox".
     */
    override fun writeDebugMessage(message: String) {
        EltetoFileLogger.append(this, EltetoLogProcess.VPN, "libbox $message")
    }

    /**
     * An unreadable or missing flag file gives null, and null differs from "0", so wake refresh is
     * on by default; only a file whose trimmed text is "0" turns it off. A recovery counts as in
     * flight if a task exists or connectingState is true; otherwise only a Reconnecting state
     * counts.
     */
    fun wakeRefreshConditions(): WakeRefreshConditions {
        val flag = runCatching { File(filesDir, "vpn-wake-refresh-enabled").readText() }.getOrNull()
        val flagEnabled = flag?.trim() != "0"
        val connected = runtimeActive && tunDescriptor != null &&
            VpnRuntimeCoordinator.state.value is VpnConnectionState.Connected
        val userDisconnected = userStopped ||
            File(filesDir, "vpn-user-disconnected").exists()
        val disconnected = cleanupFailed || VpnRuntimeCoordinator.state.value is VpnConnectionState.Disconnecting
        val recoveryInFlight = if (recoveryTask == null && !connectingState.value) {
            VpnRuntimeCoordinator.state.value is VpnConnectionState.Reconnecting
        } else {
            true
        }
        return WakeRefreshConditions(flagEnabled, connected, userDisconnected, disconnected, recoveryInFlight, recoveryBlocked)
    }

    @Throws(IOException::class)
    override fun autoDetectInterfaceControl(fd: Int) {
        recoveryBlockedDial(recoveryBlocked, RecoveryBlockRelease.requested(filesDir)).let { decision ->
            when (decision) {
                RecoveryBlockedDial.ALLOW -> Unit
                RecoveryBlockedDial.RELEASE_AND_ALLOW -> {
                    recoveryBlocked = false
                    logDebug("recovery_blocked_routing released by user connect")
                }
                RecoveryBlockedDial.REJECT -> throw IOException("recovery_blocked")
            }
        }
        protect(fd)
    }

    /**
     * The marker is written by onStartCommand for a user DISCONNECT and nothing in this class
     * deletes it, so it blocks connects, restarts and openTun until removed elsewhere.
     */
    fun isDisconnectRequested(): Boolean =
        File(filesDir, "vpn-user-disconnected").exists()

    /**
     * The fields are cleared before the poller disconnects and the scope is cancelled, so code
     * that runs afterwards never sees a half-stopped monitor.
     */
    fun stopTrafficMonitor() {
        val monitorScope = boostScope
        boostScope = null
        trafficSnapshot = null
        trafficRecorder?.disconnect()
        trafficRecorder = null
        if (monitorScope != null) {
            monitorScope.coroutineContext[Job]?.cancel()
        }
    }

    override fun clearDNSCache() {}

    /**
     * The listener argument is ignored; whatever listener DefaultNetworkMonitor holds is cleared.
     */
    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DefaultNetworkMonitor.setListener(null)
    }

    override fun closeNeighborMonitor(listener: NeighborUpdateListener?) {}

    /**
     * A blank config ends the attempt as Disconnected with a reason and stops the service. A
     * missing boost generation reads back as Long.MIN_VALUE and becomes null; unreadable binding
     * JSON becomes a null binding rather than an error.
     */
    fun handleConnectIntent(intent: Intent) {
        if (userStopped || isDisconnectRequested()) return
        val serverName = intent.getStringExtra("extra_server_name")
        val nodeId = intent.getStringExtra("extra_node_id") ?: ""
        val configJson = intent.getStringExtra("extra_config_json") ?: ""
        if (configJson.isBlank()) {
            VpnRuntimeCoordinator.updateDisconnected("Missing VPN config.")
            stopSelf()
            return
        }
        val boostGeneration =
            intent.getLongExtra("extra_boost_generation", Long.MIN_VALUE)
                .takeIf { it != Long.MIN_VALUE }
        val binding = intent.getStringExtra("extra_boost_binding")?.let {
            runCatching { Json.decodeFromString(BoostConnectionBinding.serializer(), it) }.getOrNull()
        }
        connect(serverName, nodeId, configJson, boostGeneration, binding)
    }

    /**
     * Runs under serviceLock. A null intent is a sticky restart by the system and uses startId 2;
     * the action "android.net.VpnService" is the system starting the VPN directly, such as
     * always-on, and uses startId 1.
     */
    fun handleCommand(intent: Intent?) {
        val action = intent?.action
        if (intent == null) {
            handleSystemRestart(2)
            return
        }
        when (action) {
            "android.net.VpnService" -> handleSystemRestart(1)

            "com.elteto.core.vpn.runtime.singbox.SAME_TUNNEL_RECOVERY" ->
                if (foregroundStarted) {
                    if (intent.getStringExtra("extra_node_id") == activeNodeId) {
                        connectingState.value = intent.getBooleanExtra("extra_recovering", false)
                    }
                } else if (commandServer == null) {
                    stopSelf()
                }

            "com.elteto.core.vpn.runtime.singbox.RECOVERY_BLOCK" ->
                if (runtimeActive && tunDescriptor != null) {
                    RecoveryBlockRelease.clear(filesDir)
                    recoveryBlocked = true
                    val resetResult = runCatching { commandServer?.resetNetwork() }
                    logDebug("recovery_blocked_routing applied reset=" + resetResult.isSuccess)
                } else {
                    logDebug("recovery_blocked_routing skipped: tunnel not running")
                }

            "com.elteto.core.vpn.runtime.singbox.CONNECT" ->
                if (!cleanupFailed && !userStopped && !isDisconnectRequested()) {
                    // A recovery-driven connect must match the current task's generation. The task
                    // validates it on the main thread, and the connect then runs under the lock
                    // only if the task and token are still current and no stop arrived.
                    if (intent.hasExtra("extra_recovery_generation")) {
                        val expectedGen = intent.getLongExtra("extra_recovery_generation", 0L)
                        val task = recoveryTask
                        if (task != null && expectedGen > 0L && task.requestGeneration == expectedGen) {
                            // Incremented before it is read, so the start gets the new count. The
                            // intent is passed as a copy.
                            failureCount++
                            val token = failureCount
                            val connectIntent = Intent(intent)
                            getMainHandler().post {
                                task.validateConnect(expectedGen) {
                                    launchOnScope {
                                        // Only reconnect if this task is still the current one
                                        // and no stop was requested since.
                                        if (recoveryTask === task && failureCount == token &&
                                            !userStopped && !isDisconnectRequested()
                                        ) {
                                            lastStartGeneration = expectedGen
                                            handleConnectIntent(connectIntent)
                                        }
                                    }
                                }
                            }
                        } else if (recoveryTask == null && commandServer == null) {
                            stopSelf()
                        }
                    } else {
                        // A direct connect replaces any recovery: the task is cancelled, the
                        // generation cleared and the token advanced, so pending recovery callbacks
                        // see a changed token.
                        cancelRecoveryTask()
                        lastStartGeneration = null
                        failureCount++
                        handleConnectIntent(intent)
                    }
                }

            "com.elteto.core.vpn.runtime.singbox.BOOST_FALLBACK" ->
                if (pendingBoostGeneration == null) {
                    if (commandServer == null) {
                        stopSelf()
                    }
                } else {
                    // A missing extra becomes null rather than 0, so the gate can tell "no
                    // generation" from a real value.
                    val generation = if (intent.hasExtra("extra_boost_generation")) {
                        intent.getLongExtra("extra_boost_generation", 0L)
                    } else {
                        null
                    }
                    // The gate receives the request's node and generation next to the active node
                    // and pending generation; force=true makes any activation deadline count as
                    // reached.
                    BoostFallbackRequestGate.dispatch(
                        intent.getStringExtra("extra_node_id"),
                        generation,
                        activeNodeId,
                        pendingBoostGeneration,
                    ) { evaluateBoostRecovery(true) }
                }

            "com.elteto.core.vpn.runtime.singbox.DISCONNECT" -> {
                // The completion receiver gets 1 when teardown fully succeeded and 0 when it was
                // refused, stale or only partly done.
                val completion =
                    IntentCompat.getParcelableExtra(intent, "stop_completion", ResultReceiver::class.java)
                val generation = if (intent.hasExtra("extra_recovery_generation")) {
                    intent.getLongExtra("extra_recovery_generation", 0L)
                } else {
                    null
                }
                // A stale or unknown generation is answered without stopping anything.
                if (!VpnStopGenerationGuard.ownsStop(
                        generation,
                        lastStartGeneration,
                        recoveryTask?.requestGeneration,
                        runtimeActive || cleanupFailed,
                    )
                ) {
                    completion?.send(0, null)
                } else {
                    // Advancing the token makes recovery connects already queued drop themselves.
                    failureCount++
                    val token = failureCount
                    val task = recoveryTask
                    // With preserve_recovery, validation runs on the main thread and the
                    // disconnect passes recovering=true, which keeps the recovery task and, on
                    // success, shows Reconnecting instead of stopping the service.
                    if (generation != null &&
                        intent.getBooleanExtra("extra_preserve_recovery", false) &&
                        task != null
                    ) {
                        getMainHandler().post {
                            task.validateConnect(generation) {
                                launchOnScope {
                                    if (recoveryTask === task && failureCount == token) {
                                        val response = if (handleDisconnect(true)) 1 else 0
                                        completion?.send(response, null)
                                    } else {
                                        completion?.send(0, null)
                                    }
                                }
                            }
                        }
                    } else {
                        val response = if (handleDisconnect(false)) 1 else 0
                        completion?.send(response, null)
                    }
                }
            }

            "com.elteto.core.vpn.runtime.singbox.RELOAD_ROUTING" -> {
                val reloadResult =
                    IntentCompat.getParcelableExtra(intent, "reload_completion", ResultReceiver::class.java)
                val server = commandServer
                val rawConfigJson = intent.getStringExtra("extra_config_json")
                if (server == null || !runtimeActive || cleanupFailed || rawConfigJson == null) {
                    sendReloadReason(reloadResult, "tunnel_not_running")
                    if (server == null) {
                        stopSelf()
                    }
                } else if (intent.getStringExtra("extra_node_id") != activeNodeId) {
                    sendReloadReason(reloadResult, "node_changed")
                } else {
                    val checkResult = runCatching { server.checkConfig(rawConfigJson) }
                    if (checkResult.isFailure) {
                        Log.e("EltetoVpnService", "routing reload config check failed", checkResult.exceptionOrNull())
                        sendReloadReason(reloadResult, "config_invalid")
                    } else {
                        sendReloadReason(reloadResult, "non_destructive_update_unavailable")
                    }
                }
            }
        }
    }

    /**
     * libbox asks which app owns a connection. Before Android Q it reports this app for every
     * connection; from Q it asks ConnectivityManager, and an unknown uid makes error() throw
     * IllegalStateException back to libbox.
     */
    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String,
        sourcePort: Int,
        destinationAddress: String,
        destinationPort: Int,
    ): ConnectionOwner {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ConnectionOwner().apply {
                setUserId(android.os.Process.myUid())
                setUserName(packageName)
                setAndroidPackageNames(StringListIterator(listOf(packageName)))
            }
        }
        val uid = getSystemService(ConnectivityManager::class.java)!!.getConnectionOwnerUid(
            ipProtocol,
            InetSocketAddress(sourceAddress, sourcePort),
            InetSocketAddress(destinationAddress, destinationPort),
        )
        if (uid == android.os.Process.INVALID_UID) {
            error("android: connection owner not found")
        }
        // A uid with no packages yields an empty user name and an empty package list.
        val packages = packageManager.getPackagesForUid(uid) ?: emptyArray()
        return ConnectionOwner().apply {
            setUserId(uid)
            setUserName(packages.firstOrNull() ?: "")
            setAndroidPackageNames(StringListIterator(packages.toList()))
        }
    }

    /**
     * The traffic report is taken before clearBoostState, which drops trafficSnapshot. Candidates
     * are tried in order on the running server; the first that passes the check and starts becomes
     * active and is saved to the session. If all fail, a failed attempt is recorded and the tunnel
     * disconnects.
     */
    fun fallbackToBoostCandidate(binding: BoostRecoveryRecord, deadlineReached: Boolean) {
        val traffic = pendingTrafficReport(binding)
        clearBoostState()
        val server = commandServer
        for (node in binding.candidates) {
            val result = runCatching {
                val config = SingboxConfigBuilder.build(node)
                // With no CommandServer every candidate fails here, so the loop ends in a recorded
                // failure and a disconnect.
                val target = server ?: error("Required value was null.")
                target.checkConfig(config)
                target.startOrReloadService(config, OverrideOptions())
                VpnRuntimeCoordinator.updateDebugConfig(config)
            }
            val failure = result.exceptionOrNull()
            if (failure != null) logDebug("boost fallback candidate ${node.nodeId} failed: ${failure.message}")
            if (result.isSuccess) {
                activeNodeId = node.nodeId
                // Only an existing session is rewritten; with no stored session the switch still
                // happens but nothing is saved.
                runBlocking {
                    sessionStore.load()?.let { sessionStore.save(BoostFallbackSessionPolicy.sessionAfterFallback(it, node)) }
                }
                recordBoostAttempt(binding, node.nodeId, true, deadlineReached, traffic)
                notificationTitle = node.serverName
                notificationExtras = null
                publishState(this)
                logDebug("boost fallback switched to ${node.nodeId}")
                return
            }
        }
        recordBoostAttempt(binding, null, false, deadlineReached, traffic)
        handleDisconnect(false)
    }

    /**
     * Joins each ConnectivityManager network with the Java interface of the same name and skips
     * VPN transports, including this tun. Addresses lose their zone suffix, so "fe80::1%wlan0"
     * with prefix 64 becomes "fe80::1/64", and an unreadable MTU becomes 1500.
     */
    override fun getInterfaces(): NetworkInterfaceIterator {
        val connectivityManager = getSystemService(ConnectivityManager::class.java)
        val interfaces =
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().associateBy { it.name }
        return connectivityManager?.allNetworks.orEmpty().mapNotNull { network ->
            val linkProperties = connectivityManager?.getLinkProperties(network) ?: return@mapNotNull null
            val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return@mapNotNull null
            val interfaceName = linkProperties.interfaceName ?: return@mapNotNull null
            val networkInterface = interfaces[interfaceName] ?: return@mapNotNull null
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return@mapNotNull null
            }
            io.nekohasekai.libbox.NetworkInterface().apply {
                name = interfaceName
                index = networkInterface.index
                runCatching {
                    mtu = networkInterface.mtu
                }.onFailure {
                    mtu = 1500
                }
                addresses = StringListIterator(networkInterface.interfaceAddresses.mapNotNull { address ->
                    address.address?.hostAddress
                        ?.substringBefore('%')
                        ?.plus("/${address.networkPrefixLength}")
                })
                dnsServer = StringListIterator(linkProperties.dnsServers.mapNotNull { address ->
                    address.hostAddress?.substringBefore('%')
                })
                var flags = 0
                // Up and running are reported only for networks with internet capability, even
                // when the link itself is up.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    flags = flags or OsConstants.IFF_UP or OsConstants.IFF_RUNNING
                }
                if (networkInterface.isLoopback) {
                    flags = flags or OsConstants.IFF_LOOPBACK
                }
                if (networkInterface.isPointToPoint) {
                    flags = flags or OsConstants.IFF_POINTOPOINT
                }
                if (runCatching { networkInterface.supportsMulticast() }.getOrDefault(false)) {
                    flags = flags or OsConstants.IFF_MULTICAST
                }
                this.flags = flags
                // Interface type codes as expected by libbox: 0 wifi, 1 cellular, 2 ethernet, 3 other.
                type = when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 0
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 2
                    else -> 3
                }
                // A network counts as metered unless it declares NOT_METERED.
                metered = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }
        }.let { LibboxListIterator(it) }
    }

    override fun getSystemProxyStatus(): SystemProxyStatus? = null

    /**
     * Returns true only when both the runtime close and the tun close succeeded. Policy is synced
     * first, while the tun may still be live. Each part that failed keeps its state
     * (serviceStarted, tunDescriptor), so a later call retries only what is left.
     */
    fun handleDisconnect(recovering: Boolean): Boolean {
        syncSystemPolicy()
        val userRequestedDisconnect =
            File(filesDir, "vpn-user-disconnected").exists()
        // The marker file, not userStopped, decides whether the coordinator and stored session
        // record this as a user disconnect.
        if (userRequestedDisconnect) {
            VpnRuntimeCoordinator.markUserInitiated(true)
        }
        // A recovering disconnect keeps the recovery task so it can start the next tunnel.
        if (!recovering) {
            cancelRecoveryTask()
        }
        VpnRuntimeCoordinator.updateState(VpnConnectionState.Disconnecting)
        logDebug("handleDisconnect start")
        val closeFailed = runCatching {
            if (serviceStarted) {
                val server = commandServer ?: error("Required value was null.")
                server.closeService()
            }
        }.isFailure
        if (!closeFailed) {
            serviceStarted = false
        }
        val descriptorCloseFailed = runCatching {
            tunDescriptor?.close()
        }.isFailure
        if (!descriptorCloseFailed) {
            tunDescriptor = null
        }
        if (userRequestedDisconnect) {
            runBlocking { markSessionDisconnected(this@EltetoVpnService) }
        }
        val cleanupSucceeded = !closeFailed && !descriptorCloseFailed
        // On partial cleanup, cleanupFailed stays set and the state stays Disconnecting.
        // evaluateBoostRecovery and handleSystemRestart treat this flag as a reason to disconnect
        // or to stay down.
        if (!cleanupSucceeded) {
            cleanupFailed = true
            logDebug("handleDisconnect cleanup failed")
            return false
        }
        cleanupFailed = false
        lastStartGeneration = null
        clearBoostState()
        tunDescriptor = null
        runtimeActive = false
        recoveryBlocked = false
        VpnRuntimeCoordinator.updateDisconnected()
        logDebug("handleDisconnect completed")
        // A recovering teardown keeps the service in the foreground with a Reconnecting
        // placeholder; otherwise the notification is removed and the service stops.
        if (recovering) {
            notificationTitle = "Sample Tunnel"
            notificationExtras = null
            VpnRuntimeCoordinator.updateState(VpnConnectionState.Reconnecting("", 0))
            publishState(this)
        } else {
            removeForeground()
            stopSelf()
        }
        return true
    }

    override fun includeAllNetworks(): Boolean = false

    /**
     * Returns at once when a runtime or recovery already exists, so repeated restart intents don't
     * start a second recovery.
     */
    fun handleSystemRestart(startId: Int) {
        if (runtimeActive || recoveryTask != null) return
        if (cleanupFailed || isDisconnectRequested()) {
            logDebug("System restart suppressed by user intent or exhausted budget")
            removeForeground()
            stopSelf()
            return
        }
        val startedAt = System.currentTimeMillis()
        // At most 3 sticky restarts within a 90 s window; afterwards the budget stays exhausted.
        val budget = filesDir.runCatching {
            if (File(this, "vpn-system-restart-exhausted").exists()) {
                false
            } else {
                val fields = if (File(this, "vpn-system-restart-budget").exists()) {
                    File(this, "vpn-system-restart-budget").readText().split(":")
                } else {
                    emptyList()
                }
                val window = fields.getOrNull(0)?.toLongOrNull() ?: startedAt
                val used = fields.getOrNull(1)?.toIntOrNull() ?: 0
                val elapsed = startedAt - window
                if (used >= VpnReconnectPolicy.MAX_RECONNECT_ATTEMPTS || elapsed < 0L || elapsed >= VpnReconnectPolicy.MAX_RECONNECT_DURATION_MILLIS) {
                    File(this, "vpn-system-restart-exhausted").writeText("1")
                    false
                } else {
                    File(this, "vpn-system-restart-budget").writeText("$window:${used + 1}")
                    true
                }
            }
        }.getOrDefault(false)
        // With no budget left the stored session is marked terminal and the service goes down as
        // Disconnected.
        if (!budget) {
            runCatching {
                runBlocking(EmptyCoroutineContext) {
                    sessionStore.load()?.let { sessionStore.save(VpnSystemRestartBudget.terminalSession(it)) }
                }
            }.onFailure { error -> logDebug("system restart terminal persistence failed: ${error.message}") }
            VpnRuntimeCoordinator.updateDisconnected()
            removeForeground()
            stopSelf()
            return
        }
        try {
            // Foreground is entered before the stored session is read, so the service holds its
            // notification while deciding what to restore.
            VpnRuntimeCoordinator.updateState(VpnConnectionState.Reconnecting("", 0))
            startForegroundNotification("Sample Tunnel", VpnRuntimeCoordinator.state.value)
            val session = runBlocking(EmptyCoroutineContext) { sessionStore.load() }
            // An automatic session that allows reconnects and was not ended by the user goes to a
            // recovery task, as does a system always-on start (startId 1) with no stored session
            // at all.
            if (session != null &&
                session.connectionOwnership == VpnConnectionOwnership.AUTOMATIC_APPLICATION &&
                !session.userInitiatedDisconnect &&
                session.autoReconnectAllowed
            ) {
                startRecoveryTask(startId)
            } else if (session == null && startId == 1) {
                startRecoveryTask(startId)
            } else {
                // A manual session is restored directly, but only if every restore condition of
                // VpnServiceBootstrap holds.
                val restored = VpnServiceBootstrap.payloadForStickyRestart(session)
                if (restored == null) {
                    logDebug("Ignoring sticky restart because there is no restorable VPN session.")
                    removeForeground()
                    stopSelf()
                } else {
                    logDebug("Restoring VPN runtime from persisted session for ${restored.nodeId}.")
                    // A new runtime session, so the old tunnel's exit check can't publish over this one.
                    session?.let(VpnRuntimeCoordinator::startSession)
                    connect(
                        restored.serverName,
                        restored.nodeId,
                        restored.configJson,
                        session?.boostConnectionGeneration,
                        session?.config?.boostConnectionBinding,
                    )
                }
            }
        } catch (e: Exception) {
            failureCount += 1
            cancelRecoveryTask()
            VpnRuntimeCoordinator.updateDisconnected(e.message ?: "VPN recovery startup failed.")
            runCatching { removeForeground() }
            runCatching { stopSelf() }
        }
    }

    /**
     * Only a wake after a recorded sleep start proceeds, and the start is consumed either way. The
     * first matching skip reason wins: 30000 ms asleep with the flag off logs "short_sleep". A
     * running refresh job is cancelled and replaced by the new one.
     */
    fun handleWakeSignal(wakeAt: Long, signal: String) {
        val sleptMs = synchronized(sleepState) {
            val sleepStart = sleepState.element
            if (sleepStart != null) {
                sleepState.element = null
                (wakeAt - sleepStart).coerceAtLeast(0L)
            } else {
                null
            }
        } ?: return
        val conditions = wakeRefreshConditions()
        val skipReason = when {
            sleptMs < 60000L -> "short_sleep"
            !conditions.flagEnabled -> "flag_disabled"
            conditions.userDisconnected || conditions.disconnected -> "user_disconnected"
            conditions.recoveryInFlight || conditions.recoveryBlocked -> "recovery_in_flight"
            !conditions.connected -> "not_connected"
            else -> null
        }
        if (skipReason != null) {
            logDebug("wake_refresh skipped reason=$skipReason sleep_ms=$sleptMs signal=$signal")
            return
        }
        wakeRefreshJob?.cancel()
        wakeRefreshJob = scope.launch { wakeRefresh(this@EltetoVpnService, wakeAt, sleptMs, signal) }
    }

    /**
     * A new DnsTransport is returned on every call.
     */
    override fun localDNSTransport(): LocalDNSTransport = DnsTransport()

    /**
     * While the tun is live the current always-on and lockdown values are read and snapshotted;
     * once it is gone the last snapshot, possibly restored in onCreate, is used, and the live
     * values only when none exists. The lockdown file is rewritten only when its text changes.
     */
    fun syncSystemPolicy() {
        val tunnelLive = tunDescriptor != null
        val alwaysOn = isAlwaysOnEnabled()
        val lockdown = isLockdownActive()
        if (tunnelLive) {
            policySnapshot = Pair(alwaysOn, lockdown)
        }
        val policy = if (tunnelLive) {
            Pair(alwaysOn, lockdown)
        } else {
            policySnapshot ?: Pair(alwaysOn, lockdown)
        }
        val alwaysOnValue = policy.first
        val lockdownValue = policy.second
        runCatching {
            val file = File(filesDir, "vpn-system-lockdown")
            val text = if (lockdownValue) "1" else "0"
            if (!file.exists() || file.readText().trim() != text) {
                file.writeText(text)
            }
        }
        runCatching { File(filesDir, "vpn-system-always-on").writeText(if (alwaysOnValue) "1" else "0") }
        runCatching { File(filesDir, "vpn-system-policy-observed").writeText("1") }
        val message = "system policy tunnel_live=$tunnelLive always_on=$alwaysOnValue lockdown=$lockdownValue"
        if (message != lastPolicyLog) {
            lastPolicyLog = message
            logDebug(message)
        }
    }

    /**
     * VpnService.isAlwaysOn exists from Android Q; older versions and any exception report false.
     */
    fun isAlwaysOnEnabled(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (runCatching { isAlwaysOn }.getOrDefault(false)) return true
        }
        return false
    }

    /**
     * Same pattern as isAlwaysOnEnabled, for VpnService.isLockdownEnabled.
     */
    fun isLockdownActive(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (runCatching { isLockdownEnabled }.getOrDefault(false)) return true
        }
        return false
    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    /**
     * A policy snapshot kept by this instance wins; otherwise the breadcrumb from the last
     * onDestroy is parsed against the current boot count. The file is deleted after reading, so a
     * breadcrumb is used at most once.
     */
    override fun onCreate() {
        super.onCreate()
        val current = policySnapshot
        val persistedAtStop =
            runCatching { File(filesDir, "vpn-system-policy-at-stop").readText() }.getOrNull()
        val bootCount =
            runCatching { Settings.Global.getInt(contentResolver, Settings.Global.BOOT_COUNT, -1) }.getOrDefault(-1)
        val atStopSystemPolicy = parseSystemVpnStopSnapshot(persistedAtStop, bootCount.takeIf { it >= 0 })
        policySnapshot = current ?: atStopSystemPolicy
        runCatching {
            File(filesDir, "vpn-system-policy-at-stop").delete()
        }
        LibboxRuntimeInitializer.ensureInitialized(this, false)
        DefaultNetworkMonitor.ensureStarted(this)
        if (!screenReceiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_USER_PRESENT)
                addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            // The flag records only a successful registration, so onDestroy unregisters only what
            // was registered.
            screenReceiverRegistered = runCatching {
                ContextCompat.registerReceiver(this, screenStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }.isSuccess
        }
        // Keeps the notification in step with coordinator state and connectingState until
        // eventScope is cancelled in onDestroy.
        eventScope.launch {
            VpnNotificationRefresher.collect(
                VpnRuntimeCoordinator.state,
                connectingState,
                RefreshNotificationFunction(this@EltetoVpnService),
            )
        }
        logDebug("service created")
    }

    /**
     * Steps needing no lock run now: userStopped, the policy breadcrumb, the receiver and the tun.
     * Recovery, boost state and the CommandServer are cleaned up in a queued block that waits for
     * any command still holding serviceLock.
     */
    override fun onDestroy() {
        userStopped = true
        // The breadcrumb uses live policy values only if the tun was still open; otherwise the
        // last snapshot is kept, matching syncSystemPolicy.
        val tunnelWasLive = tunDescriptor != null
        val alwaysOn = isAlwaysOnEnabled()
        val lockdown = isLockdownActive()
        val systemPolicy =
            if (tunnelWasLive) {
                Pair(alwaysOn, lockdown)
            } else {
                policySnapshot ?: Pair(alwaysOn, lockdown)
            }
        val alwaysOnFlag = if (systemPolicy.first) 1 else 0
        val lockdownFlag = if (systemPolicy.second) 1 else 0
        // Breadcrumb for the next onCreate(): "alwaysOn,lockdown,bootCount".
        runCatching {
            val file = File(filesDir, "vpn-system-policy-at-stop")
            val bootCount = runCatching {
                Settings.Global.getInt(contentResolver, Settings.Global.BOOT_COUNT, -1)
            }.getOrDefault(-1).takeIf { it >= 0 }
            file.writeText("$alwaysOnFlag,$lockdownFlag,${bootCount ?: -1}")
        }
        // After a user disconnect the observed-policy marker is removed.
        if (File(filesDir, "vpn-user-disconnected").exists()) {
            runCatching { File(filesDir, "vpn-system-policy-observed").delete() }
        }
        wakeRefreshJob?.cancel()
        wakeRefreshJob = null
        if (screenReceiverRegistered) {
            screenReceiverRegistered = false
            runCatching { unregisterReceiver(screenStateReceiver) }
        }
        // Closed now rather than in the queued block, so the tun goes away with the service even
        // while a command still holds the lock.
        tunDescriptor?.runCatching { close() }
        tunDescriptor = null
        eventScope.cancel()
        launchOnScope {
            logDebug("service destroyed")
            cancelRecoveryTask()
            clearBoostState()
            runCatching { commandServer?.close() }
            // Runs last, after the recovery task is cancelled and the boost state is cleared.
            scope.cancel()
        }
        super.onDestroy()
    }

    /**
     * The system revoked the VPN. userStopped and the token stop pending connects, the marker
     * keeps the revoke time, the tun closes at once, and full teardown waits for the lock.
     */
    override fun onRevoke() {
        userStopped = true
        failureCount += 1
        val revokedAt = System.currentTimeMillis()
        runCatching { File(filesDir, "vpn-system-revoked").writeText(revokedAt.toString()) }
        tunDescriptor?.runCatching { close() }
        launchOnScope {
            logDebug("onRevoke: system revoked the VPN, marker written")
            handleDisconnect(false)
        }
    }

    /**
     * Runs on the main thread before the command is queued. Returning START_STICKY for everything
     * except DISCONNECT means a killed service is restarted with a null intent, which
     * handleCommand treats as a system restart.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // A stop with no recovery generation is an outside stop. Closing the tun here cuts traffic
        // before the queued handleDisconnect runs; the marker is written when extra_user_initiated
        // is true or missing.
        if (intent != null &&
            action == "com.elteto.core.vpn.runtime.singbox.DISCONNECT" &&
            !intent.hasExtra("extra_recovery_generation")
        ) {
            userStopped = true
            if (intent.getBooleanExtra("extra_user_initiated", true)) {
                runCatching {
                    File(filesDir, "vpn-user-disconnected").writeText("1")
                }
            }
            tunDescriptor?.runCatching { close() }
        }
        // Only a connect can lift userStopped, and never while the disconnect marker exists.
        if (action == "com.elteto.core.vpn.runtime.singbox.CONNECT" && !isDisconnectRequested()) {
            userStopped = false
        }
        if (action == "com.elteto.core.vpn.runtime.singbox.CONNECT" ||
            action == "android.net.VpnService" ||
            intent == null
        ) {
            // The disconnect marker stops connect and restart requests before any foreground
            // notification is shown.
            if (isDisconnectRequested()) {
                stopSelf()
                return START_NOT_STICKY
            }
            startForegroundNotification("Sample Tunnel", VpnRuntimeCoordinator.state.value)
        }
        launchOnScope { handleCommand(intent) }
        return if (action == "com.elteto.core.vpn.runtime.singbox.DISCONNECT") START_NOT_STICKY else START_STICKY
    }

    /**
     * Called by libbox on its own thread to build the tun. Missing IPv4 addresses or routes fall
     * back to a fixed address and a default route; an IPv6 default route is added only when an
     * IPv6 address exists, and the DNS server falls back to a fixed address when blank.
     */
    override fun openTun(options: TunOptions): Int {
        if (userStopped || isDisconnectRequested()) {
            throw IllegalStateException("VPN stopped by user.")
        }
        // A non-null prepare intent means the user never granted VPN consent for this app, so the
        // builder would fail.
        if (VpnService.prepare(this) != null) {
            throw IllegalStateException("VPN permission not granted.")
        }
        val inet4 = toPrefixList(options.getInet4Address())
        val inet6 = toPrefixList(options.getInet6Address())
        val routes4 = toPrefixList(options.getInet4RouteAddress())
        val routes6 = toPrefixList(options.getInet6RouteAddress())
        val exclude4 = toPrefixList(options.getInet4RouteExcludeAddress())
        val exclude6 = toPrefixList(options.getInet6RouteExcludeAddress())
        val includePackage = options.getIncludePackage()
        val includePkgs: List<String> = if (includePackage == null) {
            emptyList()
        } else {
            ArrayList<String>().apply { while (includePackage.hasNext()) add(includePackage.next()) }
        }
        val excludePackage = options.getExcludePackage()
        val excludePkgs: List<String> = if (excludePackage == null) {
            emptyList()
        } else {
            ArrayList<String>().apply { while (excludePackage.hasNext()) add(excludePackage.next()) }
        }
        val dnsServer = options.getDNSServerAddress()?.value
        logDebug("openTun options: mtu=${options.getMTU()} inet4=${inet4.map { "${it.address()}/${it.prefix()}" }} inet6=${inet6.map { "${it.address()}/${it.prefix()}" }} route4=${routes4.map { "${it.address()}/${it.prefix()}" }} route6=${routes6.map { "${it.address()}/${it.prefix()}" }} exclude4=${exclude4.map { "${it.address()}/${it.prefix()}" }} exclude6=${exclude6.map { "${it.address()}/${it.prefix()}" }} dns=$dnsServer include=${includePkgs} exclude=${excludePkgs}")
        writeDebugMessage("openTun mtu=${options.getMTU()} inet4=${inet4.map { "${it.address()}/${it.prefix()}" }} inet6=${inet6.map { "${it.address()}/${it.prefix()}" }} route4=${routes4.map { "${it.address()}/${it.prefix()}" }} route6=${routes6.map { "${it.address()}/${it.prefix()}" }} exclude4=${exclude4.map { "${it.address()}/${it.prefix()}" }} exclude6=${exclude6.map { "${it.address()}/${it.prefix()}" }} dns=$dnsServer include=${includePkgs} exclude=${excludePkgs}")
        val builder = Builder()
            .setSession("Sample Tunnel")
            .setMtu(options.getMTU())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setMetered(false)
        }
        if (inet4.isEmpty()) {
            builder.addAddress("172.19.0.1", 30)
        } else {
            inet4.forEach {
                logDebug("addAddress4 ${it.address()}/${it.prefix()}")
                builder.addAddress(it.address(), it.prefix())
            }
        }
        inet6.forEach {
            logDebug("addAddress6 ${it.address()}/${it.prefix()}")
            builder.addAddress(it.address(), it.prefix())
        }
        builder.addDnsServer(dnsServer?.takeIf { it.isNotBlank() } ?: "1.1.1.1")
        if (routes4.isEmpty()) {
            builder.addRoute("0.0.0.0", 0)
        } else {
            routes4.forEach {
                logDebug("addRoute4 ${it.address()}/${it.prefix()}")
                builder.addRoute(it.address(), it.prefix())
            }
        }
        if (routes6.isEmpty()) {
            if (inet6.isNotEmpty()) builder.addRoute("::", 0)
        } else {
            routes6.forEach {
                logDebug("addRoute6 ${it.address()}/${it.prefix()}")
                builder.addRoute(it.address(), it.prefix())
            }
        }
        // VpnService.Builder.excludeRoute exists only from Android 13, so exclusions are dropped
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            exclude4.forEach {
                logDebug("excludeRoute4 ${it.address()}/${it.prefix()}")
                builder.excludeRoute(IpPrefix(InetAddress.getByName(it.address()), it.prefix()))
            }
            exclude6.forEach {
                logDebug("excludeRoute6 ${it.address()}/${it.prefix()}")
                builder.excludeRoute(IpPrefix(InetAddress.getByName(it.address()), it.prefix()))
            }
        }
        // Packages that can't be added, such as uninstalled ones, are skipped one by one instead
        // of failing the tunnel.
        includePkgs.forEach { runCatching { builder.addAllowedApplication(it) } }
        excludePkgs.forEach { runCatching { builder.addDisallowedApplication(it) } }
        return runCatching { builder.establish() }
            .onFailure { error ->
                Log.e("EltetoVpnService", "builder.establish failed", error)
                writeDebugMessage("builder.establish failed: ${error.message}")
            }
            .getOrNull()
            ?.let { fd ->
                tunDescriptor
                    ?.takeIf { it !== fd }
                    ?.runCatching { close() }
                    ?.onFailure { error ->
                        Log.w(
                            "EltetoVpnService",
                            "stale tun descriptor close failed",
                            error,
                        )
                        writeDebugMessage(
                            "stale tun descriptor close failed: ${error.message}",
                        )
                    }
                tunDescriptor = fd
                // A user stop can arrive on the main thread while establish runs, so the check is
                // repeated and the new tun is closed rather than handed to libbox.
                if (userStopped || isDisconnectRequested()) {
                    fd.close()
                    tunDescriptor = null
                    throw IllegalStateException("VPN stopped by user.")
                }
                // libbox gets the raw descriptor number while tunDescriptor keeps the owning
                // ParcelFileDescriptor, which the teardown paths close.
                fd.fd
            }
            ?: throw IllegalStateException("Failed to establish TUN interface.")
    }

    /**
     * Blocks the calling thread. With no traffic snapshot an empty VpnTrafficSnapshot is reported.
     */
    fun pendingTrafficReport(record: BoostRecoveryRecord): PendingTrafficDisconnectReport? = runBlocking {
        BoostFallbackSessionPolicy.endedConnection(
            sessionStore.load(),
            record.leaseNodeId,
            record.connectionGeneration,
            trafficSnapshot?.snapshot ?: VpnTrafficSnapshot(),
            System.currentTimeMillis(),
        )
    }

    /**
     * Writes the fallback event and then clears the stored recovery record for that lease and
     * generation, so the same record is not acted on again. Any store error is swallowed.
     */
    fun recordBoostAttempt(
        binding: BoostRecoveryRecord,
        nodeId: String?,
        activated: Boolean,
        deadlineReached: Boolean,
        traffic: PendingTrafficDisconnectReport?,
    ) {
        runCatching {
            val store = boostStore.value
            val event = BoostFallbackEvent(
                binding.leaseId,
                binding.connectionGeneration,
                binding.grantId,
                nodeId,
                activated,
                SystemClock.elapsedRealtime(),
                binding.firstExperience,
                deadlineReached,
                traffic,
                null,
            )
            store.writeFallbackEvent(event)
            store.clearRecovery(binding.leaseId, binding.connectionGeneration)
        }
    }

    /**
     * Each refresh also syncs the system policy files, so every state change the notification sees
     * rewrites them.
     */
    fun refreshNotification(phase: VpnNotificationPhase) {
        syncSystemPolicy()
        // Notifications are posted only after startForeground, with the same id 4001, so they
        // replace the foreground one. The check and the post hold the service's lock, as
        // removeForeground does, so a refresh on the main thread cannot post the notification
        // again just after a stop on another thread removed it.
        synchronized(this) {
            if (foregroundStarted) {
                notificationHelper.value.update(notificationTitle, phase, notificationExtras)
            }
        }
    }

    override fun readWIFIState(): WIFIState? = null

    override fun registerMyInterface(name: String?) {}

    /**
     * The field is cleared at once on the caller's thread, so identity checks against recoveryTask
     * fail from here on; the task is closed later on the main thread.
     */
    fun cancelRecoveryTask() {
        val task = recoveryTask
        recoveryTask = null
        if (task != null) {
            getMainHandler().post { task.close() }
        }
    }

    /**
     * The libbox notification's content is ignored; only the service state is republished.
     */
    override fun sendNotification(notification: Notification) {
        publishState(this)
    }

    override fun serviceReload() {}

    /**
     * libbox asks the service to stop. The token is taken when libbox calls; if any command
     * advanced it before the queued block runs, the stop is dropped. A stop with nothing running
     * is also ignored.
     */
    override fun serviceStop() {
        val generation = failureCount
        launchOnScope {
            // Only stop if nothing newer was scheduled and something is still running.
            if (generation == failureCount &&
                (runtimeActive || recoveryTask != null || tunDescriptor != null || pendingBoostGeneration != null)
            ) {
                failureCount++
                logDebug("serviceStop")
                // activeNodeId is cleared only after a full teardown, so a partial one still knows
                // its node.
                if (handleDisconnect(false)) {
                    activeNodeId = null
                }
            }
        }
    }

    override fun setSystemProxyEnabled(isEnabled: Boolean) {}

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DefaultNetworkMonitor.setListener(listener)
    }

    override fun startNeighborMonitor(listener: NeighborUpdateListener?) {}

    override fun systemCertificates(): StringIterator = StringListIterator(emptyList())

    /**
     * Holds the same lock as refreshNotification so a refresh cannot post the notification again
     * after this removes it.
     */
    fun removeForeground() = synchronized(this) {
        foregroundStarted = false
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * A partial teardown is retried first. With no pending generation there is nothing to check. A
     * stored record that fails to match the connection turns FALL_BACK and ACTIVATION_TIMEOUT into
     * DISCONNECT, which also means record is non-null whenever those two branches run.
     */
    fun evaluateBoostRecovery(force: Boolean) {
        if (cleanupFailed) {
            handleDisconnect(false)
            return
        }
        val generation = pendingBoostGeneration ?: return
        val record = runCatching { boostStore.value.readRecovery() }.getOrNull()
        val now = SystemClock.elapsedRealtime()
        val activationDeadline = record?.activationDeadlineElapsedMillis
        // A deadline counts as reached only while no lease expiry is set; force treats it as
        // reached immediately.
        val deadlineReached = record != null && activationDeadline != null &&
            record.leaseExpiresAtElapsedMillis == null && (force || now >= activationDeadline)
        // A record from another generation or node is stale; IGNORE clears local boost state
        // without touching the tunnel. No stored record, or no active node, leaves nothing to
        // fall back from.
        var plan = decideBoostFallback(record, activeNodeId, generation, now, force)
        if (record == null ||
            !boostRecoveryMatchesConnection(
                record,
                boostBinding,
                boostBinding?.product.orEmpty(),
                boostBinding?.environment.orEmpty(),
                now,
            )
        ) {
            if (listOf(BoostFallbackDecision.FALL_BACK, BoostFallbackDecision.ACTIVATION_TIMEOUT).contains(plan)) {
                plan = BoostFallbackDecision.DISCONNECT
            }
        }

        when (plan) {
            BoostFallbackDecision.WAIT -> Unit
            BoostFallbackDecision.FALL_BACK -> fallbackToBoostCandidate(record!!, deadlineReached)
            BoostFallbackDecision.ACTIVATION_TIMEOUT -> fallbackToBoostCandidate(record!!, true)
            BoostFallbackDecision.IGNORE -> clearBoostState()
            BoostFallbackDecision.DISCONNECT -> {
                logDebug("boost fallback: recovery unusable, disconnecting")
                if (record != null) {
                    recordBoostAttempt(
                        record,
                        null,
                        false,
                        deadlineReached,
                        pendingTrafficReport(record),
                    )
                }
                handleDisconnect(false)
            }
        }
    }

    override fun underNetworkExtension(): Boolean = false

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    /**
     * On versions before Android Q, findConnectionOwner cannot look up owners, so libbox is told
     * to use procfs instead.
     */
    override fun useProcFS(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * Example: previous 5 and elapsedRealtimeNanos 1000000 give 1000000; a second call in the same
     * nanosecond gives 1000001. The task is started on the main thread only if no other task
     * replaced it meanwhile.
     */
    fun startRecoveryTask(startId: Int) {
        // The Ref lets the callback refer to the task even though it is built before the task
        // exists. Generations are max(previous + 1, elapsedRealtimeNanos), so they only rise.
        val generation = generationCounter.updateAndGet { previous ->
            maxOf(previous + 1, SystemClock.elapsedRealtimeNanos())
        }
        val taskRef = Ref.ObjectRef<ConnectionRecoveryBinding>()
        val task = ConnectionRecoveryBinding(this, generation, startId) {
            // The task is cleared only if it is still the one this callback belongs to. The
            // service stops only when no runtime is active to keep it alive.
            if (recoveryTask === taskRef.element) {
                recoveryTask = null
                if (!runtimeActive) {
                    VpnRuntimeCoordinator.updateDisconnected("Automatic recovery unavailable.")
                    removeForeground()
                    stopSelf()
                }
            }
        }
        taskRef.element = task
        recoveryTask = task
        getMainHandler().post { if (recoveryTask === task) task.start() }
    }

    /**
     * Resets per-connection state, sets up boost monitoring when a generation is given, then
     * starts the config. Failure cleanup mirrors handleDisconnect: parts that failed to close keep
     * their state and leave cleanupFailed set, and only a clean failure stops the service.
     */
    fun connect(
        serverName: String?,
        nodeId: String,
        configJson: String,
        boostGeneration: Long?,
        binding: BoostConnectionBinding?,
    ) {
        activeNodeId = nodeId
        boostBinding = binding
        recoveryBlocked = false
        connectingState.value = false
        val session = runBlocking(EmptyCoroutineContext) { sessionStore.load() }
        // Localized server names are taken only from a stored session for the same node.
        notificationExtras = session
            ?.takeIf { it.nodeId == nodeId }
            ?.serverNameI18n
        stopTrafficMonitor()
        getMainHandler().removeCallbacks(wakeRefreshRunnable)
        pendingBoostGeneration = boostGeneration
        if (boostGeneration != null) {
            val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            boostScope = monitorScope
            val accumulator = BoostTrafficSnapshotHolder()
            trafficSnapshot = accumulator
            // The poller feeds traffic samples into the holder, which later supplies
            // pendingTrafficReport.
            val poller = LibboxCommandClientBridge(monitorScope, BoostRecordFunction(accumulator))
            poller.beginSession(0)
            poller.ensureConnected()
            trafficRecorder = poller
            getMainHandler().postDelayed(wakeRefreshRunnable, 15000L)
        }
        VpnRuntimeCoordinator.updateState(VpnConnectionState.Connecting(nodeId))
        VpnRuntimeCoordinator.updateDebugConfig(configJson)
        var didAttempt = false
        runCatching {
            startForegroundNotification(serverName, VpnRuntimeCoordinator.state.value)
            // Set only once the foreground notification is up, so a failure before that point is
            // never left to the recovery task.
            didAttempt = true
            val server = commandServer ?: CommandServer(this, this).also {
                commandServer = it
            }
            server.checkConfig(configJson)
            serviceStarted = true
            val startedBefore = commandServerStarted
            server.startOrReloadService(configJson, OverrideOptions())
            // start() is called only on the first connect of this CommandServer; reconnects reuse
            // the running server.
            if (!startedBefore) {
                server.start()
                commandServerStarted = true
            }
            runtimeActive = true
            VpnRuntimeCoordinator.updateServiceConnected(nodeId)
            publishState(this@EltetoVpnService)
        }.onFailure { error ->
            Log.e("EltetoVpnService", "handleConnect failed", error)
            writeDebugMessage("handleConnect failed: ${error.message}")
            val tun = tunDescriptor
            val closeFailed = runCatching {
                if (serviceStarted) {
                    val server = commandServer ?: error("Required value was null.")
                    server.closeService()
                }
            }.isFailure
            if (!closeFailed) {
                serviceStarted = false
            }
            val tunCloseFailed = if (tun != null) runCatching { tun.close() }.isFailure else false
            val cleanupSucceeded = !closeFailed && !tunCloseFailed
            if (!tunCloseFailed) {
                tunDescriptor = null
            }
            // Example: closeService succeeds but the tun close throws: cleanupFailed becomes true,
            // runtimeActive and the boost state stay, and the state goes to Disconnecting instead
            // of Disconnected.
            cleanupFailed = !cleanupSucceeded
            if (cleanupSucceeded) {
                runtimeActive = false
            }
            failureCount += 1
            if (cleanupSucceeded) {
                clearBoostState()
                boostBinding = null
            }
            val recovery = recoveryTask
            val generation = lastStartGeneration
            // A running recovery task of the same generation retries non-permission failures itself.
            val recoveryShouldHandle =
                cleanupSucceeded &&
                    didAttempt &&
                    recovery != null &&
                    generation != null &&
                    generation == recovery.requestGeneration &&
                    error !is SecurityException &&
                    error !is Error &&
                    error.message?.contains("permission", ignoreCase = true) != true
            if (recoveryShouldHandle) {
                VpnRuntimeCoordinator.updateDisconnected(error.message ?: "Failed to start VPN runtime.")
                VpnRuntimeCoordinator.updateState(VpnConnectionState.Reconnecting(nodeId, 0))
                return@onFailure
            }
            if (cleanupSucceeded) {
                VpnRuntimeCoordinator.updateDisconnected(error.message ?: "Failed to start VPN runtime.")
            } else {
                VpnRuntimeCoordinator.updateState(VpnConnectionState.Disconnecting)
            }
            cancelRecoveryTask()
            if (cleanupSucceeded) {
                runCatching { removeForeground() }
                runCatching { stopSelf() }
            }
        }
    }

    /**
     * The notification uses the id that updates reuse, so each update replaces it. Android 14 and
     * later need the special-use type; older versions pass 0.
     */
    fun startForegroundNotification(title: String?, state: VpnConnectionState) {
        notificationTitle = title
        val notification = notificationHelper.value.build(
            title,
            state.notificationPhase(connectingState.value),
            notificationExtras,
        )
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        ServiceCompat.startForeground(this, 4001, notification, type)
        foregroundStarted = true
    }

    /**
     * Drops boost tracking in one step: the pending generation, the binding, the delayed wake
     * check and the traffic monitor.
     */
    fun clearBoostState() {
        pendingBoostGeneration = null
        boostBinding = null
        getMainHandler().removeCallbacks(wakeRefreshRunnable)
        stopTrafficMonitor()
    }
}

/**
 * The gates a wake refresh checks, as read by EltetoVpnService.wakeRefreshConditions.
 */
data class WakeRefreshConditions(
    val flagEnabled: Boolean,
    val connected: Boolean,
    val userDisconnected: Boolean,
    val disconnected: Boolean,
    val recoveryInFlight: Boolean,
    val recoveryBlocked: Boolean,
)
