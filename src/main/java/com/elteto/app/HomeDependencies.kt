package com.elteto.app

import android.os.SystemClock
import com.elteto.core.auth.AppVersionProvider
import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.DeviceIdProvider
import com.elteto.core.auth.SessionRecoveryController
import com.elteto.core.auth.SessionRepository
import com.elteto.core.data.ConnectionRepository
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.GeoAssetRepository
import com.elteto.core.data.GrowthRepository
import com.elteto.core.data.NoOpFunnelEventReporter
import com.elteto.core.data.NoOpRewardedAdEventReporter
import com.elteto.core.data.NodeConfigRepository
import com.elteto.core.data.NotificationCenterRepository
import com.elteto.core.data.ProfileRepository
import com.elteto.core.data.RewardedAdEventReporter
import com.elteto.core.data.RoutingRepository
import com.elteto.core.data.ServerRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.AutoSelectProbe
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.Monetization
import com.elteto.core.model.SessionState
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.IndependentNodeObservation
import com.elteto.core.vpn.api.VpnController
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Bundles every collaborator the home screen needs. The required ones come first. Each defaulted
 * one is inert: a no-op, false, 0, an empty flow or ONLINE, so a caller supplies only what it
 * exercises. The "elteto.acceptance.*" system properties read false when unset, because a null
 * string converts to false. The recovery-exhausted delay falls back to 25 ms when its property is
 * missing or not a number. The stall cap is 30 * 60 * 1,000 = 1,800,000 ms, and the switch
 * threshold is 60,000 ms. nowMillis is wall-clock time, while monotonicMillis uses
 * elapsedRealtime, which keeps counting through deep sleep and ignores clock changes.
 */
internal data class HomeDependencies(
    val appPreferencesStore: AppPreferencesStore,
    val authRepository: AuthRepository,
    val sessionRepository: SessionRepository,
    val routingRepository: RoutingRepository,
    val serverRepository: ServerRepository,
    val nodeConfigRepository: NodeConfigRepository,
    val connectionRepository: ConnectionRepository,
    val trafficSyncRepository: TrafficSyncRepository,
    val growthRepository: GrowthRepository,
    val profileRepository: ProfileRepository,
    val subscriptionRepository: SubscriptionRepository,
    val notificationCenterRepository: NotificationCenterRepository,
    val geoAssetRepository: GeoAssetRepository,
    val trafficDisconnectSyncService: TrafficDisconnectSyncService,
    val rewardedAdManager: RewardedAdManager,
    val vpnController: VpnController,
    val deviceIdProvider: DeviceIdProvider,
    val appVersionProvider: AppVersionProvider,
    val directTrafficWarningNotifier: DirectTrafficWarningNotifier = NoOpDirectTrafficWarningNotifier,
    val activeApiHostProvider: () -> String = { "unknown" },
    val directPurchaseFlowActive: () -> Boolean = { false },
    val reactivationFlowActive: () -> Boolean = { false },
    val sessionRecoveryController: SessionRecoveryController? = null,
    val nodeFailureMemory: NodeFailureMemory = NodeFailureMemory(nowMillis = { System.currentTimeMillis() }),
    val probeDiagnosticsStore: ProbeDiagnosticsStore? = null,
    val networkTypeLabel: () -> String = { "Unknown" },
    val networkGeneration: () -> Long = { 0L },
    val systemTunnelPresent: () -> Boolean = {
        System.getProperty("elteto.acceptance.systemTunnelPresent").toBoolean()
    },
    val evictNetworkConnections: () -> Unit = { },
    val userDisconnectRequested: () -> Boolean = { false },
    val requestEmergencyVpnStop: () -> Unit = { },
    val acceptanceFaults: AcceptanceFaults = AcceptanceFaults.Disabled,
    val confirmRecoveryValidated: (String) -> Unit = { },
    val exhaustAutomaticRecovery: suspend () -> Unit = {
        delay(System.getProperty("elteto.acceptance.recoveryExhaustedDelayMillis")?.toLongOrNull() ?: 25L)
    },
    val underlyingNetworkReachable: suspend () -> Boolean = {
        System.getProperty("elteto.acceptance.underlyingNetworkReachable").toBoolean()
    },
    val reachabilityProbeTarget: (suspend (String) -> Boolean)? = null,
    val autoSelectProbe: suspend (AutoSelectProbe, Long) -> Boolean = { _, _ -> false },
    val networkTypeLabels: Flow<String> = emptyFlow(),
    val networkFailureClassifier: BootstrapNetworkClassifier? = null,
    val systemTimeChanges: Flow<Unit> = emptyFlow(),
    val networkState: StateFlow<BootstrapNetworkState> = MutableStateFlow(BootstrapNetworkState.ONLINE),
    val foregroundGrowthRefresh: suspend () -> Unit = { },
    val rewardedAdsBuildEnabled: Boolean = false,
    val funnelEventReporter: FunnelEventReporter = NoOpFunnelEventReporter,
    val rewardedAdEventReporter: RewardedAdEventReporter = NoOpRewardedAdEventReporter,
    val monetization: () -> Monetization = { Monetization() },
    val boostCoordinator: BoostCoordinator? = null,
    val adDirectDomains: () -> List<String> = { emptyList() },
    val nowMillis: () -> Long = { System.currentTimeMillis() },
    val monotonicMillis: () -> Long = { SystemClock.elapsedRealtime() },
    val stallRecoveryCapMillis: Long = SAME_TUNNEL_RECOVERY_CAP_MILLIS,
    val stallSwitchAfterMillis: Long = SAME_TUNNEL_SWITCH_AFTER_MILLIS,
    val trackStabilityEvent: (String, Map<String, Any?>) -> Unit = { event, properties ->
        EltetoTelemetry.track(event, properties)
    },
    val recordValidatedConnection: suspend (
        SessionState,
        GroupedServer,
    ) -> Unit = { _, _ -> },
    val reportIndependentNodeObservation: (IndependentNodeObservation) -> Unit = { },
)
