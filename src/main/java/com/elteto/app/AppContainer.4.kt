package com.elteto.app

import android.app.Application
import android.os.SystemClock
import com.elteto.core.common.AppResult
import com.elteto.core.data.AppConfigRepository
import com.elteto.core.data.BoostRepository
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.data.DefaultSpeedTestRepository
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.IndependentNodeObservationOutbox
import com.elteto.core.data.PassiveServerLatencyRepository
import com.elteto.core.data.PaywallRepository
import com.elteto.core.data.PurchaseChannelGuard
import com.elteto.core.data.RewardedAdEventReporter
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficStateRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.AppConfig
import com.elteto.core.model.Monetization
import com.elteto.core.model.ProfileInfo
import com.elteto.core.network.AndroidAutoSelectProbe
import com.elteto.core.storage.BoostLocalStore
import com.elteto.core.storage.IndependentNodeObservation
import com.elteto.core.vpn.api.VpnController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppContainer(
    application: Application,
    private val nativeEngine: NativeEngineGateway,
    buildConfigNativeApiToken: String,
    private val externalScope: CoroutineScope
) {
    @Volatile private var lastAppConfigUpdatedAtMillis: Long? = null

    // Monetization section of the last refreshed AppConfig.
    @Volatile var cachedMonetization: Monetization? = null

    private val backgroundScope = externalScope

    private val trafficSyncRepository = applicationScope.bind(
        TrafficSyncRepository.create(application = application, networkModule = networkModule, nativeEngine = nativeEngine, fallbackApiToken = buildConfigNativeApiToken, principalKeyProvider = ::currentPrincipalKey)
    )
    private val serverRepository = applicationScope.bind(
        DefaultServerRepository.create(application = application, networkModule = networkModule, nativeEngine = nativeEngine, onLifecycleEvent = boostLifecycleObserver)
    )
    /**
     * onRefreshed updates the cached monetization on every refresh. Only onRefreshedFresh moves
     * the throttle timestamp.
     */
    val appConfigRepository: AppConfigRepository = applicationScope.bind(
        DefaultAppConfigRepository.create(application = application, networkModule = networkModule, onRefreshed = { cachedMonetization = it.monetization }, onRefreshedFresh = { lastAppConfigUpdatedAtMillis = SystemClock.elapsedRealtime() })
    )
    private val profileRepository = applicationScope.bind(
        DefaultProfileRepository.create(application = application, networkModule = networkModule)
    )
    private val trafficStateRepository: TrafficStateRepository = getTrafficStateRepository()
    val speedTestRepository = applicationScope.bind(
        DefaultSpeedTestRepository.create(networkModule)
    )
    internal fun reportIndependentNodeObservation(observation: IndependentNodeObservation) {
        // Fire-and-forget on the background scope. Outbox errors are swallowed so probing is never
        // interrupted.
        backgroundScope.launch { runCatching { independentNodeObservationOutbox.report(observation) } }
    }
    val autoSelectProbe = applicationScope.bind(
        AndroidAutoSelectProbe(
            nativeEngine = nativeEngine,
            principalKeyProvider = ::currentPrincipalKey,
            onIndependentNodeObservation = ::reportIndependentNodeObservation
        )
    )
    val nodeFailureMemory: NodeFailureMemory = applicationScope.bind(
        FileNodeFailureMemory.defaultLocation(application)
    )
    val probeDiagnosticsStore: ProbeDiagnosticsStore = applicationScope.bind(
        FileProbeDiagnosticsStore.defaultLocation(application)
    )
    val passiveServerLatencyRepository = applicationScope.bind(
        PassiveServerLatencyRepository()
    )
    private val technicalPurchaseReporter = createTechnicalPurchaseActivityReporter()
    val purchaseChannelGuard = PurchaseChannelGuard(activityReporter = technicalPurchaseReporter)
    private val independentNodeObservationOutbox = IndependentNodeObservationOutbox(application = application, api = networkModule.nativeApi, principalKeyProvider = ::currentPrincipalKey)
    val funnelEventReporter = FunnelEventReporter(networkModule.monetizationEventApi)
    val rewardedAdEventReporter = RewardedAdEventReporter(networkModule.monetizationEventApi)
    val latestAppConfig = MutableStateFlow<AppConfig?>(null)

    /**
     * Throttled by elapsedRealtime, which keeps counting when the wall clock changes. With a fresh
     * refresh at 10_000 ms and a call at 13_000 ms, the 3_000 ms gap is under 5_000, so nothing
     * runs. A null timestamp means no fresh refresh yet, so the call always proceeds.
     */
    fun refreshAppConfigOnForeground() {
        // A local copy, so the null check and the subtraction use the same read of the volatile
        // field.
        val lastAppConfigUpdatedAtMillis = lastAppConfigUpdatedAtMillis
        // Skip when the config was refreshed less than 5 seconds ago.
        if (lastAppConfigUpdatedAtMillis != null && SystemClock.elapsedRealtime() - lastAppConfigUpdatedAtMillis < 5_000L) {
            return
        }
        backgroundScope.launch {
            // Failures are only logged, and the caller is never told.
            runCatching { appConfigRepository.refresh() }
                .exceptionOrNull()
                ?.let { CtrlEvidenceLog.appConfigForegroundFailed(it) }
        }
    }

    val subscriptionRepository: SubscriptionRepository = applicationScope.bind(
        DefaultSubscriptionRepository.create(application = application, networkModule = networkModule, purchaseChannelGuard = purchaseChannelGuard, technicalPurchaseActivityReporter = technicalPurchaseReporter, nativeEngine = nativeEngine, fallbackApiToken = buildConfigNativeApiToken, preferencesProvider = { preferences }, principalKeyProvider = ::currentPrincipalKey, onPurchaseResolvedFailure = funnelEventReporter::paymentFailed, onReplacementPurchaseTokenCaptured = subscriptionReplacementResumeCoordinator::onReplacementPurchaseTokenCaptured)
    )
    val directPayment: DirectPaymentServices = DirectPaymentServicesFactory.create(networkModule = networkModule, applicationScope = applicationScope, profileRepository = profileRepository, principalKeyProvider = ::currentPrincipalKey)
    val paywallRepository = PaywallRepository(api = networkModule.paywallApi)

    /**
     * Reloads profile, traffic state, servers and boost for the current principal. A principal
     * change mid-run throws IllegalStateException before stale data is applied. Server failure is
     * rethrown even though profile and traffic are already applied.
     */
    suspend fun refreshEntitlements(): ProfileInfo {
        val principalKey = currentPrincipalKey()

        // Aborts the refresh if the signed-in principal changed while it was running.
        fun requireSameSession() {
            check(currentPrincipalKey() == principalKey) { "Session changed during refresh." }
        }

        val fetchedProfile = profileRepository.fetchProfile()
        // Checked after the network fetch and before reconciling, so a profile fetched for a
        // previous session is never applied.
        requireSameSession()
        val profile = trafficSyncRepository.reconcileProfile(fetchedProfile)
        subscriptionRepository.syncProfile(profile)
        val snapshot = trafficStateRepository.fetchTrafficState()
        // Same guard for the traffic snapshot, placed between fetch and apply.
        requireSameSession()
        trafficSyncRepository.applyBackendSnapshot(snapshot)
        val serversResult = serverRepository.refresh()
        // The caller sees a server refresh failure as an exception, not as a returned profile.
        if (serversResult is AppResult.Failure) {
            throw serversResult.throwable
        }
        // Boost refresh errors are discarded, so they never fail the entitlement refresh.
        runCatching { boostCoordinator.refresh() }
        return profile
    }

    val referralBindingService = ReferralBindingService(api = networkModule.referralApi, entitlementReader = ReferralEntitlementReader(paywallApi = networkModule.paywallApi, directPaymentApi = networkModule.directPaymentApi), principalKeyProvider = ::currentPrincipalKey)

    val directPlansReloadRequests = MutableStateFlow(0)

    val adConsentGate = applicationScope.bind(AdConsentGate(activity()))
    val rewardedAdManager = applicationScope.bind(RewardedAdManager(inAppAdUnitId = BuildConfig.ADMOB_REWARDED_IN_APP_UNIT_ID))

    val boostLocalStore: BoostLocalStore = LocalBoostLocalStore(application, isDebugBuild = BuildConfig.DEBUG)
    val boostRepository = applicationScope.bind(
        BoostRepository.create(api = networkModule.boostApi, localStore = boostLocalStore, nativeEngine = nativeEngine, fallbackApiToken = buildConfigNativeApiToken, principalKeyProvider = ::currentPrincipalKey)
    )
    val boostCoordinator = BoostCoordinator(repository = boostRepository)
    val vpnController: VpnController = AndroidVpnControllerFactory.create(application = application, nativeEngine = nativeEngine, failureClassifier = vpnErrorClassifier, applicationScope = applicationScope, onDisconnected = { carrier, durationBytes ->
        trafficDisconnectSyncService.reportOrQueueSessionEnd(carrier = carrier, durationSeconds = durationBytes.durationSeconds, bytesUsed = durationBytes.bytesUsed)
    }, onConnected = { trafficSyncRepository.recordVpnConnected(it) }, onConnectionFailed = { server, error ->
        if (error.reason == SessionFailureReason.Unauthorized) {
            accountCoordinator.onSessionExpired(SessionExpiryReason.BackendRejected)
        } else {
            diagnostics.logConnectionFailed(
                serverId = server.id,
                serverLabel = server.label,
                exitCountry = server.countryCode,
                protocol = server.protocol,
                reason = SessionFailureNames.name(error.reason)
            )
        }
    })
    /**
     * Throws ClassCastException during construction if the traffic sync repository does not
     * implement TrafficDisconnectSyncService. The disconnect callback reads this property only
     * when invoked.
     */
    val trafficDisconnectSyncService = trafficSyncRepository as TrafficDisconnectSyncService
}
