package com.elteto.app

import android.content.Context
import android.os.Build
import com.elteto.core.auth.AndroidDeviceIdProvider
import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.DefaultGuestSessionRepairHandler
import com.elteto.core.auth.DefaultSessionRepository
import com.elteto.core.auth.SessionRecoveryController
import com.elteto.core.auth.StaticAppVersionProvider
import com.elteto.core.common.NetworkErrorDiagnostics
import com.elteto.core.data.AppConfigRepository
import com.elteto.core.data.DefaultConnectionRepository
import com.elteto.core.data.DefaultNotificationCenterRepository
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.data.DeviceRepository
import com.elteto.core.data.DiagnosticsRepository
import com.elteto.core.data.GeoAssetRepository
import com.elteto.core.data.GrowthRepository
import com.elteto.core.data.NodeConfigRepository
import com.elteto.core.data.PromoRepository
import com.elteto.core.data.PushRegistrationRepository
import com.elteto.core.data.ReferralRepository
import com.elteto.core.data.RoutingRepository
import com.elteto.core.data.TrafficStateRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.AppConfig
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.network.ApiBaseUrlManager
import com.elteto.core.network.ClientIdentityProvider
import com.elteto.core.network.GrowthAcceptanceClient
import com.elteto.core.network.RecentApiRequests
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.EltetoEnvironment
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.EltetoLogPolicy
import com.elteto.core.vpn.api.VpnController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class AppContainer(
    context: Context,
    apiService: EltetoApiService? = null,
    vpnController: VpnController? = null,
    networkTypeObserver: NetworkTypeObserver? = null,
    isEnabled: () -> Boolean = { true }
) {
    val connectionSessionCoordinator: ConnectionSessionCoordinator
        get() = connectionSessionOwner.value

    private val connectionRecoveryHost: ConnectionRecoveryHost
        get() = connectionRecoveryHostDelegate.value

    internal fun bindConnectionRecovery(): ConnectionRecoveryOwner = connectionRecoveryHost.bind()

    fun onConnectionPresentationFlowsChanged(directPurchaseActive: Boolean, reactivationActive: Boolean) {
        connectionDirectPurchaseFlowActive = directPurchaseActive
        connectionReactivationFlowActive = reactivationActive
        // Forwarding only when the coordinator already exists keeps a flag change from creating
        // it; the latest values stay in the two fields below either way.
        if (connectionSessionOwner.isInitialized()) {
            connectionSessionCoordinator.onDirectPurchaseFlowStateChanged(directPurchaseActive)
            connectionSessionCoordinator.onReactivationFlowStateChanged(reactivationActive)
        }
    }

    @Volatile private var connectionDirectPurchaseFlowActive: Boolean = false
    @Volatile private var connectionReactivationFlowActive: Boolean = false

    private val appContext: Context
    val networkTypeObserver: NetworkTypeObserver
    private val homeDependenciesDelegate: Lazy<HomeDependencies>
    val homeDependencies: HomeDependencies
        get() = homeDependenciesDelegate.value
    private val connectionSessionOwner: Lazy<ConnectionSessionCoordinator>
    private val connectionRecoveryHostDelegate: Lazy<ConnectionRecoveryHost>
    val appPreferencesStore: AppPreferencesStore
    val clientIdentityProvider: ClientIdentityProvider
    private val apiBaseUrlManager: ApiBaseUrlManager
    val deviceIdProvider: AndroidDeviceIdProvider
    val sessionRepository: DefaultSessionRepository
    val appVersionProvider: StaticAppVersionProvider
    val trafficSyncRepository: TrafficSyncRepository
    private val guestSessionRepairHandler: DefaultGuestSessionRepairHandler
    val sessionRecoveryController: SessionRecoveryController
    val growthAcceptanceClient: GrowthAcceptanceClient
    val authRepository: AuthRepository
    val growthAcceptanceFlowCoordinator: GrowthAcceptanceFlowCoordinator
    val serverRepository: DefaultServerRepository
    val appConfigRepository: AppConfigRepository
    val routingRepository: RoutingRepository
    val geoAssetRepository: GeoAssetRepository
    val nodeConfigRepository: NodeConfigRepository
    val connectionRepository: DefaultConnectionRepository
    val growthRepository: GrowthRepository
    val growthForegroundCoordinator: GrowthForegroundCoordinator
    val growthLifecycleCoordinator: GrowthLifecycleCoordinator
    val welcomeGiftCoordinator: WelcomeGiftCoordinator
    val profileRepository: DefaultProfileRepository
    val promoRepository: PromoRepository
    val referralRepository: ReferralRepository
    val trafficStateRepository: TrafficStateRepository
    val deviceRepository: DeviceRepository
    val pushRegistrationRepository: PushRegistrationRepository
    val notificationCenterRepository: DefaultNotificationCenterRepository
    private val latestAppConfig: MutableStateFlow<AppConfig?>
    private val vpnController: VpnController

    // True when a recent API request got a 2xx/3xx response within the last 60 seconds.
    private fun recentApiSucceededWithinN2Window(): Boolean {
        val now = System.currentTimeMillis()
        // The delta must be between zero and 60 000 ms, so a request stamped later than now, as
        // after a backward clock change, never counts as recent.
        return RecentApiRequests.snapshot().any { req ->
            req.status in 200..399 &&
                (now - req.epochMillis).let { delta -> delta in 0..60_000L }
        }
    }

    // Every state other than Disconnected and Failed counts as a tunnel, including ones still
    // connecting or tearing down.
    private fun appTunnelPresentForN2(): Boolean =
        when (vpnController.state.value) {
            VpnConnectionState.Disconnected, is VpnConnectionState.Failed -> false
            else -> true
        }

    private fun networkErrorSnapshot(): NetworkErrorDiagnostics.Snapshot {
        val appSession =
            when (vpnController.state.value) {
                is VpnConnectionState.Connected -> "connected"
                is VpnConnectionState.Reconnecting -> "reasserting"
                VpnConnectionState.Disconnecting -> "disconnecting"
                // A failed session is reported the same as a plain disconnect; any state not
                // listed above falls to "connecting".
                VpnConnectionState.Disconnected, is VpnConnectionState.Failed -> "disconnected"
                else -> "connecting"
            }
        val tunnelPresence =
            when (networkTypeObserver.systemVpnTunnelPresent()) {
                true -> "present"
                false -> "absent"
                null -> "unknown"
            }
        // Only the newest request decides: an earlier success followed by a 503 gives "failed",
        // and an empty history gives "skipped".
        val lastApi =
            RecentApiRequests.snapshot().lastOrNull()?.let { if (it.status in 200..399) "ok" else "failed" }
                ?: "skipped"
        return NetworkErrorDiagnostics.Snapshot(
            neutralProbe = NetworkErrorDiagnostics.lastNeutralProbe,
            lastApi = lastApi,
            appSession = appSession,
            tunnelPresence = tunnelPresence,
            networkType = networkTypeObserver.networkTypeLabel.value
        )
    }

    // Falls back to the default base URL when no current one is set; an unparsable URL gives null,
    // and so does a URL without a host.
    fun currentApiHost(): String? =
        runCatching {
            java.net.URI(apiBaseUrlManager.currentBaseUrlSnapshot() ?: EltetoEnvironment.DEFAULT_API_BASE_URL).host
        }.getOrNull()

    // Either stored value alone marks the account as signed out; the reason is read only when no
    // email hint is present.
    private suspend fun emailAccountSignedOut(): Boolean =
        appPreferencesStore.loggedOutAccountEmailHint.first() != null ||
            appPreferencesStore.loginRequiredReason.first() != null

    // Outside LoggedOut this does nothing, so an existing guest or user session is never replaced
    // here.
    fun requestGuestSessionRebuild() {
        if (sessionRepository.sessionState.value == SessionState.LoggedOut) {
            guestSessionRepairHandler.requestRecovery(0L)
        }
    }

    // The prefix keeps a user id and a device id with the same text apart, e.g. "user:42" versus
    // "guest:42".
    private fun currentPrincipalKey(): String? =
        when (val state = sessionRepository.sessionState.value) {
            is SessionState.Authenticated -> "user:${state.userId}"
            is SessionState.Guest -> "guest:${state.deviceId}"
            SessionState.LoggedOut -> null
        }

    // The log policy is checked once, on first use; a later change to it does not swap the
    // repository for this container.
    private val diagnosticsRepository: DiagnosticsRepository by lazy {
        if (EltetoLogPolicy.isEnabled(appContext)) {
            DiagnosticsRepositoryImpl(
                filesDir = appContext.filesDir,
                metaProvider = { diagnosticsMeta() },
                scope = appScope
            )
        } else {
            noOpDiagnosticsRepository()
        }
    }
    internal val diagnosticsUploader: DiagnosticsUploader by lazy {
        DiagnosticsUploader(
            diagnosticsRepository = diagnosticsRepository,
            deviceRepository = deviceRepository,
            appPreferencesStore = appPreferencesStore,
            scope = appScope,
            diagnosticsSignalStore = diagnosticsSignalStore,
            tombstoneProvider = { EltetoTombstoneStore(appContext).latest() },
        )
    }
    val diagnosticsUploadController: DiagnosticsUploadController by lazy {
        DiagnosticsUploadController(
            diagnosticsSignalStore = diagnosticsSignalStore,
            diagnosticsUploader = diagnosticsUploader,
            appScope = appScope,
            appContext = appContext,
        )
    }

    // Until an app config has arrived, every config-based switch is null rather than false.
    private fun diagnosticsMeta(): Map<String, Any?> {
        val identity = clientIdentityProvider.identity
        val config = latestAppConfig.value
        return mapOf(
            "product" to identity.product,
            "platform" to identity.platform,
            "channel" to identity.channel,
            "app_version" to "2.2.11",
            "build" to 20211,
            "os_version" to Build.VERSION.RELEASE,
            "sdk_int" to Build.VERSION.SDK_INT,
            "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "locale" to java.util.Locale.getDefault().toLanguageTag(),
            "timezone" to java.util.TimeZone.getDefault().id,
            "vpn_state" to vpnController.state.value::class.simpleName,
            "network" to networkTypeObserver.connectionNetworkState.value.name,
            "switches" to mapOf(
                "debug_file_logging" to EltetoLogPolicy.isEnabled(appContext),
                "auto_select_enabled" to config?.autoSelectEnabled,
                "boost_enabled" to config?.boostEnabled,
                "connection_ownership_enabled" to config?.connectionOwnershipEnabled,
                "diagnostics_upload_enabled" to config?.diagnosticsUploadEnabled,
            ),
        )
    }

}
