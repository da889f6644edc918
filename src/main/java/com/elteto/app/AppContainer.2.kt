package com.elteto.app

import android.content.Context

import com.elteto.core.auth.AndroidDeviceIdProvider
import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.DefaultAuthRepository
import com.elteto.core.auth.DefaultGuestSessionRepairHandler
import com.elteto.core.auth.DefaultSessionRenewHandler
import com.elteto.core.auth.DefaultSessionRepository
import com.elteto.core.auth.SessionRecoveryController
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.auth.StaticAppVersionProvider
import com.elteto.core.common.AppDispatchers
import com.elteto.core.data.AppConfigRepository
import com.elteto.core.data.BoostEventOutbox
import com.elteto.core.data.BoostRepository
import com.elteto.core.data.DefaultConnectionRepository
import com.elteto.core.data.DefaultNotificationCenterRepository
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.data.DefaultSpeedTestRepository
import com.elteto.core.data.DeviceRepository
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.GeoAssetRepository
import com.elteto.core.data.GrowthRepository
import com.elteto.core.data.IndependentNodeObservationOutbox
import com.elteto.core.data.NodeConfigRepository
import com.elteto.core.data.PassiveServerLatencyRepository
import com.elteto.core.data.PaywallRepository
import com.elteto.core.data.PromoRepository
import com.elteto.core.data.PurchaseChannelGuard
import com.elteto.core.data.PushRegistrationRepository
import com.elteto.core.data.ReferralRepository
import com.elteto.core.data.RewardedAdEventReporter
import com.elteto.core.data.RoutingRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficStateRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.AppConfig
import com.elteto.core.model.Monetization
import com.elteto.core.network.AndroidAutoSelectProbe
import com.elteto.core.network.ApiBaseUrlManager
import com.elteto.core.network.ApiBaseUrlPingClient
import com.elteto.core.network.ClientIdentityProvider
import com.elteto.core.network.GrowthAcceptanceClient
import com.elteto.core.network.GrowthAcceptanceModeController
import com.elteto.core.network.SharedNodeAcceptanceSessionController
import com.elteto.core.network.EltetoApiService
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.BoostLocalStore
import com.elteto.core.storage.GroupedServerCacheStore
import com.elteto.core.storage.KeystoreSessionStore
import com.elteto.core.storage.StorageEnvironment
import com.elteto.core.storage.TrafficSyncStore
import com.elteto.core.storage.VpnSessionStore
import com.elteto.core.vpn.api.VpnController
import com.elteto.feature.auth.EmailAuthDependencies
import com.elteto.feature.bootstrap.BootstrapDependencies
import com.elteto.feature.servers.ServerListDependencies
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Lazy
import kotlin.Pair
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Application-scoped holder of the stores, repositories, coordinators, flows and
// feature dependencies that the app wires together.
internal class AppContainer(
    context: Context
) {
    val bootstrapDependencies: BootstrapDependencies
    val emailAuthDependencies: EmailAuthDependencies
    val serverListDependencies: ServerListDependencies

    private val appContext: Context
    private val acceptanceFaults: AcceptanceFaults
    private val selfVerifiedNetworkTypeObserver: SelfVerifiedNetworkTypeObserver
    private val networkTypeObserver: NetworkTypeObserver

    private val dispatchers: AppDispatchers
    private val backgroundScope: CoroutineScope
    private val connectionScope: CoroutineScope
    /**
     * Starts false and stays false until it is explicitly set. Collectors of this flow see false
     * first.
     */
    private val foregroundInitialized = MutableStateFlow(false)
    /**
     * Built on first access. Its lambdas read apiBaseUrlManager and coreAuthRepository at call
     * time, not at creation time, so the asset URL follows later base URL changes. The user id is
     * null whenever notificationStatsOrNull() returns null. auroraRequestsEnabled always answers
     * true.
     */
    private val homeDependencies by lazy {
        HomeDependencies(
            subscriptionRepository = subscriptionRepository,
            requestReconnectOnNodeChange = { providerId, reason ->
                requestNodeChangeReconnect(providerId, reason)
            },
            assetUrlProvider = { apiBaseUrlManager.currentBaseUrl() },
            dispatchers = dispatchers,
            vpnController = vpnController,
            vpnStateStore = VpnStateStore,
            auroraRequestsEnabled = { true },
            getCurrentUserId = { coreAuthRepository.notificationStatsOrNull()?.userId }
        )
    }
    /**
     * Kept as a Lazy object rather than a delegated property so the same Lazy can be handed to
     * ConnectionRecoveryHost as sessionOwner. The coordinator is then built only when the host
     * first asks for it, and both sides share one instance.
     */
    private val connectionSessionOwner: Lazy<ConnectionSessionCoordinator> = lazy {
        ConnectionSessionCoordinator(
            scope = backgroundScope,
            vpnController = vpnController,
            vpnStateStore = VpnStateStore,
            onSessionSettled = {
                subscriptionRepository.scheduleSessionReconcile()
            }
        )
    }
    /**
     * Built on first access. Its callbacks reach subscriptionRepository, so that field must be
     * assigned before the first access, or the bound references would capture an unset field.
     */
    private val connectionRecoveryHost by lazy {
        ConnectionRecoveryHost(
            vpnController = vpnController,
            connectionBlockingMessage = subscriptionRepository::connectionBlockingMessage,
            refreshDirectPlans = subscriptionRepository::refreshDirectPlans,
            updateDirectPlans = subscriptionRepository::updateDirectPlans,
            launchPurchaseFlow = subscriptionRepository::launchPurchaseFlow,
            onPurchaseSettled = {
                subscriptionRepository.scheduleSessionReconcile()
            },
            openPurchaseFlow = ::openConnectionPurchaseFlow,
            reportFunnelEvent = { eventCode, eventName, payload ->
                connectionScope.launch(dispatchers.io) {
                    // Every funnel event from this host carries the same group, page and target.
                    // Only the event code, name and payload tell the events apart. The report is
                    // launched on connectionScope with dispatchers.io, so the host's callback
                    // returns without waiting for it.
                    reportFunnelEvent(
                        eventCode = eventCode,
                        eventName = eventName,
                        eventGroup = "PURCHASE",
                        pagePath = "connect",
                        targetId = "BlockingSheet",
                        payloadJson = payload
                    )
                }
            },
            refreshMeDependentState = {
                subscriptionRepository.refreshEntitlementState()
                subscriptionSyncService.enqueue()
            },
            sessionOwner = connectionSessionOwner
        )
    }

    val storageEnvironment: StorageEnvironment
    private val trafficSyncStore: TrafficSyncStore
    private val appPreferencesStore: AppPreferencesStore
    private val clientIdentityProvider: ClientIdentityProvider
    private var bootstrapPingClient: ApiBaseUrlPingClient
    private val apiBaseUrlManager: ApiBaseUrlManager
    private val sessionStore: KeystoreSessionStore
    private val vpnSessionStore: VpnSessionStore
    private val groupedServerCacheStore: GroupedServerCacheStore
    private var clearServerState: suspend () -> Unit
    private val deviceIdProvider: AndroidDeviceIdProvider
    private val sessionRepository: DefaultSessionRepository
    val recentConnectionHistory: RecentConnectionHistory
    private val appVersionProvider: StaticAppVersionProvider
    private val sessionContextProvider: SessionTokenProvider
    private val trafficSyncRepository: TrafficSyncRepository
    private val growthAcceptanceRuntimeConfig: GrowthAcceptanceRuntimeConfig
    private val growthAcceptanceAllowed: Boolean
    private val sharedNodeAcceptanceSessionController: SharedNodeAcceptanceSessionController
    private val growthAcceptanceModeController: GrowthAcceptanceModeController
    private val connectionOwnershipEnabled: AtomicBoolean
    private val connectionOwnershipFromConfig: AtomicBoolean
    private val guestSessionRepairHandler: DefaultGuestSessionRepairHandler
    private val sessionRecoveryController: SessionRecoveryController
    private val authApiService: EltetoApiService
    private val sessionRenewHandler: DefaultSessionRenewHandler
    private val apiService: EltetoApiService
    private val growthAcceptanceClient: GrowthAcceptanceClient?
    private val coreAuthRepository: DefaultAuthRepository
    val authRepository: AuthRepository
    private val growthAcceptanceFlowCoordinator: GrowthAcceptanceFlowCoordinator
    private val serverRepository: DefaultServerRepository
    val appConfigRepository: AppConfigRepository
    private val routingRepository: RoutingRepository
    val geoAssetRepository: GeoAssetRepository
    val nodeConfigRepository: NodeConfigRepository
    private val connectionRepository: DefaultConnectionRepository
    private val growthRepository: GrowthRepository
    private val growthForegroundCoordinator: GrowthForegroundCoordinator
    val growthLifecycleCoordinator: GrowthLifecycleCoordinator
    private val welcomeGiftCoordinator: WelcomeGiftCoordinator
    private val profileRepository: DefaultProfileRepository
    private val promoRepository: PromoRepository
    private val referralRepository: ReferralRepository
    private val trafficStateRepository: TrafficStateRepository
    private val deviceRepository: DeviceRepository
    private val pushRegistrationRepository: PushRegistrationRepository
    private val diagnosticsRepository: DefaultDiagnosticsRepository by lazy {
        DefaultDiagnosticsRepository(
            context = appContext,
            dispatchers = dispatchers
        )
    }
    private val diagnosticsUploader: DiagnosticsUploader by lazy {
        DiagnosticsUploader(
            apiService = apiService
        )
    }
    /**
     * Reading this forces diagnosticsRepository and diagnosticsUploader into existence, and the
     * uploader captures apiService. Its first read must therefore come after apiService is
     * assigned.
     */
    private val diagnosticsUploadController: DiagnosticsUploadController by lazy {
        DiagnosticsUploadController(
            repository = diagnosticsRepository,
            uploader = diagnosticsUploader,
            scope = backgroundScope
        )
    }
    private val notificationCenterRepository: DefaultNotificationCenterRepository
    private val speedTestRepository: DefaultSpeedTestRepository
    private val autoSelectProbe: AndroidAutoSelectProbe
    private val nodeFailureMemory: NodeFailureMemory
    private val probeDiagnosticsStore: ProbeDiagnosticsStore
    private val passiveServerLatencyRepository: PassiveServerLatencyRepository
    val purchaseChannelGuard: PurchaseChannelGuard
    private val boostEventOutbox: BoostEventOutbox
    private val independentNodeObservationOutbox: IndependentNodeObservationOutbox
    private val funnelEventReporter: FunnelEventReporter
    private val rewardedAdEventReporter: RewardedAdEventReporter
    /**
     * Nullable, so every reader must handle the case where no config has been stored yet.
     */
    private val latestAppConfig: MutableStateFlow<AppConfig?>

    val subscriptionRepository: SubscriptionRepository
    val directPayment: DirectPaymentServices
    private val storefrontClient: RevenueCatStorefrontClient
    val paywallRepository: PaywallRepository
    private val referralBindingService: ReferralBindingService
    private val directPlansReloadRequests: MutableStateFlow<Int>
    private val adConsentGate: AdConsentGate
    private val rewardedAdManager: RewardedAdManager
    private val boostLocalStore: BoostLocalStore
    val boostRepository: BoostRepository
    private val boostFlags: MutableStateFlow<Pair<Boolean, Boolean>>
    private val boostCoordinator: BoostCoordinator
    val vpnController: VpnController
    private val trafficDisconnectSyncService: TrafficDisconnectSyncService
    val messageCenterSyncService: MessageCenterSyncService
    private val subscriptionSyncService: SubscriptionSyncService
    /**
     * Volatile makes each write visible to other threads. A read followed by a write is still two
     * separate steps, not one atomic update.
     */
    @Volatile
    internal var telemetryMember: String
    @Volatile
    private var cachedMonetization: Monetization? = null
    @Volatile
    private var connectionReactivationFlowActive: Boolean = false
    @Volatile
    private var connectionDirectPurchaseFlowActive: Boolean = false
    /**
     * An AtomicBoolean rather than a volatile flag, so checking and setting can happen as one
     * compareAndSet step.
     */
    private val telemetryBound = AtomicBoolean(false)

    private val notificationPermissionStateManager: NotificationPermissionStateManager
    val pushTokenProvider: PushTokenProvider
    val pushRegistrationStateStore: PushRegistrationStateStore
    private val pushRegistrationSyncService: PushRegistrationSyncService
    val appExternalRouteStore: AppExternalRouteStore
    /**
     * Built on first access from the two network type observers. Both observers must be assigned
     * before the first read.
     */
    val connectionNetworkClassifier: NetworkClassifier by lazy {
        NetworkClassifier(
            networkTypeObserver = networkTypeObserver,
            selfVerifiedNetworkTypeObserver = selfVerifiedNetworkTypeObserver
        )
    }
    val networkAvailable: StateFlow<Boolean>

    /**
     * Null until a config update time is recorded. Volatile so a value written on one thread is
     * seen by readers on others.
     */
    @Volatile
    private var lastAppConfigUpdatedAtMillis: Long? = null
}
