/*
 * Bundles every collaborator and tuning value the Home session code needs into one immutable data
 * class. It holds repositories and controllers, plain function values that are read again on each
 * call rather than captured once, and suspend callbacks for recovery steps and reachability
 * checks. Optional members default to null, false, empty results or fixed event handlers, so
 * callers supply only what differs. Timing comes from two injected clocks plus two stall
 * thresholds in milliseconds.
 */
package app.session2

import J6.d_2
import J6.e_2
import X6.i_2
import X6.j0_2
import android.os.SystemClock
import app.auth.AuthRepository
import app.auth.DeviceIdProvider
import app.auth.SessionRecoveryController
import app.auth.SessionRepository
import app.connection.ConnectionRepository
import app.events.DefaultEventHandler
import app.network.NetworkFailureClassifier
import app.node.NodeConfigRepository
import app.repository.FunnelEventReporter
import app.repository.GeoAssetRepository
import app.repository.GrowthRepository
import app.repository.NotificationCenterRepository
import app.billing.ProfileRepository
import app.billing.RoutingRepository
import app.repository.ServerRepository
import app.billing.SubscriptionRepository
import app.storage.AppPreferencesStore
import app.traffic.TrafficSyncRepository
import app.util.AppVersionProvider
import app.vpn.control.VpnController
import kotlinx.coroutines.CoroutineScope

/**
 * Because this is a data class, equals and hashCode cover every field, and lambdas compare by
 * reference. Two instances built with fresh lambdas are therefore unequal, while copy can swap a
 * single field such as nowMillis for a fake clock. Wall time comes from System.currentTimeMillis,
 * and elapsed time comes from SystemClock.elapsedRealtime, which does not jump when the user
 * changes the clock. The stall cap is 30 × 60 × 1000 = 1,800,000 ms, and the switch threshold is
 * 25,000 ms, so a switch fires well before the cap.
 */
data class HomeDependencies(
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
    val directTrafficWarningNotifier: DirectTrafficWarningNotifier,
    val activeApiHostProvider: () -> String,
    val directPurchaseFlowActive: () -> Boolean,
    val reactivationFlowActive: () -> Boolean,
    val sessionRecoveryController: SessionRecoveryController?,
    val nodeFailureMemory: NodeFailureMemory,
    val probeDiagnosticsStore: ProbeDiagnosticsStore?,
    val networkTypeLabel: () -> String?,
    val networkGeneration: () -> Long,
    val systemTunnelPresent: () -> Boolean,
    val evictNetworkConnections: () -> Unit,
    val userDisconnectRequested: () -> Boolean,
    val requestEmergencyVpnStop: () -> Unit,
    val acceptanceFaults: AcceptanceFaults,
    val confirmRecoveryValidated: suspend () -> Unit,
    val exhaustAutomaticRecovery: suspend () -> Unit,
    val underlyingNetworkReachable: suspend () -> Boolean,
    // Left unset: no reachability probe target is configured.
    val reachabilityProbeTarget: String? = null,
    val autoSelectProbe: e_2,
    val networkTypeLabels: i_2,
    val networkFailureClassifier: NetworkFailureClassifier? = null,
    val systemTimeChanges: i_2,
    val networkState: j0_2,
    val foregroundGrowthRefresh: suspend () -> Unit,
    val rewardedAdsBuildEnabled: Boolean = false,
    val funnelEventReporter: FunnelEventReporter,
    val rewardedAdEventReporter: ConnectionRepository,
    val monetization: () -> VpnMonetization? = { null },
    val boostCoordinator: BoostCoordinator? = null,
    val adDirectDomains: () -> List<String> = { emptyList() },
    val nowMillis: () -> Long = System::currentTimeMillis,
    val monotonicMillis: () -> Long = SystemClock::elapsedRealtime,
    // Upper bound for stall recovery: 30 minutes.
    val stallRecoveryCapMillis: Long = 30 * 60 * 1000L,
    // Stall duration after which another server is tried.
    val stallSwitchAfterMillis: Long = 25_000L,
    val trackStabilityEvent: d_2 = DefaultEventHandler(12),
    val recordValidatedConnection: e_2,
    val reportIndependentNodeObservation: (Any?) -> Unit,
    val recordLadderEvent: d_2 = DefaultEventHandler(13),
    val ladderTimerScope: CoroutineScope? = null,
)
