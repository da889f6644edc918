package com.elteto.app

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.elteto.core.auth.DefaultGuestSessionRepairHandler
import com.elteto.core.auth.SessionRecoveryScheduler
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.model.Monetization
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.network.ApiBaseUrlManager
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.EltetoEnvironment
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.vpn.api.VpnController
import com.elteto.feature.auth.EmailAuthDependencies
import com.elteto.feature.bootstrap.BootstrapDependencies
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.servers.ServerListDependencies
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// This file shows the last part of the AppContainer class. It covers starting foreground
// work and telemetry, building the network failure text, and holding the app's services.
// Members used here but declared elsewhere in the class:
//   val sessionRepository: DefaultSessionRepository
//   fun currentPrincipalKey(): String
//   val subscriptionRepository: SubscriptionRepository
class AppContainer @JvmOverloads constructor(
    context: Context,
    overrideEltetoApiService: EltetoApiService? = null,
    overrideVpnController: VpnController? = null,
    overrideNetworkTypeObserver: NetworkTypeObserver? = null,
) {
    /**
     * Volatile because the telemetry region-tier provider reads it from other threads while the
     * session collector resets it.
     */
    @Volatile
    private var cachedMonetization: Monetization? = null

    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failing collector from cancelling the other background jobs.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val foregroundInitialized = MutableStateFlow(false)

    val appPreferencesStore = AppPreferencesStore(appContext)
    private val apiBaseUrlManager = ApiBaseUrlManager()
    private val sessionSecureStorage = AndroidSessionSecureStorage(appContext)
    private val sessionContextProvider: SessionTokenProvider = DefaultSessionContextProvider(
        PersistedSessionStateCoordinator(sessionSecureStorage),
    )


    private val guestSessionRepairHandler = DefaultGuestSessionRepairHandler(sessionRepository)

    private val funnelEventReporter = FunnelEventReporter(
        sessionRepository = sessionRepository,
        eltetoApiClient = eltetoApiClient,
    )

    private val vpnController: VpnController = overrideVpnController ?: DefaultVpnController(
        stateStore = sessionSecureStorage,
        connectionOrchestrator = connectionOrchestrator,
        telemetrySink = telemetrySink,
        sessionContextProvider = sessionContextProvider,
    )

    val messageCenterSyncService = MessageCenterSyncService(
        sessionRepository = sessionRepository,
        messageCenterRepository = messageCenterRepository,
    )

    val subscriptionSyncService = SubscriptionSyncService(
        sessionRepository = sessionRepository,
        subscriptionRepository = subscriptionRepository,
        onSubscriptionSynced = { subscriptionState -> hydrateFromSubscriptionState(subscriptionState) },
    )

    /**
     * Telemetry-bridge 의 `memberId` 공급자 입력값.
     */
    @Volatile
    private var telemetryMember: String? = null

    private val telemetryBound = AtomicBoolean(false)

    internal fun initializeForeground() {
        // Throws IllegalStateException when called off the main thread, so foreground setup always
        // starts from the UI thread.
        check(Looper.myLooper() == Looper.getMainLooper())
        // The compare-and-set makes setup run once; repeat calls return here without launching
        // more collectors.
        if (!foregroundInitialized.compareAndSet(false, true)) {
            return
        }

        EltetoAnalytics.installFunnelReporter(funnelEventReporter)

        backgroundScope.launch {
            SessionRecoveryScheduler(
                sessionBootstrapRepairRunner = guestSessionRepairHandler,
                sessionRecovery = sessionRepository,
                elapsedRealtime = SystemClock::elapsedRealtime,
            ).run()
        }

        backgroundScope.launch {
            // Reads the key before collecting, so the first emission for the same principal clears
            // nothing.
            var previousPrincipalKey = currentPrincipalKey()
            sessionRepository.sessionState.collect { sessionState ->
                val recoveredSession = sessionState.session
                val nextPrincipal = currentPrincipalKey()

                // On a principal change, message, subscription and monetization state from the
                // previous principal is dropped so it is never shown to the next one.
                if (nextPrincipal != previousPrincipalKey) {
                    messageCenterRepository.clearState()
                    subscriptionRepository.clearState()
                    cachedMonetization = null
                }

                // Pending funnel events are sent only when the principal changes to a member
                // session, not on every emission for the same member.
                if (
                    recoveredSession?.type == com.elteto.core.auth.SessionType.MEMBER &&
                    nextPrincipal != previousPrincipalKey
                ) {
                    // Launched separately so sending does not hold up the session collector.
                    launch { funnelEventReporter.sendPending() }
                }

                // Updated on every emission, so each principal change is handled exactly once.
                previousPrincipalKey = nextPrincipal
            }
        }
    }

    /**
     * Binds the telemetry context providers and the API domain switch listener once;
     * later calls do nothing.
     */
    internal fun bindTelemetry() {
        // Guarded by an atomic flag so providers, the switch listener and the collectors are bound
        // once even when called from several threads.
        if (!telemetryBound.compareAndSet(false, true)) return
        EltetoTelemetry.bindContext(
            TelemetryContextProviders(
                currentBaseUrlProvider = {
                    apiBaseUrlManager.currentBaseUrlSnapshot()
                        ?: EltetoEnvironment.DEFAULT_API_BASE_URL
                },
                currentBaseUrlIndexProvider = {
                    apiBaseUrlManager.currentCandidateIndex()
                },
                currentMemberIdProvider = { telemetryMember },
                vpnConnectedProvider = {
                    vpnController.state.value is VpnConnectionState.Connected
                },
                vpnProtocolProvider = {
                    telemetryConnectionState(vpnController.state.value)
                },
                regionTierProvider = {
                    cachedMonetization?.regionTier
                },
                storefrontProvider = {
                    resolveClientStorefront(
                        billingReportedCountryCode = billingStorefrontCountryCode(),
                        deviceLocale = Locale.getDefault(),
                    )
                },
            ),
        )
        // Each base-URL switch is reported with the from and to candidate indexes and the reason.
        apiBaseUrlManager.setSwitchListener { event ->
            EltetoTelemetry.track(
                event = "api_domain_switch",
                extras = mapOf(
                    "from_idx" to event.fromIndex,
                    "to_idx" to event.toIndex,
                    "reason" to event.reason,
                ),
            )
        }

        // Forwards subscription state changes to telemetry.
        backgroundScope.launch {
            // A null subscription is reported with null fields and the NONE lifecycle state.
            subscriptionRepository.subscriptionState.collect { next ->
                EltetoTelemetry.onSubscriptionSnapshot(
                    planId = next?.planId,
                    regionTier = next?.regionTier,
                    currency = next?.currency,
                    state = next?.state
                        ?: com.elteto.core.model.EntitlementLifecycleState.NONE,
                )
            }
        }

        // Follows session changes; a new principal drops the stored telemetry member.
        backgroundScope.launch {
            // Starts from the current principal so binding does not clear the member on the first
            // emission.
            var lastPrincipalKey = currentPrincipalKey()
            sessionRepository.sessionState.collect { state ->
                EltetoTelemetry.lastSessionType = state.session?.type
                val principalKey = currentPrincipalKey()
                // A new principal clears the telemetry member so events are not tagged with the
                // previous member's id.
                if (principalKey != lastPrincipalKey) {
                    lastPrincipalKey = principalKey
                    telemetryMember = null
                }
            }
        }
    }

    val notificationPermissionStateManager = NotificationPermissionStateManager(appContext)

    val pushTokenProvider = PushTokenProvider(appContext)

    val pushRegistrationStateStore = PushRegistrationStateStore(appContext)

    val pushRegistrationSyncService = PushRegistrationSyncService(
        sessionRepository = sessionRepository,
        pushTokenProvider = pushTokenProvider,
        registrationStateStore = pushRegistrationStateStore,
    )

    val appExternalRouteStore = AppExternalRouteStore()

    // Classifies network-read failures; created on first use.
    val connectionNetworkClassifier: BootstrapNetworkClassifier by lazy {
        BootstrapNetworkClassifier(networkTypeObserver)
    }

    /**
     * Equal results mean the same session type, authority and auth generation; a new login or
     * token generation gives a different value.
     */
    fun networkReadAuthority(): Any =
        sessionContextProvider.currentSessionSnapshot().let { snapshot ->
            Triple(snapshot.type, snapshot.authorityId, snapshot.authGeneration)
        }

    val networkAvailable: StateFlow<Boolean> = networkTypeObserver.networkAvailable

    /**
     * Returns null when the failure classifies as "S1". Otherwise the first value is the class
     * name and the second joins title and message, e.g. "Title" and "Message" give "Title ·
     * Message".
     */
    suspend fun networkReadFailurePresentation(failure: Throwable): Pair<String, String>? {
        val networkClass = connectionNetworkClassifier.classify(failure).name
        if (networkClass == "S1") return null
        // Suspends until the stored language preference emits a value.
        val language = AppLanguage.fromStorageValue(appPreferencesStore.appLanguage.first())
        val notice = networkFailureNotice(networkClass, language)
        return networkClass to "${notice.title} \u00b7 ${notice.message}"
    }

    val bootstrapDependencies: BootstrapDependencies = BootstrapDependencies(
        sessionRepository = sessionRepository,
        networkClassifier = connectionNetworkClassifier,
    )

    val emailAuthDependencies: EmailAuthDependencies = EmailAuthDependencies(
        sessionRepository = sessionRepository,
    )

    val serverListDependencies: ServerListDependencies = ServerListDependencies(
        vpnController = vpnController,
    )
}
