package com.elteto.core.vpn.runtime.singbox

import C7.NotificationPhaseMapper
import E.RecoveryBlockMarker
import E.ServiceRunnable
import P4.LibboxListIterator
import Q2.ScreenStateReceiver
import Q5.TaskInvoker
import a3.StringListIterator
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
import app.session2.VpnServiceCallback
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
import io.sentry.L0_2
import io.sentry.S2_2
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.util.concurrent.atomic.AtomicLong
import app.model.BoostBindingRules
import app.model.BoostConnectionBinding
import app.model.BoostFallbackEvent
import app.model.BoostRecoveryPlan
import app.model.BoostRecoveryRecord
import app.model.Connected
import app.model.Connecting
import app.model.PendingTrafficDisconnectReport
import app.model.Reconnecting
import app.model.Recovering
import app.model.SessionOwner
import app.model.Stopping
import app.model.VpnState
import app.model.VpnTrafficSnapshot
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
import app.storage.BoostEventWrite
import app.storage.BoostLeaseUpdate
import app.storage.BoostStateStore
import app.storage.DiagnosticLog
import app.storage.EventLogger
import app.storage.LogCategory
import app.storage.LogChannel
import app.storage.LogLevel
import app.storage.RuntimeStore
import n6.RecoverySessionAction
import n6.VpnRecoverySession
import app.vpn.ActiveNodePersistTask
import app.vpn.DefaultNetworkMonitor
import app.vpn.InterfaceControlDecision
import app.vpn.NextGeneration
import app.vpn.NotificationPhase
import app.vpn.PendingTrafficReportTask
import app.vpn.PersistedSessionLoadTask
import app.vpn.PersistedSessionReadTask
import app.vpn.PlatformHooks
import app.vpn.RestartExhaustedPersistTask
import app.vpn.RestoredConnection
import app.vpn.ServiceEventCollector
import app.vpn.ServiceLifecycleAction
import app.vpn.ServiceStopTask
import app.vpn.SingboxConfigBuilder
import app.vpn.TrafficAccumulator
import app.vpn.TrafficPoller
import app.vpn.UserDisconnectPersistTask
import app.vpn.VpnBuilderCompat
import app.vpn.VpnNotificationFactory
import app.vpn.VpnRuntimeBridge
import app.vpn.WakeRefreshConditions
import app.vpn.WakeRefreshTask
import z6.f_2

class EltetoVpnService : VpnService(), PlatformInterface, CommandServerHandler {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val serviceLock = Mutex()
    val notificationHelper: Lazy<VpnNotificationFactory> = lazy { VpnNotificationFactory(this) }
    val eventScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val connectingState = MutableStateFlow(false)

    // Holds the time the device went to sleep; consumed on the next wake signal.
    val sleepState = L0_2(10, false)
    val screenStateReceiver = ScreenStateReceiver(8, this)
    val sessionStore: Lazy<RuntimeStore> = lazy { RuntimeStore(this) }
    val boostStore: Lazy<BoostStateStore> = lazy { BoostStateStore(this) }
    val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }
    val wakeRefreshRunnable = ServiceRunnable(22, this)

    @Volatile var cleanupFailed = false
    @Volatile var userStopped = false
    var serviceStarted = false
    var notificationTitle: String? = null
    var notificationExtras: Map<*, *>? = null
    var foregroundStarted = false
    @Volatile var wakeRefreshJob: Job? = null
    var screenReceiverRegistered = false
    var activeNodeId: String? = null
    @Volatile var runtimeActive = false
    var lastStartGeneration: Long? = null
    @Volatile var failureCount = 0L
    var pendingBoostGeneration: Long? = null
    var boostBinding: BoostConnectionBinding? = null
    var boostScope: CoroutineScope? = null
    var trafficRecorder: TrafficPoller? = null
    var trafficSnapshot: TrafficAccumulator? = null
    @Volatile var recoveryTask: VpnRecoverySession? = null
    var commandServer: CommandServer? = null
    var commandServerStarted = false
    @Volatile var tunDescriptor: ParcelFileDescriptor? = null

    // (alwaysOn, lockdown) as last observed while the tunnel was live.
    @Volatile var policySnapshot: Pair<Boolean, Boolean>? = null
    @Volatile var recoveryBlocked = false
    var lastPolicyLog: String? = null

    companion object {
        @JvmField
        val generationCounter = AtomicLong()

        @JvmStatic
        fun getRuntimeStore(service: EltetoVpnService): RuntimeStore = service.sessionStore.value

        @JvmStatic
        fun sendReloadReason(receiver: ResultReceiver?, reason: String) {
            if (receiver != null) {
                val b = Bundle()
                b.putString("reload_reason", reason)
                receiver.send(0, b)
            }
        }

        @JvmStatic
        fun publishState(service: EltetoVpnService) {
            service.handleStatusPublish(
                NotificationPhaseMapper.phaseFor(VpnRuntimeBridge.state.value, service.connectingState.value),
            )
        }

        @JvmStatic
        fun toPrefixList(iterator: RoutePrefixIterator?): List<RoutePrefix> {
            if (iterator == null) return emptyList()
            val list = ArrayList<RoutePrefix>()
            while (iterator.hasNext()) list.add(iterator.next())
            return list
        }
    }

    fun launchOnScope(function: () -> Unit) {
        // Every lifecycle action runs under serviceLock, one at a time.
        scope.launch { serviceLock.withLock { function() } }
    }

    fun getMainHandler(): Handler = mainHandler.value

    fun logDebug(message: String) {
        val channel = LogChannel.VPN
        DiagnosticLog.append(this, channel, "EltetoVpnService $message")
        EventLogger.forChannel(this, channel).log(
            LogLevel.DEBUG,
            LogCategory.TUNNEL,
            "tunnel_debug",
            attributes = mapOf("source" to "EltetoVpnService", "msg" to message),
        )
    }

    override fun writeDebugMessage(message: String) {
        DiagnosticLog.append(this, LogChannel.VPN, "libbox $message")
    }

    fun wakeRefreshConditions(): WakeRefreshConditions {
        // A missing or unreadable flag file means enabled; only content that trims to "0" disables
        // wake refresh.
        val flag = runCatching { File(filesDir, "vpn-wake-refresh-enabled").readText() }.getOrNull()
        val flagEnabled = flag?.trim() != "0"
        val connected = runtimeActive && tunDescriptor != null && VpnRuntimeBridge.state.value is Connected
        val userDisconnected = userStopped ||
            File(filesDir, "vpn-user-disconnected").exists() ||
            PlatformHooks.stopRequest(this) != null
        val disconnected = cleanupFailed || VpnRuntimeBridge.state.value is Stopping
        // Recovery counts as in flight if a task exists or a connect is running, not only when the
        // published state says so.
        val recoveryInFlight = if (recoveryTask == null && !connectingState.value) {
            val state = VpnRuntimeBridge.state.value
            state is Reconnecting || state is Recovering
        } else {
            true
        }
        val blocked = recoveryBlocked || RecoveryBlockMarker.isActive(this)
        return WakeRefreshConditions(flagEnabled, connected, userDisconnected, disconnected, recoveryInFlight, blocked)
    }

    @Throws(IOException::class)
    override fun autoDetectInterfaceControl(fd: Int) {
        // When recovery is blocked, throwing skips protect(fd), so the socket is not exempted from
        // the tunnel and libbox sees the call fail. The release file lifts the block on the first
        // check after it appears; the file itself is not removed here.
        when {
            !recoveryBlocked -> InterfaceControlDecision.ALLOW
            File(filesDir, "vpn-recovery-block-release").exists() -> InterfaceControlDecision.RELEASE_AND_ALLOW
            else -> InterfaceControlDecision.REJECT
        }.let { decision ->
            when (decision) {
                InterfaceControlDecision.ALLOW -> Unit
                InterfaceControlDecision.RELEASE_AND_ALLOW -> {
                    recoveryBlocked = false
                    logDebug("recovery_blocked_routing released by user connect")
                }
                InterfaceControlDecision.REJECT -> throw IOException("recovery_blocked")
            }
        }
        protect(fd)
    }

    fun isDisconnectRequested(): Boolean =
        PlatformHooks.stopRequest(this) != null ||
            File(filesDir, "vpn-user-disconnected").exists() ||
            RecoveryBlockMarker.isActive(this)

    fun stopTrafficMonitor() {
        // The fields are cleared before cancelling, so no code reads a monitor that is shutting
        // down.
        val monitorScope = boostScope
        boostScope = null
        trafficSnapshot = null
        trafficRecorder?.stop()
        trafficRecorder = null
        if (monitorScope != null) {
            monitorScope.coroutineContext[Job]?.cancel()
        }
    }

    override fun clearDNSCache() {}

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DefaultNetworkMonitor.listener = null
        DefaultNetworkMonitor.publish(
            if (DefaultNetworkMonitor.defaultNetwork != null) DefaultNetworkMonitor.currentInterface() else null,
        )
    }

    override fun closeNeighborMonitor(listener: NeighborUpdateListener?) {}

    fun handleConnectIntent(intent: Intent) {
        if (userStopped || isDisconnectRequested()) return
        val serverName = intent.getStringExtra("extra_server_name")
        val nodeId = intent.getStringExtra("extra_node_id") ?: ""
        val configJson = intent.getStringExtra("extra_config_json") ?: ""
        if (configJson.isBlank()) {
            VpnRuntimeBridge.setLastError("Missing VPN config.")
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

    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String,
        sourcePort: Int,
        destinationAddress: String,
        destinationPort: Int,
    ): ConnectionOwner {
        // Before API 29 no owner lookup is available, so every connection is reported as this
        // app's.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ConnectionOwner().apply {
                setUserId(android.os.Process.myUid())
                setUserName(packageName)
                setAndroidPackageNames(StringListIterator(listOf(packageName)))
            }
        }
        val uid = getSystemService(ConnectivityManager::class.java).getConnectionOwnerUid(
            ipProtocol,
            InetSocketAddress(sourceAddress, sourcePort),
            InetSocketAddress(destinationAddress, destinationPort),
        )
        // An unknown owner is reported to libbox as an error rather than as an empty owner.
        if (uid == android.os.Process.INVALID_UID) {
            error("android: connection owner not found")
        }
        val packages = packageManager.getPackagesForUid(uid) ?: emptyArray()
        return ConnectionOwner().apply {
            setUserId(uid)
            setUserName(packages.firstOrNull() ?: "")
            setAndroidPackageNames(StringListIterator(packages.toList()))
        }
    }

    fun fallbackToBoostCandidate(binding: BoostRecoveryRecord, deadlineReached: Boolean) {
        // The traffic report is taken first; clearBoostState() below stops the poller and drops
        // trafficSnapshot.
        val traffic = runBlocking(EmptyCoroutineContext, PendingTrafficReportTask(this, binding, null))
        clearBoostState()
        val server = commandServer
        // Candidates are tried in list order and the first one that reloads wins. If commandServer
        // is null, every candidate fails, and the failed attempt is recorded before disconnecting.
        for (node in binding.fallbackCandidates) {
            val result = runCatching {
                val config = SingboxConfigBuilder.build(node)
                val target = server ?: error("Required value was null.")
                target.checkConfig(config)
                target.startOrReloadService(config, OverrideOptions())
                VpnRuntimeBridge.configJson.value = config
            }
            val failure = result.exceptionOrNull()
            if (failure != null) logDebug("boost fallback candidate ${node.id} failed: ${failure.message}")
            if (result.isSuccess) {
                activeNodeId = node.id
                runBlocking(block = ActiveNodePersistTask(this, node, null))
                recordBoostAttempt(binding, node.id, true, deadlineReached, traffic)
                notificationTitle = node.name
                notificationExtras = null
                publishState(this)
                logDebug("boost fallback switched to ${node.id}")
                return
            }
        }
        recordBoostAttempt(binding, null, false, deadlineReached, traffic)
        handleDisconnect(false)
    }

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
            // VPN networks, this tunnel included, are not offered to libbox as interfaces to bind
            // to.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return@mapNotNull null
            }
            io.nekohasekai.libbox.NetworkInterface().apply {
                name = interfaceName
                index = networkInterface.index
                runCatching {
                    mtu = networkInterface.mtu
                }.onFailure {
                    // 1500 is used when the MTU cannot be read.
                    mtu = 1500
                }
                // The zone suffix is dropped, so "fe80::1%wlan0" with prefix 64 becomes
                // "fe80::1/64".
                addresses = StringListIterator(networkInterface.interfaceAddresses.mapNotNull { address ->
                    address.address?.hostAddress
                        ?.substringBefore('%')
                        ?.plus("/${address.networkPrefixLength}")
                })
                dnsServer = StringListIterator(linkProperties.dnsServers.mapNotNull { address ->
                    address.hostAddress?.substringBefore('%')
                })
                var flags = 0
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
                metered = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }
        }.let { LibboxListIterator(2, it) }
    }

    override fun getSystemProxyStatus(): SystemProxyStatus? = null

    fun handleDisconnect(recovering: Boolean): Boolean {
        // Runs while tunDescriptor is still set, so the policy snapshot is taken from the live
        // tunnel before the descriptor is closed below.
        syncSystemPolicy()
        val userRequestedDisconnect =
            File(filesDir, "vpn-user-disconnected").exists() ||
                PlatformHooks.stopRequest(this) != null
        if (userRequestedDisconnect) {
            VpnRuntimeBridge.onUserDisconnect()
        }
        if (!recovering) {
            cancelRecoveryTask()
        }
        VpnRuntimeBridge.updateState(Stopping)
        logDebug("handleDisconnect start")
        val closeFailed = runCatching {
            if (serviceStarted) {
                val server = commandServer ?: error("Required value was null.")
                server.closeService()
            }
        }.isFailure
        // serviceStarted and tunDescriptor are cleared only after their close succeeds, so a later
        // handleDisconnect can retry whichever close failed.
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
            runBlocking(block = UserDisconnectPersistTask(this, null))
        }
        val cleanupSucceeded = !closeFailed && !descriptorCloseFailed
        // On partial cleanup, cleanupFailed stays set and the state stays Stopping.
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
        VpnRuntimeBridge.setLastError(null)
        logDebug("handleDisconnect completed")
        if (recovering) {
            notificationTitle = "Sample Tunnel"
            notificationExtras = null
            VpnRuntimeBridge.updateState(Reconnecting("", 0))
            publishState(this)
        } else {
            removeForeground()
            stopSelf()
        }
        return true
    }

    override fun includeAllNetworks(): Boolean = false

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
                // Worked example of the budget file "window:used": with "1000:2" and now 50000,
                // elapsed is 49000, so "1000:3" is written and the restart goes ahead. At 60000,
                // used is 3, so the exhausted marker is written instead. The window start is never
                // moved forward, so any restart at 90 s or more after it, or with a negative
                // elapsed time after a clock change, also exhausts the budget.
                if (used >= 3 || elapsed < 0L || elapsed >= 90000L) {
                    File(this, "vpn-system-restart-exhausted").writeText("1")
                    false
                } else {
                    File(this, "vpn-system-restart-budget").writeText("$window:${used + 1}")
                    true
                }
            }
        }.getOrDefault(false)
        if (!budget) {
            runCatching {
                runBlocking(EmptyCoroutineContext, RestartExhaustedPersistTask(this, null))
            }.onFailure { error -> logDebug("system restart terminal persistence failed: ${error.message}") }
            VpnRuntimeBridge.setLastError(null)
            removeForeground()
            stopSelf()
            return
        }
        try {
            VpnRuntimeBridge.updateState(Reconnecting("", 0))
            startForegroundNotification("Sample Tunnel", VpnRuntimeBridge.state.value)
            val session = runBlocking(EmptyCoroutineContext, PersistedSessionLoadTask(this, null))
            // An automatic session is resumed through a recovery task. With no session at all,
            // only the first start of this instance (startId 1) tries recovery.
            if (session != null &&
                session.owner == SessionOwner.AUTOMATIC_APPLICATION &&
                !session.blockedByUser &&
                !session.stopPending &&
                !session.invalidated
            ) {
                startRecoveryTask(startId)
            } else if (session == null && startId == 1) {
                startRecoveryTask(startId)
            } else {
                val restored = if (session != null) {
                    // A manual session is restored directly, but only if it was confirmed running
                    // and ready to launch, and no stop, block or invalidation is pending.
                    val candidate =
                        if (session.owner == SessionOwner.MANUAL_RUNTIME &&
                            !session.blockedByUser &&
                            session.runtimeConfirmed &&
                            session.launchReady &&
                            !session.stopPending &&
                            !session.invalidated
                        ) {
                            session
                        } else {
                            null
                        }
                    if (candidate != null) {
                        RestoredConnection(
                            candidate.serverName,
                            candidate.nodeId,
                            SingboxConfigBuilder.build(candidate.node),
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (restored == null) {
                    logDebug("Ignoring sticky restart because there is no restorable VPN session.")
                    removeForeground()
                    stopSelf()
                } else {
                    logDebug("Restoring VPN runtime from persisted session for ${restored.nodeId}.")
                    connect(
                        restored.serverName,
                        restored.nodeId,
                        restored.configJson,
                        session?.boostGeneration,
                        session?.node?.boostBinding,
                    )
                }
            }
        } catch (e: Exception) {
            failureCount += 1
            cancelRecoveryTask()
            VpnRuntimeBridge.setLastError(e.message ?: "VPN recovery startup failed.")
            runCatching { removeForeground() }
            runCatching { stopSelf() }
        }
    }

    fun handleWakeSignal(wakeAt: Long, signal: String) {
        val tracker = sleepState
        // Several broadcasts (screen on, user present, idle change) can follow one sleep. Taking
        // and clearing the start time under the lock lets only the first of them go on. A negative
        // span from a clock change counts as 0.
        val sleptMs = synchronized(tracker) {
            val sleepStart = tracker.v as Long?
            if (sleepStart != null) {
                tracker.v = null
                (wakeAt - sleepStart).coerceAtLeast(0L)
            } else {
                null
            }
        } ?: return
        val conditions = wakeRefreshConditions()
        // The first matching reason wins. For example, a 45 s sleep logs short_sleep even if the
        // tunnel is also down.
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
        // A newer wake supersedes any refresh still running.
        wakeRefreshJob?.cancel()
        wakeRefreshJob = scope.launch(block = WakeRefreshTask(wakeAt, this, sleptMs, signal, null))
    }

    override fun localDNSTransport(): LocalDNSTransport = PlatformHooks.localDnsTransport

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
            // The lockdown file is rewritten only when its content changes; the log line is
            // written only when the message differs from the last one.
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

    fun isAlwaysOnEnabled(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both checks need API 29. A getter that throws counts as disabled.
            if (runCatching { isAlwaysOn }.getOrDefault(false)) return true
        }
        return false
    }

    fun isLockdownActive(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (runCatching { isLockdownEnabled }.getOrDefault(false)) return true
        }
        return false
    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        val current = policySnapshot
        // The at-stop breadcrumb is read once and then deleted, so a later onCreate does not reuse
        // it. A value already held in policySnapshot is kept in preference.
        val persistedAtStop =
            runCatching { File(filesDir, "vpn-system-policy-at-stop").readText() }.getOrNull()
        val bootCount =
            runCatching { Settings.Global.getInt(contentResolver, Settings.Global.BOOT_COUNT, -1) }.getOrDefault(-1)
        val atStopSystemPolicy = f_2.a(persistedAtStop, bootCount.takeIf { it >= 0 })
        policySnapshot = current ?: atStopSystemPolicy
        runCatching {
            File(filesDir, "vpn-system-policy-at-stop").delete()
        }
        PlatformHooks.register(this)
        DefaultNetworkMonitor.register(this)
        if (!screenReceiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_USER_PRESENT)
                addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            screenReceiverRegistered = runCatching {
                ContextCompat.registerReceiver(this, screenStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }.isSuccess
        }
        eventScope.launch(block = ServiceEventCollector(this, null))
        logDebug("service created")
    }

    override fun onDestroy() {
        userStopped = true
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
        if (File(filesDir, "vpn-user-disconnected").exists()) {
            runCatching { File(filesDir, "vpn-system-policy-observed").delete() }
        }
        wakeRefreshJob?.cancel()
        wakeRefreshJob = null
        if (screenReceiverRegistered) {
            screenReceiverRegistered = false
            runCatching { unregisterReceiver(screenStateReceiver) }
        }
        tunDescriptor?.runCatching { close() }
        tunDescriptor = null
        eventScope.cancel()
        // Final teardown runs on scope under serviceLock, after eventScope is cancelled.
        launchOnScope(ServiceLifecycleAction(this, 3))
        super.onDestroy()
    }

    override fun onRevoke() {
        // A revoke counts as a user stop and as a failure, and its time is recorded before
        // teardown.
        userStopped = true
        failureCount += 1
        val revokedAt = System.currentTimeMillis()
        runCatching { File(filesDir, "vpn-system-revoked").writeText(revokedAt.toString()) }
        tunDescriptor?.runCatching { close() }
        launchOnScope(ServiceLifecycleAction(this, 2))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (intent != null &&
            action == "com.elteto.core.vpn.runtime.singbox.DISCONNECT" &&
            !intent.hasExtra("extra_recovery_generation")
        ) {
            userStopped = true
            // A missing extra counts as user initiated and persists the disconnect marker.
            if (intent.getBooleanExtra("extra_user_initiated", true)) {
                runCatching {
                    File(filesDir, "vpn-user-disconnected").writeText("1")
                }
            }
            tunDescriptor?.runCatching { close() }
        }
        if (action == "com.elteto.core.vpn.runtime.singbox.CONNECT" && !isDisconnectRequested()) {
            userStopped = false
        }
        // A null intent is a sticky restart, and "android.net.VpnService" is the action the system
        // uses to start the service. Each of these gets a foreground notification right away,
        // unless a disconnect is pending.
        if (action == "com.elteto.core.vpn.runtime.singbox.CONNECT" ||
            action == "android.net.VpnService" ||
            intent == null
        ) {
            if (isDisconnectRequested()) {
                stopSelf()
                return START_NOT_STICKY
            }
            startForegroundNotification("Sample Tunnel", VpnRuntimeBridge.state.value)
        }
        launchOnScope(VpnServiceCallback(this, 19, intent))
        // Only DISCONNECT is non-sticky; every other start asks the system to restart the service
        // if it is killed.
        return if (action == "com.elteto.core.vpn.runtime.singbox.DISCONNECT") START_NOT_STICKY else START_STICKY
    }

    override fun openTun(options: TunOptions): Int {
        if (userStopped || isDisconnectRequested()) {
            throw IllegalStateException("VPN stopped by user.")
        }
        // A non-null prepare() result means user consent is still required.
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
            VpnBuilderCompat.applyApi29(builder)
        }
        if (inet4.isEmpty()) {
            // Without IPv4 addresses from libbox, a /30 placeholder is assigned so the interface
            // has an IPv4 address.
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
        // An empty IPv4 route list means all IPv4 traffic goes through the tunnel.
        if (routes4.isEmpty()) {
            builder.addRoute("0.0.0.0", 0)
        } else {
            routes4.forEach {
                logDebug("addRoute4 ${it.address()}/${it.prefix()}")
                builder.addRoute(it.address(), it.prefix())
            }
        }
        if (routes6.isEmpty()) {
            // An IPv6 default route is added only when the tunnel has an IPv6 address.
            if (inet6.isNotEmpty()) builder.addRoute("::", 0)
        } else {
            routes6.forEach {
                logDebug("addRoute6 ${it.address()}/${it.prefix()}")
                builder.addRoute(it.address(), it.prefix())
            }
        }
        // Route exclusion needs API 33; on older releases the exclude lists are logged but not
        // applied.
        if (Build.VERSION.SDK_INT >= 33) {
            exclude4.forEach {
                logDebug("excludeRoute4 ${it.address()}/${it.prefix()}")
                builder.excludeRoute(IpPrefix(InetAddress.getByName(it.address()), it.prefix()))
            }
            exclude6.forEach {
                logDebug("excludeRoute6 ${it.address()}/${it.prefix()}")
                builder.excludeRoute(IpPrefix(InetAddress.getByName(it.address()), it.prefix()))
            }
        }
        // A package that cannot be added, such as an uninstalled one, is skipped instead of
        // failing the whole tunnel.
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
                // Checked again after establish() because a stop can arrive while the builder
                // runs. tunDescriptor is set first so a concurrent close path can see this fd;
                // then the new fd is closed here and is not returned to libbox.
                if (userStopped || isDisconnectRequested()) {
                    fd.close()
                    tunDescriptor = null
                    throw IllegalStateException("VPN stopped by user.")
                }
                fd.fd
            }
            ?: throw IllegalStateException("Failed to establish TUN interface.")
    }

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
                binding.generation,
                binding.originNodeId,
                nodeId,
                activated,
                SystemClock.elapsedRealtime(),
                binding.trafficKey,
                deadlineReached,
                traffic,
                null,
            )
            store.transact(BoostEventWrite(store, event, 2))
            val leaseStore = boostStore.value
            leaseStore.transact(BoostLeaseUpdate(leaseStore, binding.leaseId, binding.generation, 1))
        }
    }

    fun handleStatusPublish(phase: NotificationPhase) {
        syncSystemPolicy()
        // Notifications are posted only after startForeground, with the same id 4001, so they
        // replace the foreground one.
        if (foregroundStarted) {
            val factory = notificationHelper.value
            factory.notificationManager?.notify(4001, factory.build(notificationTitle, phase, notificationExtras))
        }
    }

    override fun readWIFIState(): WIFIState? = null

    override fun registerMyInterface(name: String?) {}

    fun cancelRecoveryTask() {
        // The field is cleared before the action is posted, so a second call cannot post it twice.
        val task = recoveryTask
        recoveryTask = null
        if (task != null) {
            getMainHandler().post(RecoverySessionAction(task, 1))
        }
    }

    override fun sendNotification(notification: Notification) {
        publishState(this)
    }

    override fun serviceReload() {}

    override fun serviceStop() {
        // The failure count at call time is passed, not the value when the task runs.
        val generation = failureCount
        val task = ServiceStopTask(generation, this)
        launchOnScope(TaskInvoker(20, task))
    }

    override fun setSystemProxyEnabled(isEnabled: Boolean) {}

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DefaultNetworkMonitor.listener = listener
        DefaultNetworkMonitor.publish(
            if (DefaultNetworkMonitor.defaultNetwork != null) DefaultNetworkMonitor.currentInterface() else null,
        )
    }

    override fun startNeighborMonitor(listener: NeighborUpdateListener?) {}

    override fun systemCertificates(): StringIterator = StringListIterator(emptyList())

    fun removeForeground() {
        foregroundStarted = false
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    fun evaluateBoostRecovery(force: Boolean) {
        if (cleanupFailed) {
            handleDisconnect(false)
            return
        }
        val generation = pendingBoostGeneration ?: return
        val record = runCatching { boostStore.value.current() }.getOrNull()
        val now = SystemClock.elapsedRealtime()
        val activationDeadline = record?.activationDeadline
        // A deadline counts as reached only while no fallback time is set; force treats it as
        // reached immediately.
        val deadlineReached = record != null && activationDeadline != null &&
            record.fallbackAt == null && (force || now >= activationDeadline)
        val nodeId = activeNodeId
        var plan = if (record != null && nodeId != null) {
            // A record from another generation or node is stale; IGNORE clears local boost state
            // without touching the tunnel.
            if (record.generation == generation && record.nodeId == nodeId) {
                val fallbackAt = record.fallbackAt
                val pendingDeadline = if (fallbackAt == null) record.activationDeadline else null
                val expiresAt = record.expiresAt
                // Without an explicit deadline the fallback becomes due 30 minutes before expiry.
                val dueAt = fallbackAt ?: pendingDeadline ?: expiresAt?.minus(1800000L)
                when {
                    !force && (dueAt == null || now < dueAt) -> BoostRecoveryPlan.WAIT
                    // The && binds tighter than ||, so this reads as "expired, or no candidates
                    // left"; either way a fallback is not possible.
                    expiresAt != null && now >= expiresAt || record.fallbackCandidates.isEmpty() ->
                        BoostRecoveryPlan.DISCONNECT
                    pendingDeadline != null && now >= pendingDeadline -> BoostRecoveryPlan.ACTIVATION_TIMEOUT
                    else -> BoostRecoveryPlan.FALL_BACK
                }
            } else {
                BoostRecoveryPlan.IGNORE
            }
        } else {
            // No stored record, or no active node, leaves nothing to fall back from.
            BoostRecoveryPlan.DISCONNECT
        }
        // Only FALL_BACK and ACTIVATION_TIMEOUT are downgraded; WAIT and IGNORE pass through
        // unchanged.
        if (record == null || !BoostBindingRules.allowsFallback(record, boostBinding, now)) {
            if (listOf(BoostRecoveryPlan.FALL_BACK, BoostRecoveryPlan.ACTIVATION_TIMEOUT).contains(plan)) {
                plan = BoostRecoveryPlan.DISCONNECT
            }
        }

        when (plan) {
            BoostRecoveryPlan.WAIT -> Unit
            // FALL_BACK and ACTIVATION_TIMEOUT are only reached with a non-null record, because
            // the null case was forced to DISCONNECT above.
            BoostRecoveryPlan.FALL_BACK -> fallbackToBoostCandidate(record!!, deadlineReached)
            BoostRecoveryPlan.ACTIVATION_TIMEOUT -> fallbackToBoostCandidate(record!!, true)
            BoostRecoveryPlan.IGNORE -> clearBoostState()
            BoostRecoveryPlan.DISCONNECT -> {
                logDebug("boost fallback: recovery unusable, disconnecting")
                if (record != null) {
                    recordBoostAttempt(
                        record,
                        null,
                        false,
                        deadlineReached,
                        runBlocking(EmptyCoroutineContext, PendingTrafficReportTask(this, record, null)),
                    )
                }
                handleDisconnect(false)
            }
        }
    }

    override fun underNetworkExtension(): Boolean = false

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    override fun useProcFS(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    fun startRecoveryTask(startId: Int) {
        // The Ref lets the callback refer to the task even though it is built before the task
        // exists.
        val generation = generationCounter.updateAndGet(NextGeneration())
        val taskRef = Ref.ObjectRef<VpnRecoverySession>()
        val task = VpnRecoverySession(this, generation, startId, VpnServiceCallback(this, 18, taskRef))
        taskRef.element = task
        // Published before the start is posted, so wakeRefreshConditions and cancelRecoveryTask
        // see the task at once.
        recoveryTask = task
        getMainHandler().post(S2_2(this, 15, taskRef))
    }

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
        // Persisted extras are reused only when they belong to the node being connected.
        val session = runBlocking(EmptyCoroutineContext, PersistedSessionReadTask(this, null))
        notificationExtras = session
            ?.takeIf { it.nodeId == nodeId }
            ?.extras
        stopTrafficMonitor()
        getMainHandler().removeCallbacks(wakeRefreshRunnable)
        pendingBoostGeneration = boostGeneration
        if (boostGeneration != null) {
            val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            boostScope = monitorScope
            val accumulator = TrafficAccumulator()
            accumulator.snapshot = VpnTrafficSnapshot()
            trafficSnapshot = accumulator
            val poller = TrafficPoller(monitorScope, accumulator::record)
            poller.start()
            trafficRecorder = poller
            // The delayed wake refresh is armed only for boost connections; any earlier posting
            // was removed above.
            getMainHandler().postDelayed(wakeRefreshRunnable, 15000L)
        }
        VpnRuntimeBridge.updateState(Connecting(nodeId))
        VpnRuntimeBridge.configJson.value = configJson
        var didAttempt = false
        runCatching {
            startForegroundNotification(serverName, VpnRuntimeBridge.state.value)
            didAttempt = true
            val server = commandServer ?: CommandServer(this, this).also {
                commandServer = it
            }
            server.checkConfig(configJson)
            serviceStarted = true
            val startedBefore = commandServerStarted
            server.startOrReloadService(configJson, OverrideOptions())
            // startOrReloadService runs on every connect; the command server itself is started
            // only once per instance.
            if (!startedBefore) {
                server.start()
                commandServerStarted = true
            }
            runtimeActive = true
            VpnRuntimeBridge.markConnected(nodeId)
            publishState(this@EltetoVpnService)
        }.onFailure { error ->
            Log.e("EltetoVpnService", "handleConnect failed", error)
            writeDebugMessage("handleConnect failed: ${error.message}")
            val tun = tunDescriptor
            // Same rule as in handleDisconnect: each flag is cleared only if its close succeeded.
            // Boost state is also kept unless both closes succeeded.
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
                    generation == recovery.generation &&
                    error !is SecurityException &&
                    error !is Error &&
                    error.message?.contains("permission", ignoreCase = true) != true
            // Only the error and the Reconnecting state are published; the recovery task, the
            // foreground notification and the service are all left running.
            if (recoveryShouldHandle) {
                VpnRuntimeBridge.setLastError(error.message ?: "Failed to start VPN runtime.")
                VpnRuntimeBridge.updateState(Reconnecting(nodeId, 0))
                return@onFailure
            }
            if (cleanupSucceeded) {
                VpnRuntimeBridge.setLastError(error.message ?: "Failed to start VPN runtime.")
            } else {
                VpnRuntimeBridge.updateState(Stopping)
            }
            cancelRecoveryTask()
            if (cleanupSucceeded) {
                runCatching { removeForeground() }
                runCatching { stopSelf() }
            }
        }
    }

    fun startForegroundNotification(title: String?, state: VpnState) {
        notificationTitle = title
        val notification = notificationHelper.value.build(
            title,
            NotificationPhaseMapper.phaseFor(state, connectingState.value),
            notificationExtras,
        )
        // API 34 and later require a declared foreground type; earlier releases take 0.
        val type = if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        ServiceCompat.startForeground(this, 4001, notification, type)
        foregroundStarted = true
    }

    fun clearBoostState() {
        pendingBoostGeneration = null
        boostBinding = null
        getMainHandler().removeCallbacks(wakeRefreshRunnable)
        stopTrafficMonitor()
    }
}
