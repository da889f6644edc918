/*
 * Builds, once per container, the app's stores, repositories, coordinators and feature dependency
 * bundles, and runs the process-wide background work around them. Members are built eagerly in
 * declaration order, and a few are lazy. Lambdas passed to constructors read other fields only
 * when invoked, so early objects can refer to members declared further down. Session state drives
 * much of the work: a principal change clears per-principal data, and each API config updates
 * cached flags, diagnostics and telemetry. initializeForeground must run on the main thread to
 * start the collectors and outboxes, and bindTelemetry attaches the telemetry providers.
 */
package com.elteto.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elteto.core.auth.AndroidDeviceIdProvider
import com.elteto.core.auth.DefaultAuthRepository
import com.elteto.core.auth.DefaultGuestSessionRepairHandler
import com.elteto.core.auth.DefaultSessionRenewHandler
import com.elteto.core.auth.DefaultSessionRepository
import com.elteto.core.auth.DefaultUnauthorizedHandler
import com.elteto.core.auth.RecoveryReportingAuthRepository
import com.elteto.core.auth.SessionRecoveryScheduler
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.auth.StaticAppVersionProvider
import com.elteto.core.common.AppDispatchers
import com.elteto.core.common.AppResult
import com.elteto.core.common.NetworkErrorDiagnostics
import com.elteto.core.data.ApiFunnelEventReporter
import com.elteto.core.data.BoostEventOutbox
import com.elteto.core.data.DefaultAppConfigRepository
import com.elteto.core.data.DefaultBoostRepository
import com.elteto.core.data.DefaultConnectionRepository
import com.elteto.core.data.DefaultDeviceRepository
import com.elteto.core.data.DefaultGeoAssetRepository
import com.elteto.core.data.DefaultGrowthRemoteDataSource
import com.elteto.core.data.DefaultGrowthRepository
import com.elteto.core.data.DefaultNodeConfigRepository
import com.elteto.core.data.DefaultNotificationCenterRepository
import com.elteto.core.data.DefaultPassiveServerLatencyRepository
import com.elteto.core.data.DefaultPaywallRepository
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultPromoRepository
import com.elteto.core.data.DefaultPushRegistrationRepository
import com.elteto.core.data.DefaultReferralRepository
import com.elteto.core.data.DefaultRoutingRepository
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.data.DefaultSpeedTestRepository
import com.elteto.core.data.DefaultSubscriptionRepository
import com.elteto.core.data.DefaultTrafficStateRepository
import com.elteto.core.data.DefaultTrafficSyncRepository
import com.elteto.core.data.DefaultWelcomeGiftRepository
import com.elteto.core.data.DiagnosticsRepository
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.IndependentNodeObservationOutbox
import com.elteto.core.data.RetrofitDiagnosticsRemoteDataSource
import com.elteto.core.model.AppConfig
import com.elteto.core.model.Monetization
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.StoredSessionType
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.isAppVersionParseable
import com.elteto.core.model.shouldLogOutStoreIdentity
import com.elteto.core.model.toIsoEpochMillisOrNull
import com.elteto.core.network.AndroidAutoSelectProbe
import com.elteto.core.network.ApiBaseUrlManager
import com.elteto.core.network.ClientIdentityInterceptor
import com.elteto.core.network.DefaultGrowthAcceptanceTransport
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.EltetoEnvironment
import com.elteto.core.network.GrowthAcceptanceClient
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RecentApiRequests
import com.elteto.core.network.SessionRenewRequest
import com.elteto.core.network.apiBaseUrlPingClient
import com.elteto.core.network.getELTETO_USE_TEST_API_BASE_URL_ONLY
import com.elteto.core.storage.AppNotificationStore
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.BoostDeliveryStore
import com.elteto.core.storage.BoostLocalStore
import com.elteto.core.storage.DiagnosticJsonLog
import com.elteto.core.storage.DiagnosticLogCategory
import com.elteto.core.storage.DiagnosticLogLevel
import com.elteto.core.storage.EltetoFileLogger
import com.elteto.core.storage.EltetoLogPolicy
import com.elteto.core.storage.EltetoLogProcess
import com.elteto.core.storage.GroupedServerCacheStore
import com.elteto.core.storage.IndependentNodeObservation
import com.elteto.core.storage.IndependentNodeObservationStore
import com.elteto.core.storage.KeystoreSessionStore
import com.elteto.core.storage.LoginRequiredReason
import com.elteto.core.storage.RecentConnectionStore
import com.elteto.core.storage.SpeedTestHistoryStore
import com.elteto.core.storage.TrafficSyncStore
import com.elteto.core.storage.VpnSessionStore
import com.elteto.core.vpn.api.VpnController
import com.elteto.core.vpn.runtime.singbox.DefaultVpnController
import com.elteto.core.vpn.runtime.singbox.SystemVpnPolicyState
import com.elteto.feature.auth.EmailAuthDependencies
import com.elteto.feature.auth.EmailAuthMode
import com.elteto.feature.bootstrap.BootstrapDependencies
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.bootstrap.BootstrapNetworkState
import com.elteto.feature.servers.ServerListDependencies
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * True only when all three hold. For example, a debug build pinned to the test API whose
 * acceptance config is not ready gives false. The container evaluates this once, when it builds
 * the acceptance client.
 */
fun growthAcceptanceModeAllowed(
    debug: Boolean,
    testApiOnly: Boolean,
    config: GrowthAcceptanceRuntimeConfig,
): Boolean = debug && testApiOnly && config.isReady

/**
 * Cold flow that emits Unit for each system time or time zone broadcast. Every collector registers
 * its own receiver on the application context, and that receiver is removed when its collection
 * ends.
 */
fun systemTimeChanges(context: Context): Flow<Unit> = callbackFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // trySend does not suspend, which a broadcast callback cannot do; a value the channel
            // cannot take is dropped rather than blocking the receiver.
            trySend(Unit)
        }
    }
    val filter = IntentFilter().apply {
        addAction(Intent.ACTION_TIME_CHANGED)
        addAction(Intent.ACTION_TIMEZONE_CHANGED)
    }
    // Registering on the application context ties the receiver to no activity or service.
    context.applicationContext.registerReceiver(receiver, filter)
    awaitClose {
        // runCatching swallows the exception that unregisterReceiver throws for a receiver that is
        // no longer registered, so closing the flow does not fail.
        runCatching { context.applicationContext.unregisterReceiver(receiver) }
    }
}

/**
 * Application-scoped holder of the stores, repositories, coordinators, flows and feature
 * dependencies that the app wires together. EltetoApplication builds one per process.
 */
internal class AppContainer(context: Context) {
    /**
     * Only the application context is kept, so the container holds on to no activity or service.
     */
    private val appContext = context.applicationContext
    private val dispatchers = AppDispatchers()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings. Nothing in
     * this class cancels the scope, so the work launched here lives as long as the container.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Starts false and stays false until initializeForeground sets it.
     */
    private val foregroundInitialized = MutableStateFlow(false)
    /**
     * Set by bindTelemetry. The config callback checks it, so tunnel exits are reported only once
     * the telemetry context is bound.
     */
    private val telemetryBound = AtomicBoolean(false)

    /**
     * elapsedRealtime reading of the last config update, or null until the first config arrives.
     * The config callback writes it and refreshAppConfigOnForeground reads it, possibly on other
     * threads, hence volatile.
     */
    @Volatile
    private var lastAppConfigUpdatedAtMillis: Long? = null

    /** Monetization section of the last refreshed AppConfig; read by the telemetry region tier. */
    @Volatile
    var cachedMonetization: Monetization? = null

    /** The telemetry member ("free", "trial", "vip") of the latest subscription state. */
    @Volatile
    internal var telemetryMember: String? = null

    /**
     * Written by onConnectionPresentationFlowsChanged and read at call time by a lambda in
     * homeDependencies. The coordinator therefore sees the latest value even if it is created
     * after the change.
     */
    @Volatile
    private var connectionDirectPurchaseFlowActive: Boolean = false

    /**
     * Same write and read path as the direct purchase flag, for the reactivation flow.
     */
    @Volatile
    private var connectionReactivationFlowActive: Boolean = false

    /**
     * Last config handed to the config callback, null before that. Readers then treat maintenance
     * as off, diagnostics upload as disabled and the config switches as unknown.
     */
    private val latestAppConfig = MutableStateFlow<AppConfig?>(null)

    val appPreferencesStore = AppPreferencesStore(appContext)
    val appVersionProvider = StaticAppVersionProvider(BuildConfig.VERSION_NAME)
    val deviceIdProvider = AndroidDeviceIdProvider(appContext)

    /** The recent connections follow the principal, so a session replacement revokes and rebinds them. */
    val sessionRepository: DefaultSessionRepository = DefaultSessionRepository(
        sessionStore = KeystoreSessionStore(appContext),
        deviceIdProvider = deviceIdProvider,
        beforeSessionReplacement = { recentConnectionHistory.revokeCurrentSession() },
        afterSessionReplacement = { recentConnectionHistory.finishSessionReplacement() },
    )
    /**
     * One token provider over the session repository. The repositories, outboxes and funnel
     * reporter that need the current session snapshot or token share it.
     */
    private val sessionSnapshots = SessionTokenProvider(sessionRepository)
    /**
     * Lazy, so it is created by its first user: either a session replacement callback above or
     * serverListDependencies, whose construction reads its snapshot.
     */
    val recentConnectionHistory: RecentConnectionHistory by lazy {
        RecentConnectionHistory(
            store = RecentConnectionStore(File(appContext.filesDir, "recent_connections.json")),
            sessionRepository = sessionRepository,
            environment = EltetoEnvironment.DEFAULT_API_BASE_URL,
            io = dispatchers.io,
        )
    }
    /**
     * The device id is passed as a function reference, so each identity read asks the provider
     * again instead of fixing one value here.
     */
    private val clientIdentityProvider = ClientIdentityConfig.provider(deviceId = deviceIdProvider::currentDeviceId)

    /** The API ping, with the client's identity, each probe written to the debug log. */
    private val bootstrapPingClient = diagnosticApiPingClient(
        apiBaseUrlPingClient(listOf(ClientIdentityInterceptor(clientIdentityProvider))),
        record = { EltetoFileLogger.append(appContext, EltetoLogProcess.APP, it) },
    )
    /**
     * The built-in candidates come from the build's API settings; with the test API only, remote
     * candidates from the config are ignored.
     */
    private val apiBaseUrlManager = ApiBaseUrlManager(
        stateStore = AppPreferencesApiBaseUrlStateStore(appPreferencesStore),
        pingClient = bootstrapPingClient,
        builtInCandidates = ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES,
        isolateToBuiltInCandidates = getELTETO_USE_TEST_API_BASE_URL_ONLY(),
    )

    /**
     * The system's view of the network, verified against the API: the built-in candidates are
     * probed in order and the first reachable one ends the check.
     */
    private val selfVerifiedNetworkTypeObserver = SelfVerifiedNetworkTypeObserver(
        delegate = AndroidNetworkTypeObserver(appContext),
        currentDomain = ::currentApiHost,
        captivePortal = { networkTypeObserver.systemCaptivePortal },
        recentApiOk = ::recentApiSucceededWithinN2Window,
        tunnelPresent = ::appTunnelPresentForN2,
        verify = { ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES.any { bootstrapPingClient.isReachable(it.baseUrl) } },
    ).also { it.start(backgroundScope) }
    /**
     * The same object under its interface type; the concrete reference stays private for
     * requestVerification and the bootstrap dependencies.
     */
    val networkTypeObserver: NetworkTypeObserver = selfVerifiedNetworkTypeObserver

    /**
     * Only an OFFLINE bootstrap state maps to DeviceNetworkState.OFFLINE; every other state counts
     * as ONLINE for the API service.
     */
    private fun deviceNetworkState(): DeviceNetworkState =
        if (networkTypeObserver.bootstrapNetworkState.value == BootstrapNetworkState.OFFLINE) {
            DeviceNetworkState.OFFLINE
        } else {
            DeviceNetworkState.ONLINE
        }

    /**
     * Shared with the VPN controller below, so the controller and the sync repository work on one
     * store.
     */
    private val trafficSyncStore = TrafficSyncStore(appContext)
    val trafficSyncRepository = DefaultTrafficSyncRepository(trafficSyncStore, sessionSnapshotProvider = sessionSnapshots)

    /**
     * Automatic guest registration waits while an email account is signed out, so the app does
     * not replace it with a guest behind the user's back.
     */
    private val guestSessionRepairHandler: DefaultGuestSessionRepairHandler = DefaultGuestSessionRepairHandler(
        sessionRepository = sessionRepository,
        deviceIdProvider = deviceIdProvider,
        appVersionProvider = appVersionProvider,
        registerGuest = { deviceId, appVersion -> coreAuthRepository.registerGuest(deviceId, appVersion) },
        registerGuestIfMissing = { deviceId, appVersion -> coreAuthRepository.registerGuestIfSessionMissing(deviceId, appVersion) },
        scope = backgroundScope,
        onRecovered = { runCatching { serverRepository.refresh() } },
        automaticRegistrationBlocked = ::emailAccountSignedOut,
    )

    /**
     * The config's connection_ownership_enabled: the stored value until the first config of this
     * process arrives, then each config's.
     */
    private val connectionOwnershipEnabled = AtomicBoolean(false)
    /**
     * Becomes true when a config has supplied the flag. It is also the lock that orders the config
     * write against the stored-value read in init.
     */
    private val connectionOwnershipFromConfig = AtomicBoolean(false)

    /**
     * The stored flag is read off the constructing thread; until either it or a config lands,
     * connectionOwnershipEnabled reads false.
     */
    init {
        backgroundScope.launch {
            // A missing stored value counts as false. Example: a config with the flag on arrives
            // before this read finishes; the lock block then sees connectionOwnershipFromConfig
            // true and keeps the config's true even when the stored value is false.
            val stored = appPreferencesStore.connectionOwnershipEnabled.first() == true
            // Once a config has arrived, its value stands.
            synchronized(connectionOwnershipFromConfig) {
                if (!connectionOwnershipFromConfig.get()) connectionOwnershipEnabled.set(stored)
            }
        }
    }

    /**
     * The API service that all repositories here share. Its callbacks refer to serverRepository,
     * renewApi and appPreferencesStore and are evaluated only when the network layer calls them.
     * An unauthorized response clears the server repository, and a renewal that needs a new login
     * stores the session_expired reason.
     */
    private val apiService: EltetoApiService = NetworkFactory.createApiService(
        networkStateProvider = ::deviceNetworkState,
        sessionSnapshotProvider = sessionSnapshots,
        guestSessionRepairHandler = guestSessionRepairHandler,
        unauthorizedHandler = DefaultUnauthorizedHandler(sessionRepository, cleanup = { serverRepository.clear() }),
        missingSessionRecovery = guestSessionRepairHandler,
        apiBaseUrlManager = apiBaseUrlManager,
        clientIdentityProvider = clientIdentityProvider,
        connectionOwnershipEnabled = connectionOwnershipEnabled::get,
        boostCapabilitySupported = { BoostBuildPolicy.declaresCapability },
        autoSelectCapabilitySupported = { AutoSelectBuildPolicy.declaresCapability },
        sessionRenewHandler = DefaultSessionRenewHandler(
            sessionRepository = sessionRepository,
            deviceIdProvider = deviceIdProvider,
            renew = { authorization, deviceId -> renewApi.renewSession(authorization, SessionRenewRequest(deviceId)) },
            onLoginRequired = { appPreferencesStore.setLoginRequiredReason("session_expired") },
        ),
    )
    /**
     * A getter, so the renew lambda inside apiService's own initializer reads the assigned service
     * at call time, not the field before it is set.
     */
    private val renewApi: EltetoApiService get() = apiService

    /**
     * Guest registration is refused while emailAccountSignedOut is true, the same rule the repair
     * handler uses; each email login stores the address as the last login email.
     */
    private val coreAuthRepository = DefaultAuthRepository(
        apiService = apiService,
        sessionRepository = sessionRepository,
        trafficStateRecorder = trafficSyncRepository,
        automaticRegistrationBlocked = ::emailAccountSignedOut,
        // The reason stands only for a session that is not signed in (any other state clears it); a
        // refusal that a sign-in outlived is dropped.
        onEmailLoginRequired = {
            if (sessionRepository.sessionState.value !is SessionState.Authenticated) {
                // Example: a refusal reported after the session became Authenticated is dropped,
                // while one arriving for a Guest or LoggedOut session is stored.
                appPreferencesStore.setLoginRequiredReason(LoginRequiredReason.EMAIL_LOGIN_REQUIRED)
            }
        },
        onEmailLoggedIn = appPreferencesStore::setLastLoginEmail,
    )
    /**
     * Features receive this wrapper, which combines coreAuthRepository with the repair handler,
     * rather than the core repository itself.
     */
    val authRepository = RecoveryReportingAuthRepository(coreAuthRepository, guestSessionRepairHandler)

    /**
     * A missing free-shared-nodes preference counts as false. elapsedRealtime is monotonic, so
     * wall-clock changes do not shift freshness. Each request's language is read from the identity
     * provider at call time.
     */
    val serverRepository = DefaultServerRepository(
        apiService = apiService,
        cacheStore = GroupedServerCacheStore(appContext),
        freeSharedNodesEnabled = { appPreferencesStore.freeSharedNodesEnabled.first() == true },
        sessionSnapshotProvider = sessionSnapshots,
        monotonicMillis = SystemClock::elapsedRealtime,
        requestLanguage = clientIdentityProvider::acceptLanguage,
    )

    /**
     * Every refreshed config updates the cached monetization and the telemetry flags, and moves
     * the foreground throttle timestamp.
     */
    val appConfigRepository = DefaultAppConfigRepository(
        apiService = apiService,
        remoteConfigStateStore = appPreferencesStore,
        apiBaseUrlManager = apiBaseUrlManager,
        appVersion = BuildConfig.VERSION_NAME,
        buildNumber = BuildConfig.VERSION_CODE.toString(),
        onAppConfigUpdated = { config ->
            latestAppConfig.value = config
            synchronized(connectionOwnershipFromConfig) {
                // Both writes sit under the lock, so if init's stored read finishes later, it sees
                // this flag and leaves the config's value alone.
                connectionOwnershipFromConfig.set(true)
                connectionOwnershipEnabled.set(config.connectionOwnershipEnabled)
            }
            cachedMonetization = config.monetization
            lastAppConfigUpdatedAtMillis = SystemClock.elapsedRealtime()
            EltetoTelemetry.applyRemoteConfig(config)
            // With the remote flags in place, tunnel deaths since the last check are reported once telemetry is bound.
            if (telemetryBound.get()) EltetoTelemetry.reportTunnelExits()
            diagnosticsUploadController.onConfig(config.diagnosticsRequest, config.diagnosticsUploadEnabled)
            DiagnosticJsonLog.of(appContext, EltetoLogProcess.APP).setVerboseUntil(config.diagnosticsVerboseUntil?.toIsoEpochMillisOrNull())
            if (!listOfNotNull(BuildConfig.VERSION_NAME, config.minSupportedAppVersion, config.latestAppVersion).all(::isAppVersionParseable)) {
                // listOfNotNull skips absent fields, so only versions that are actually present
                // are checked. For example, a missing latestAppVersion alongside two parseable
                // versions logs nothing. This warning is the only effect here.
                Log.w("EltetoAppConfig", "version_policy invalid version field; using conservative decision")
            }
        },
    )
    val routingRepository = DefaultRoutingRepository(apiService, appPreferencesStore)
    val geoAssetRepository = DefaultGeoAssetRepository(File(appContext.filesDir, "geo"), configStore = appPreferencesStore)
    val nodeConfigRepository = DefaultNodeConfigRepository(apiService)
    /**
     * The ownership flag is read through a function reference, so each request uses the value
     * current at that moment, from init or from the latest config.
     */
    val connectionRepository = DefaultConnectionRepository(
        apiService = apiService,
        trafficSyncRepository = trafficSyncRepository,
        sessionSnapshotProvider = sessionSnapshots,
        connectionOwnershipEnabled = connectionOwnershipEnabled::get,
    )
    val growthRepository = DefaultGrowthRepository(
        remoteDataSource = DefaultGrowthRemoteDataSource(apiService),
        trafficSyncRepository = trafficSyncRepository,
        sessionSnapshotProvider = sessionSnapshots,
    )
    /**
     * The principal key is a function reference, so each use by the coordinator reads the session
     * state of that moment.
     */
    val welcomeGiftCoordinator = WelcomeGiftCoordinator(
        repository = DefaultWelcomeGiftRepository(apiService),
        scope = backgroundScope,
        principalKey = ::currentPrincipalKey,
    )
    /**
     * Every fetched profile is also handed to the welcome gift coordinator.
     */
    val profileRepository = DefaultProfileRepository(
        apiService = apiService,
        trafficSyncRepository = trafficSyncRepository,
        sessionSnapshotProvider = sessionSnapshots,
        onProfileFetched = welcomeGiftCoordinator::onProfile,
    )
    val promoRepository = DefaultPromoRepository(apiService)
    val referralRepository = DefaultReferralRepository(apiService)
    val trafficStateRepository = DefaultTrafficStateRepository(
        apiService = apiService,
        trafficSyncRepository = trafficSyncRepository,
        sessionSnapshotProvider = sessionSnapshots,
    )
    val deviceRepository = DefaultDeviceRepository(apiService)
    val notificationCenterRepository = DefaultNotificationCenterRepository(
        apiService = apiService,
        store = AppNotificationStore(appContext),
        sessionSnapshotProvider = sessionSnapshots,
    )
    val speedTestRepository = DefaultSpeedTestRepository(appContext, SpeedTestHistoryStore(appContext))
    /**
     * Private; only serverListDependencies receives it.
     */
    private val passiveServerLatencyRepository = DefaultPassiveServerLatencyRepository(appPreferencesStore, apiService)
    /**
     * The fully qualified name selects the core data class, built around the app-package object of
     * the same simple name. The subscription repository and the direct payment services share this
     * one guard.
     */
    val purchaseChannelGuard = com.elteto.core.data.PurchaseChannelGuard(PurchaseChannelGuard)
    /** Funnel and client-activity events go to client/activity while a session is present. */
    val funnelEventReporter: FunnelEventReporter by lazy {
        // Lazy, so boostEventOutbox, declared further down, is read at first access rather than at
        // this point of construction. Events are accepted only while the token provider has a
        // token.
        ApiFunnelEventReporter(
            apiService = apiService,
            scope = backgroundScope,
            hasSession = { sessionSnapshots.currentToken() != null },
            boostEventOutbox = boostEventOutbox,
        )
    }
    /**
     * Started in initializeForeground; observations reach it through
     * reportIndependentNodeObservation.
     */
    private val independentNodeObservationOutbox = IndependentNodeObservationOutbox(
        store = IndependentNodeObservationStore(File(appContext.filesDir, "independent_node_observations.json")),
        apiService = apiService,
    )

    val subscriptionRepository = DefaultSubscriptionRepository(
        apiService = apiService,
        appPreferencesStore = appPreferencesStore,
        trafficSyncRepository = trafficSyncRepository,
        sessionSnapshotProvider = sessionSnapshots,
        purchaseChannelGuard = purchaseChannelGuard,
    )
    /**
     * Built from the key and entitlement id in the build config. The principal watcher in
     * initializeForeground logs its identity out on qualifying principal changes.
     */
    internal val storefrontClient = RevenueCatStorefrontClient(
        appContext,
        BuildConfig.REVENUECAT_ANDROID_API_KEY,
        BuildConfig.REVENUECAT_ENTITLEMENT_ID,
    )
    val paywallRepository = DefaultPaywallRepository(storefrontClient, profileRepository, subscriptionRepository)
    val directPayment: DirectPaymentServices = createDirectPaymentServices(
        apiService = apiService,
        purchaseChannelGuard = purchaseChannelGuard,
        profileRepository = profileRepository,
        subscriptionRepository = subscriptionRepository,
        trafficStateRepository = trafficStateRepository,
        serverRepository = serverRepository,
    )
    val directPlansReloadRequests = MutableStateFlow(0)
    /**
     * refreshEntitlements is wrapped in a lambda, so binding refreshes go through the container's
     * method and its same-principal checks.
     */
    val referralBindingService = ReferralBindingService(
        referralRepository = referralRepository,
        profileRepository = profileRepository,
        subscriptionRepository = subscriptionRepository,
        trafficSyncRepository = trafficSyncRepository,
        pendingReferralCodeStore = appPreferencesStore,
        refreshEntitlements = { refreshEntitlements() },
    )

    /**
     * Each attempt becomes a conversion-attempt request that carries its traffic state version,
     * surface and idempotency key.
     */
    val growthLifecycleCoordinator = GrowthLifecycleCoordinator { attempt ->
        growthRepository.createConversionAttempt(attempt.trafficStateVersion, attempt.surface, attempt.idempotencyKey)
    }
    /**
     * Runs on the background scope. The session key is read per call, and a logged-out state gives
     * an empty string instead of null.
     */
    val growthForegroundCoordinator = GrowthForegroundCoordinator(
        scope = backgroundScope,
        refreshStatus = growthRepository::refreshStatus,
        getPreferences = growthRepository::getCommunicationPreferences,
        reportActivity = { growthRepository.reportActivity() },
        sessionKey = { currentPrincipalKey().orEmpty() },
    )
    /**
     * Allowed only in debug builds; the run, backend, client and executor identifiers all come
     * from the build config.
     */
    private val growthAcceptanceRuntimeConfig = GrowthAcceptanceRuntimeConfig(
        allowed = BuildConfig.DEBUG,
        runId = BuildConfig.GROWTH_ACCEPTANCE_RUN_ID,
        backendSha = BuildConfig.GROWTH_ACCEPTANCE_BACKEND_SHA,
        clientBuildSha = BuildConfig.GROWTH_ACCEPTANCE_CLIENT_SHA,
        executorVersion = BuildConfig.GROWTH_ACCEPTANCE_EXECUTOR_VERSION,
    )
    /**
     * The client's allowed flag is computed once here, so a release build, or one not limited to
     * the test API, gets false whatever the run config says.
     */
    val growthAcceptanceFlowCoordinator = GrowthAcceptanceFlowCoordinator(
        config = growthAcceptanceRuntimeConfig,
        gateway = DefaultGrowthAcceptanceGateway(
            GrowthAcceptanceClient(
                allowed = growthAcceptanceModeAllowed(
                    BuildConfig.DEBUG,
                    getELTETO_USE_TEST_API_BASE_URL_ONLY(),
                    growthAcceptanceRuntimeConfig,
                ),
                transport = DefaultGrowthAcceptanceTransport(apiService),
            ),
        ),
        authRepository = authRepository,
        sessionRepository = sessionRepository,
        deviceIdProvider = deviceIdProvider,
        appVersionProvider = appVersionProvider,
    )

    val adConsentGate: AdConsentGate = createAdConsentGate(appContext)
    /**
     * Rewarded ads go through the consent gate; the debug flag and the built-in ad unit id come
     * from the build config.
     */
    private val rewardedAdManager = RewardedAdManager(
        context = appContext,
        consentGate = adConsentGate,
        isDebugBuild = BuildConfig.DEBUG,
        builtInAdUnitId = BuildConfig.ADMOB_REWARDED_AD_UNIT_ID,
    )
    private val boostRepository = DefaultBoostRepository(
        apiService = apiService,
        elapsedRealtime = SystemClock::elapsedRealtime,
        sessionSnapshotProvider = sessionSnapshots,
    )
    /**
     * One outbox serves as the boost coordinator's handoff journal and as the funnel reporter's
     * boost outbox; initializeForeground starts it.
     */
    private val boostEventOutbox = BoostEventOutbox(
        BoostDeliveryStore(File(appContext.filesDir, "boost_delivery.json")),
        apiService,
        sessionSnapshots,
    )
    private val boostLocalStore = BoostLocalStore(appContext)
    /**
     * Local boost records are cleared only when a known principal is replaced by a different one.
     * The first principal seen, where previous is null, keeps what is stored.
     */
    val boostCoordinator = BoostCoordinator(
        repository = boostRepository,
        adPresenter = RewardedAdManagerBoostPresenter(rewardedAdManager),
        localStore = boostLocalStore,
        handoffJournal = boostEventOutbox,
        // One principal's boost records (attempts, recovery, fallback) are never the next one's.
        onPrincipalChanged = { coordinator, previous, principal ->
            if (previous != null && previous != principal) boostLocalStore.clearAll()
            coordinator.onPrincipal(principal)
        },
    )

    /**
     * Shares trafficSyncStore with trafficSyncRepository. homeDependencies reaches further
     * controls only by casting this to DefaultVpnController.
     */
    val vpnController: VpnController = DefaultVpnController(
        context = appContext,
        appPreferencesStore = appPreferencesStore,
        sessionStore = VpnSessionStore(appContext),
        trafficSyncStore = trafficSyncStore,
    )
    val trafficDisconnectSyncService = TrafficDisconnectSyncService(
        sessionRepository = sessionRepository,
        deviceIdProvider = deviceIdProvider,
        connectionRepository = connectionRepository,
        profileRepository = profileRepository,
        trafficStateRepository = trafficStateRepository,
        trafficSyncRepository = trafficSyncRepository,
        vpnController = vpnController,
    )
    val messageCenterSyncService = MessageCenterSyncService(sessionRepository, notificationCenterRepository)
    val subscriptionSyncService = SubscriptionSyncService(
        sessionRepository = sessionRepository,
        subscriptionRepository = subscriptionRepository,
        scope = backgroundScope,
    )

    val notificationPermissionStateManager: NotificationPermissionStateManager =
        DefaultNotificationPermissionStateManager(appContext, appPreferencesStore)
    val pushTokenProvider: PushTokenProvider = FirebasePushTokenProvider(appContext, appPreferencesStore)
    val pushRegistrationStateStore: PushRegistrationStateStore = DefaultPushRegistrationStateStore(appPreferencesStore)
    val pushRegistrationSyncService = PushRegistrationSyncService(
        sessionRepository = sessionRepository,
        pushTokenProvider = pushTokenProvider,
        registrationStateStore = pushRegistrationStateStore,
        pushRegistrationRepository = DefaultPushRegistrationRepository(apiService),
        notificationPermissionStateManager = notificationPermissionStateManager,
        deviceIdProvider = deviceIdProvider,
        scope = backgroundScope,
    )
    val appExternalRouteStore = AppExternalRouteStore(appPreferencesStore)

    /** Classifies network-read failures against the device network and the API; created on first use. */
    val connectionNetworkClassifier: BootstrapNetworkClassifier by lazy {
        // maintenanceMode is false until a config arrives. Each diagnostic line goes to the app
        // log with the current network label and API host.
        BootstrapNetworkClassifier(
            state = networkTypeObserver.connectionNetworkState,
            neutralProbe = networkTypeObserver::underlyingNetworkReachable,
            apiProbe = { apiBaseUrlManager.verifyReachability() },
            maintenanceMode = { latestAppConfig.value?.maintenanceMode == true },
            vpnActive = ::appTunnelPresentForN2,
            networkGeneration = { networkTypeObserver.networkGeneration },
            reportDiagnostic = { code, failure, elapsedMs ->
                val line = networkFailureDiagnostic(code.name, failure, networkTypeObserver.networkTypeLabel.value, currentApiHost(), elapsedMs)
                EltetoFileLogger.append(appContext, EltetoLogProcess.APP, line)
            },
        )
    }
    /**
     * Eagerly shared from construction with true as the starting value. After that, only ONLINE
     * maps to true.
     */
    val networkAvailable: StateFlow<Boolean> = networkTypeObserver.connectionNetworkState
        .map { it == BootstrapNetworkState.ONLINE }
        .stateIn(backgroundScope, SharingStarted.Eagerly, true)

    /** Debug file logging is checked once, on first use. */
    val diagnosticsRepository = DiagnosticsRepository(RetrofitDiagnosticsRemoteDataSource(apiService))
    /**
     * Lazy; the upload controller is its only user here. meta rebuilds the metadata map on each
     * call.
     */
    internal val diagnosticsUploader: DiagnosticsUploader by lazy {
        val log = DiagnosticJsonLog.of(appContext, EltetoLogProcess.APP)
        DiagnosticsUploader(
            segments = log::segments,
            meta = ::diagnosticsMeta,
            repository = diagnosticsRepository,
            record = { level, category, event, fields -> log.record(level, category, event, fields = fields) },
        )
    }
    /**
     * Lazy, but the config callback calls onConfig on it, so the first config creates it.
     * configEnabled starts false and is true only after a config with upload enabled. Feedback is
     * sent as category other, with the app version and a manufacturer, model and Android release
     * line.
     */
    val diagnosticsUploadController: DiagnosticsUploadController by lazy {
        DiagnosticsUploadController(
            scope = backgroundScope,
            configEnabled = latestAppConfig
                .map { it?.diagnosticsUploadEnabled == true }
                .stateIn(backgroundScope, SharingStarted.Eagerly, false),
            upload = diagnosticsUploader::upload,
            acceptRequest = diagnosticsRepository::accept,
            declineRequest = diagnosticsRepository::decline,
            submitFeedbackCall = { contact, message ->
                diagnosticsRepository.submitFeedback(
                    "other",
                    contact,
                    message,
                    BuildConfig.VERSION_NAME,
                    "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}",
                )
            },
        )
    }

    /**
     * Built on first access. Its lambdas read the container at call time, so the API host,
     * network labels and flow flags follow later changes.
     */
    internal val homeDependencies: HomeDependencies by lazy {
        // Every VPN control lambda here casts with as?, so with another VpnController
        // implementation they do nothing and return null. monetization falls back to a default
        // Monetization while none is cached. The time-change flow is created once here and
        // registers a receiver per collector.
        HomeDependencies(
            appPreferencesStore = appPreferencesStore,
            authRepository = authRepository,
            sessionRepository = sessionRepository,
            routingRepository = routingRepository,
            serverRepository = serverRepository,
            nodeConfigRepository = nodeConfigRepository,
            connectionRepository = connectionRepository,
            trafficSyncRepository = trafficSyncRepository,
            growthRepository = growthRepository,
            profileRepository = profileRepository,
            subscriptionRepository = subscriptionRepository,
            notificationCenterRepository = notificationCenterRepository,
            geoAssetRepository = geoAssetRepository,
            trafficDisconnectSyncService = trafficDisconnectSyncService,
            rewardedAdManager = rewardedAdManager,
            vpnController = vpnController,
            deviceIdProvider = deviceIdProvider,
            appVersionProvider = appVersionProvider,
            directTrafficWarningNotifier = AndroidDirectTrafficWarningNotifier(appContext, notificationPermissionStateManager),
            activeApiHostProvider = { currentApiHost() ?: "unknown" },
            directPurchaseFlowActive = { connectionDirectPurchaseFlowActive },
            reactivationFlowActive = { connectionReactivationFlowActive },
            sessionRecoveryController = guestSessionRepairHandler,
            nodeFailureMemory = NodeFailureMemory(nowMillis = SystemClock::elapsedRealtime),
            probeDiagnosticsStore = ProbeDiagnosticsStore(File(appContext.filesDir, ProbeDiagnosticsStore.FILE_NAME)),
            networkTypeLabel = { networkTypeObserver.networkTypeLabel.value },
            networkGeneration = { networkTypeObserver.networkGeneration },
            systemTunnelPresent = { networkTypeObserver.systemVpnTunnelPresent() == true },
            evictNetworkConnections = NetworkFactory::evictPooledConnections,
            userDisconnectRequested = { SystemVpnPolicyState.userDisconnectRequested(appContext) },
            requestEmergencyVpnStop = { (vpnController as? DefaultVpnController)?.requestEmergencyStop() },
            confirmRecoveryValidated = { nodeId -> (vpnController as? DefaultVpnController)?.confirmRecoveryValidated(nodeId) },
            exhaustAutomaticRecovery = { (vpnController as? DefaultVpnController)?.exhaustAutomaticRecovery() },
            underlyingNetworkReachable = networkTypeObserver::underlyingNetworkReachable,
            networkTypeLabels = networkTypeObserver.networkTypeLabel,
            networkFailureClassifier = connectionNetworkClassifier,
            systemTimeChanges = systemTimeChanges(appContext),
            networkState = networkTypeObserver.connectionNetworkState,
            foregroundGrowthRefresh = { growthForegroundCoordinator.foregroundStatus() },
            funnelEventReporter = funnelEventReporter,
            monetization = { cachedMonetization ?: Monetization() },
            boostCoordinator = boostCoordinator,
            stallRecoveryCapMillis = SAME_TUNNEL_RECOVERY_CAP_MILLIS,
            stallSwitchAfterMillis = SAME_TUNNEL_SWITCH_AFTER_MILLIS,
            recordValidatedConnection = recentConnectionHistory::recordValidated,
            reportIndependentNodeObservation = ::reportIndependentNodeObservation,
            autoSelectProbe = AutoSelectProbeFunction(
                AndroidAutoSelectProbe(
                    autoSelectPlan = { serverRepository.groupedServerSnapshot.value.autoSelect },
                    principalKeyProvider = ::currentPrincipalKey,
                    onIndependentNodeObservation = ::reportIndependentNodeObservation,
                ),
            ),
        )
    }

    /**
     * Kept as a Lazy object so ConnectionRecoveryHost can reach the coordinator only when recovery
     * asks for it; both sides share one instance.
     */
    private val connectionSessionOwner: Lazy<ConnectionSessionCoordinator> = lazy {
        // The coordinator takes homeDependencies as input, so creating it also creates that bundle
        // if it does not exist yet.
        ConnectionSessionCoordinator(homeDependencies, backgroundScope)
    }
    /**
     * Each read forces the lazy, so a caller such as connectAfterPaywallSuccess creates the
     * coordinator and its dependencies on first use.
     */
    val connectionSessionCoordinator: ConnectionSessionCoordinator
        get() = connectionSessionOwner.value

    /**
     * Lazy; the first bindConnectionRecovery call creates it.
     */
    private val connectionRecoveryHost by lazy {
        ConnectionRecoveryHost(
            scope = backgroundScope,
            recover = { command, execution, markFailed ->
                when (connectionSessionCoordinator.recoverConnection(execution, markFailed, command.reason)) {
                    // Either started result reports true, meaning a recovery is running; STOP
                    // reports false.
                    BackgroundRecoveryResult.AUTOMATIC_STARTED, BackgroundRecoveryResult.LEGACY_STARTED -> true
                    BackgroundRecoveryResult.STOP -> false
                }
            },
            stop = { execution -> connectionSessionCoordinator.stopBackgroundRecovery(execution, false) },
        )
    }

    /** The owner that ConnectionRecoveryService serves its binder from. */
    internal fun bindConnectionRecovery(): ConnectionRecoveryOwner = connectionRecoveryHost.bind()

    /**
     * Built eagerly. Passing connectionNetworkClassifier here creates that lazy classifier during
     * construction. Verification requests go straight to the self-verifying observer.
     */
    val bootstrapDependencies: BootstrapDependencies = BootstrapDependencies(
        appPreferencesStore = appPreferencesStore,
        sessionRepository = sessionRepository,
        authRepository = authRepository,
        deviceIdProvider = deviceIdProvider,
        appVersionProvider = appVersionProvider,
        appConfigRepository = appConfigRepository,
        geoAssetRepository = geoAssetRepository,
        serverRepository = serverRepository,
        networkState = networkTypeObserver.bootstrapNetworkState,
        networkClassifier = connectionNetworkClassifier,
        networkGeneration = { networkTypeObserver.networkGeneration },
        requestNetworkVerification = selfVerifiedNetworkTypeObserver::requestVerification,
    )

    val emailAuthDependencies = EmailAuthDependencies(
        authRepository = authRepository,
        deviceIdProvider = deviceIdProvider,
        appVersionProvider = appVersionProvider,
    )

    /**
     * Also built eagerly. Reading recentConnectionHistory.snapshot here creates the history during
     * construction. connectedNodeId is null unless the VPN state is Connected, and the
     * recent-connection authority is the current principal key.
     */
    val serverListDependencies = ServerListDependencies(
        appPreferencesStore = appPreferencesStore,
        serverRepository = serverRepository,
        passiveServerLatencyRepository = passiveServerLatencyRepository,
        subscriptionRepository = subscriptionRepository,
        trafficSyncRepository = trafficSyncRepository,
        networkAvailable = networkAvailable,
        failurePresentation = ::networkReadFailurePresentation,
        serviceReachable = { serviceReachableOrFalse(connectionNetworkClassifier) },
        readAuthority = ::networkReadAuthority,
        recentConnections = recentConnectionHistory.snapshot,
        recentOwner = recentConnectionHistory::owner,
        clearRecentConnections = recentConnectionHistory::clear,
        removeRecentConnection = recentConnectionHistory::remove,
        connectedNodeId = vpnController.state
            .map { (it as? VpnConnectionState.Connected)?.nodeId }
            .stateIn(backgroundScope, SharingStarted.Eagerly, null),
        recentAuthority = ::currentPrincipalKey,
        sessionState = sessionRepository.sessionState,
        sharedListIsFresh = serverRepository::hasFreshSnapshot,
    )

    // True when a recent API request got a 2xx/3xx response within the last 60 seconds.
    private fun recentApiSucceededWithinN2Window(): Boolean {
        // Wall-clock time, matching the epoch timestamps on the request records. The 0..60_000
        // range drops future-dated records, such as after the clock moves back. Example: a 302
        // from 30 seconds ago counts; a 404, or a 200 from 61 seconds ago, does not.
        val now = System.currentTimeMillis()
        return RecentApiRequests.snapshot().any { req ->
            req.status in 200..399 &&
                (now - req.epochMillis).let { delta -> delta in 0..60_000L }
        }
    }

    /**
     * Every state except Disconnected and Failed counts as a tunnel, including states on the way
     * up or down.
     */
    private fun appTunnelPresentForN2(): Boolean =
        when (vpnController.state.value) {
            VpnConnectionState.Disconnected, is VpnConnectionState.Failed -> false
            else -> true
        }

    internal fun networkErrorSnapshot(): NetworkErrorDiagnostics.Snapshot {
        // Any VPN state not named below maps to "connecting", and Failed reads as "disconnected".
        val appSession =
            when (vpnController.state.value) {
                is VpnConnectionState.Connected -> "connected"
                is VpnConnectionState.Reconnecting -> "reasserting"
                VpnConnectionState.Disconnecting -> "disconnecting"
                VpnConnectionState.Disconnected, is VpnConnectionState.Failed -> "disconnected"
                else -> "connecting"
            }
        // A null from the observer means presence could not be determined, reported as "unknown".
        val tunnelPresence =
            when (networkTypeObserver.systemVpnTunnelPresent()) {
                true -> "present"
                false -> "absent"
                null -> "unknown"
            }
        // Only the latest recorded request counts. A 2xx or 3xx gives "ok", any other status gives
        // "failed", and no record at all gives "skipped".
        val lastApi =
            RecentApiRequests.snapshot().lastOrNull()?.let { if (it.status in 200..399) "ok" else "failed" }
                ?: "skipped"
        return NetworkErrorDiagnostics.Snapshot(
            neutralProbe = NetworkErrorDiagnostics.lastNeutralProbe,
            apiProbe = lastApi,
            appTunnel = appSession,
            sysTunnel = tunnelPresence,
            networkType = networkTypeObserver.networkTypeLabel.value,
        )
    }

    /**
     * Falls back to the default API base URL while none is chosen. A malformed URL gives null
     * instead of throwing, as does a URL without a host.
     */
    fun currentApiHost(): String? =
        runCatching {
            java.net.URI(apiBaseUrlManager.currentBaseUrlSnapshot() ?: EltetoEnvironment.DEFAULT_API_BASE_URL).host
        }.getOrNull()

    /**
     * Either a stored logged-out email hint or any stored login-required reason counts; both guest
     * registration paths wait while this is true.
     */
    private suspend fun emailAccountSignedOut(): Boolean =
        appPreferencesStore.loggedOutAccountEmailHint.first() != null ||
            appPreferencesStore.loginRequiredReason.first() != null

    fun requestGuestSessionRebuild() {
        // Only a LoggedOut session triggers the request, which passes 0L to the repair handler;
        // Guest and Authenticated sessions are left alone.
        if (sessionRepository.sessionState.value == SessionState.LoggedOut) {
            guestSessionRepairHandler.requestRecovery(0L)
        }
    }

    /**
     * The prefixes keep users and guests apart. Example: a Guest with device id d1 gives
     * "guest:d1", Authenticated user 42 gives "user:42", and LoggedOut gives null.
     */
    fun currentPrincipalKey(): String? =
        when (val state = sessionRepository.sessionState.value) {
            is SessionState.Authenticated -> "user:${state.userId}"
            is SessionState.Guest -> "guest:${state.deviceId}"
            SessionState.LoggedOut -> null
        }

    /**
     * Returns a Triple typed as Any, so two reads are equal only when session type, authority id
     * and auth generation all match.
     */
    fun networkReadAuthority(): Any =
        sessionSnapshots.currentSessionSnapshot().let { snapshot ->
            Triple(snapshot.type, snapshot.authorityId, snapshot.authGeneration)
        }

    suspend fun networkReadFailurePresentation(failure: Throwable): Pair<String, String>? {
        val networkClass = connectionNetworkClassifier.classify(failure).name
        // For class S1 no presentation is produced, so the caller gets null and shows nothing.
        if (networkClass == "S1") return null
        val language = AppLanguage.fromStorageValue(appPreferencesStore.appLanguage.first())
        val notice = networkFailureNotice(networkClass, language)
        // The pair holds the class name and a single line that joins the notice title and message
        // with a middle dot.
        return networkClass to "${notice.title} \u00b7 ${notice.message}"
    }

    /**
     * Rebuilt at each diagnostics upload. The config switches are null until a config has arrived,
     * debug_file_logging comes from the log policy, and vpn_state is the simple class name of the
     * current VPN state.
     */
    private fun diagnosticsMeta(): Map<String, Any?> {
        val identity = clientIdentityProvider.identity
        val config = latestAppConfig.value
        return mapOf(
            "product" to identity.product,
            "platform" to identity.platform,
            "channel" to identity.channel,
            "app_version" to BuildConfig.VERSION_NAME,
            "build" to BuildConfig.VERSION_CODE,
            "os_version" to Build.VERSION.RELEASE,
            "sdk_int" to Build.VERSION.SDK_INT,
            "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "locale" to Locale.getDefault().toLanguageTag(),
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

    internal fun reportIndependentNodeObservation(observation: IndependentNodeObservation) {
        // Fire and forget: the call returns at once, and any failure of the report is swallowed.
        backgroundScope.launch { runCatching { independentNodeObservationOutbox.report(observation) } }
    }

    fun onConnectionPresentationFlowsChanged(directPurchaseActive: Boolean, reactivationActive: Boolean) {
        // Stored before forwarding, so the lambdas in homeDependencies see the new values even if
        // the coordinator is created later.
        connectionDirectPurchaseFlowActive = directPurchaseActive
        connectionReactivationFlowActive = reactivationActive
        // Forwarding only when the coordinator already exists keeps a flag change from creating
        // it; the latest values stay in the two fields above either way.
        if (connectionSessionOwner.isInitialized()) {
            connectionSessionCoordinator.onDirectPurchaseFlowStateChanged(directPurchaseActive)
            connectionSessionCoordinator.onReactivationFlowStateChanged(reactivationActive)
        }
    }

    fun refreshAppConfigOnForeground() {
        // Reads the volatile field once, so the null check and the subtraction see the same value.
        // The field is null until a config arrives, so until then every call refreshes. Two
        // resumes before the first response both launch a refresh.
        val lastAppConfigUpdatedAtMillis = lastAppConfigUpdatedAtMillis
        // Skip when the config was refreshed less than 5 seconds ago.
        if (lastAppConfigUpdatedAtMillis != null &&
            SystemClock.elapsedRealtime() - lastAppConfigUpdatedAtMillis < FOREGROUND_CONFIG_MIN_INTERVAL_MILLIS
        ) {
            return
        }
        backgroundScope.launch {
            // A failed refresh is only logged; the timestamp moves only when a config actually
            // arrives.
            runCatching { appConfigRepository.refresh() }
                .exceptionOrNull()
                ?.let { Log.w(TAG, "foreground config refresh failed", it) }
        }
    }

    /**
     * Each step runs on its own; a failure in one does not stop the next. Paywall completion
     * always passes true, so a paywall left for the browser is completed on return.
     */
    fun onAppResumed() {
        refreshAppConfigOnForeground()
        backgroundScope.launch { refreshInForeground(this@AppContainer) }
        // The device's push registration, then (for a session, with growth campaigns on) the growth
        // status, preferences and client activity.
        backgroundScope.launch {
            // The growth check treats a missing flag as off and waits for the session to be ready.
            // A status failure from the growth refresh is rethrown, so the sync sees that step as
            // failed.
            ForegroundMetadataSync.run(
                shouldSyncGrowth = ForegroundMetadataSync.isGrowthSyncEligible(
                    appPreferencesStore.growthCampaignsEnabled.first() == true,
                    { sessionRepository.waitUntilReady() },
                    { sessionRepository.sessionState.value },
                ),
                syncDeviceMetadata = pushRegistrationSyncService::sync,
                refreshGrowth = { growthForegroundCoordinator.onForeground().statusFailure?.let { throw it } },
            )
        }
    }

    /**
     * Steps, in order: fetch the profile, check the principal, sync subscriptions, fetch the
     * traffic state, check again, refresh servers, refresh boost. A principal change throws
     * IllegalStateException, a server failure throws its throwable, and a boost failure is
     * ignored. The fetched profile is returned.
     */
    suspend fun refreshEntitlements(): ProfileInfo {
        val principalKey = currentPrincipalKey()

        // Aborts the refresh if the signed-in principal changed while it was running.
        fun requireSameSession() {
            check(currentPrincipalKey() == principalKey) { "Session changed during refresh." }
        }

        val profile = profileRepository.fetchProfile()
        // Checked after the network fetch and before syncing, so a profile fetched for a
        // previous session is never applied.
        requireSameSession()
        subscriptionRepository.syncProfile(profile)
        trafficStateRepository.fetchTrafficState()
        requireSameSession()
        val serversResult = serverRepository.refresh()
        if (serversResult is AppResult.Failure) {
            // Unlike a boost failure, a server failure fails the whole entitlement refresh, after
            // the profile and traffic state were already applied.
            throw serversResult.throwable
        }
        runCatching { boostCoordinator.refresh() }
        return profile
    }

    /** Privacy accepted: stored before the new bootstrap runs; a failed write is only logged. */
    suspend fun startBootstrap() = persistPrivacyAccepted(this)

    /** Onboarding done; the second write is skipped when the first throws, and failures are only logged. */
    suspend fun startOnboardingBootstrap(pendingPaywall: Boolean) {
        runCatching {
            appPreferencesStore.setOnboardingCompleted(true)
            appPreferencesStore.setPendingOnboardingPaywall(pendingPaywall)
        }.onFailure { Log.e(TAG, "Failed to persist onboarding completion", it) }
    }

    /** Onboarding done, then sign-in opens whether or not the preferences were saved. */
    suspend fun startAuthBootstrap(
        pendingPaywall: Boolean,
        authBackRoute: MutableState<RootRoute>,
        pendingIncomingReferralCode: State<String?>,
        rootRoute: MutableState<RootRoute>,
    ) {
        startOnboardingBootstrap(pendingPaywall)
        // Sign-in opens in login mode, with Onboarding as the route to return to.
        openEmailAuth(authBackRoute, pendingIncomingReferralCode, rootRoute, EmailAuthMode.LOGIN, RootRoute.Onboarding)
    }

    suspend fun openExternalRoute(route: AppExternalRoute) = handleExternalRoute(this, route)

    /** Asks the network verifiers to check the current network again. */
    fun refreshConnectionNetwork() {
        selfVerifiedNetworkTypeObserver.requestVerification()
    }

    suspend fun onNotificationPermissionResult(granted: Boolean) {
        // The permission is marked as requested before the sync service reacts, whatever the user
        // chose.
        notificationPermissionStateManager.markPermissionRequested()
        pushRegistrationSyncService.onPermissionResult()
    }

    /** Connects once the paywall's entitlement is active. */
    fun connectAfterPaywallSuccess() {
        // Reading the property creates the coordinator, and homeDependencies with it, if neither
        // exists yet.
        connectionSessionCoordinator.quickConnect(true)
    }

    internal fun initializeForeground() {
        // Throws IllegalStateException when called off the main thread.
        check(Looper.myLooper() == Looper.getMainLooper())
        // Concurrent or repeated calls after the first return here. Setting the flag to true also
        // emits into the boost readiness flow below.
        if (!foregroundInitialized.compareAndSet(false, true)) {
            return
        }

        EltetoAnalytics.install(FirebaseEltetoAnalyticsLogger(appContext))
        // Network error notices, shown or held back, go to the diagnostic log with the network they met.
        NetworkErrorDiagnostics.snapshotProvider = ::networkErrorSnapshot
        // Every event is recorded at INFO level in the UI category of the app's diagnostic log.
        NetworkErrorDiagnostics.sink = { event, fields ->
            DiagnosticJsonLog.of(appContext, EltetoLogProcess.APP).record(DiagnosticLogLevel.INFO, DiagnosticLogCategory.UI, event, fields = fields)
        }
        EltetoAnalytics.installFunnelReporter(funnelEventReporter)
        // Both outboxes start on the background scope only once foreground initialization has run.
        independentNodeObservationOutbox.start(backgroundScope)
        boostEventOutbox.start(backgroundScope)
        // Every stored flag is forwarded, repeats included.
        backgroundScope.launch {
            // A missing stored flag counts as false.
            appPreferencesStore.freeSharedNodesEnabled.collect { serverRepository.applyFreeSharedNodesFlag(it == true) }
        }

        // Boost follows the principal: each new one (with boost on) is refreshed.
        backgroundScope.launch {
            // combine emits whenever the boost preference, the session state or the foreground
            // flag changes. The principal key is read at each emission, and a missing boost
            // preference counts as off.
            boostCoordinator.collectPrincipalChanges(
                combine(appPreferencesStore.boostEnabled, sessionRepository.sessionState, foregroundInitialized) { enabled, _, ready ->
                    BoostRefreshReadiness(currentPrincipalKey(), enabled == true, foregroundInitialized = ready)
                },
            )
        }

        backgroundScope.launch {
            // Runs for the container's lifetime with the wall clock as its time source.
            SessionRecoveryScheduler(guestSessionRepairHandler, sessionRepository, System::currentTimeMillis).run()
        }

        backgroundScope.launch {
            // The starting key is taken before collection, so the first state collected counts as
            // a change only if the principal moved in between.
            var previousPrincipalKey = currentPrincipalKey()
            sessionRepository.sessionState.collect { sessionState ->
                val nextPrincipal = currentPrincipalKey()
                // On a principal change, message, subscription, boost and monetization state from
                // the previous principal is dropped so it is never shown to the next one, and the
                // store identity is logged out.
                if (nextPrincipal != previousPrincipalKey) {
                    notificationCenterRepository.clear()
                    subscriptionRepository.clear()
                    boostCoordinator.onPrincipal(nextPrincipal)
                    cachedMonetization = null
                    // shouldLogOutStoreIdentity decides whether this pair of principals needs a
                    // storefront logout; logout failures are ignored.
                    if (shouldLogOutStoreIdentity(previousPrincipalKey, nextPrincipal)) {
                        runCatching { storefrontClient.logOut() }
                    }
                }
                // Any state other than LoggedOut clears the stored login-required reason.
                if (sessionState !is SessionState.LoggedOut) appPreferencesStore.setLoginRequiredReason(null)
                // A failure in the recent-connection update is swallowed, so the collector keeps
                // running for later states.
                runCatching { recentConnectionHistory.onSessionChanged(sessionState) }
                // Updated after handling, so the next state is compared against this one.
                previousPrincipalKey = nextPrincipal
            }
        }
    }

    /**
     * Binds the telemetry context providers and the API domain switch listener once;
     * later calls do nothing.
     */
    internal fun bindTelemetry() {
        // compareAndSet lets exactly one caller through, even when calls race.
        if (!telemetryBound.compareAndSet(false, true)) return
        // Each provider reads at call time. The base URL falls back to the first built-in
        // candidate, the member falls back to "free", and viaVpn is true only while Connected.
        EltetoTelemetry.bindContext(
            TelemetryContextProviders(
                currentApiBaseUrl = {
                    apiBaseUrlManager.currentBaseUrlSnapshot()
                        ?: ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES.firstOrNull()?.baseUrl
                },
                apiIndex = apiBaseUrlManager::currentCandidateIndex,
                member = { telemetryMember ?: "free" },
                viaVpn = { vpnController.state.value is VpnConnectionState.Connected },
                connectionState = { telemetryConnectionState(vpnController.state.value) },
                regionTier = { cachedMonetization?.regionTier },
                storefrontCountry = {
                    resolveClientStorefront(
                        billingCountryCode = billingStorefrontCountryCode(),
                        locale = Locale.getDefault(),
                    )
                },
            ),
        )
        // Assigning replaces any earlier listener. Each domain switch is tracked with its from and
        // to candidate indexes and its reason.
        apiBaseUrlManager.switchListener = { event ->
            EltetoTelemetry.track(
                "api_domain_switch",
                mapOf(
                    "from_idx" to event.fromIndex,
                    "to_idx" to event.toIndex,
                    "reason" to event.reason,
                ),
            )
        }

        // Each subscription state sets the telemetry member from its premium access source.
        backgroundScope.launch {
            subscriptionRepository.subscriptionState.collect { next ->
                telemetryMember = telemetryMember(next.premiumAccessSource)
            }
        }

        // Follows session changes; a new principal drops the stored telemetry member and the
        // analytics uid.
        backgroundScope.launch {
            var lastPrincipalKey = currentPrincipalKey()
            // The session type is recorded for every emitted state, not only on principal changes,
            // and LoggedOut stores null.
            sessionRepository.sessionState.collect { state ->
                EltetoTelemetry.lastSessionType = when (state) {
                    is SessionState.Authenticated -> StoredSessionType.AUTHENTICATED
                    is SessionState.Guest -> StoredSessionType.GUEST
                    SessionState.LoggedOut -> null
                }
                val principalKey = currentPrincipalKey()
                if (principalKey != lastPrincipalKey) {
                    lastPrincipalKey = principalKey
                    telemetryMember = null
                    EltetoTelemetry.onSignedOut()
                }
            }
        }
    }

    private companion object {
        /**
         * Tag used for this class's warning and error log lines.
         */
        const val TAG = "EltetoApp"
    }
}
