/*
 * Root composable and helpers for the app shell. EltetoApp collects the container's session,
 * preference, remote-config, purchase and reactivation flows into Compose State. It keeps the
 * route, sheet and dialog state in MutableState holders. Keyed effects move the app between
 * bootstrap, onboarding, home, email auth and notifications, and pick which overlay may show. It
 * then passes those holders to EltetoAppContentLambda, so the content reads and writes the same
 * values that the effects here watch. The helpers below finish a paid purchase, show the
 * maintenance dialog, lay out the tabbed shell, and map tabs to tags, icons and labels.
 */
package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elteto.app.acceptance.NavigationRouteProbe
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.AppConfig
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.normalizeReferralCode
import com.elteto.feature.auth.EmailAuthMessage
import com.elteto.feature.auth.EmailAuthMode
import com.elteto.feature.bootstrap.BootstrapDestination
import com.elteto.feature.bootstrap.BootstrapUiState
import com.elteto.feature.bootstrap.BootstrapViewModel
import com.elteto.feature.bootstrap.BootstrapViewModelFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Composable
fun EltetoApp() {
    // The context is used for starting activities, showing toasts and checking for MainActivity.
    // The lifecycle owner feeds the ON_RESUME observers registered further down.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Throws ClassCastException if the application context is not EltetoApplication.
    val application = LocalContext.current.applicationContext as EltetoApplication
    val appContainer = application.container
    val coroutineScope = rememberCoroutineScope()
    // The State object is kept as well as the delegated value, because the content lambda gets the
    // State itself and reads the current session from it at its own time.
    val sessionStateState = appContainer.sessionRepository.sessionState.collectAsState()
    val sessionState by sessionStateState
    // The value is "system" until the preference store emits. AppLanguage.fromStorageValue then
    // maps the stored string to a language.
    val appLanguageStorageValue by appContainer.appPreferencesStore.appLanguage.collectAsState(initial = "system")
    // collectAsState(initial = AppConfig()) can still yield null if the flow emits null, so the
    // elvis falls back to a default AppConfig. Every field read from appAccessConfig below
    // therefore comes from a non-null config.
    val appAccessConfig = appContainer.appPreferencesStore.appAccessConfig.collectAsState(initial = AppConfig()).value ?: AppConfig()
    val latestAppVersion = appAccessConfig.latestAppVersion
    val minSupportedAppVersion = appAccessConfig.minSupportedAppVersion
    // forceUpdate is compared with true, so both null and false mean no forced update.
    // maintenanceMode below uses the same rule.
    val forceUpdateRequested = appAccessConfig.forceUpdate == true
    val updateUrl = appAccessConfig.updateUrl
    val updateMessage = appAccessConfig.updateMessage
    val updateMessageI18n = appAccessConfig.updateMessageI18n
    val speedTestEnabled by appContainer.appPreferencesStore.speedTestEnabled.collectAsState(initial = false)
    // remember keyed on the container keeps the mapped flow stable across recompositions; a new
    // Flow instance each time would restart collection. The map turns a null flag into false.
    val growthConversionLadderEnabledState = remember(appContainer) {
        appContainer.appPreferencesStore.growthConversionLadderEnabled.map { it == true }
    }.collectAsState(initial = false)
    val growthConversionLadderEnabled by growthConversionLadderEnabledState
    // The initial value is null, not false, so that "not loaded yet" stays separate from "off".
    // The reactivation gate effect further down skips work while the combined gate is still null.
    val growthCampaignsFlag by appContainer.appPreferencesStore.growthCampaignsEnabled.collectAsState(initial = null)
    val growthReactivationFlag by appContainer.appPreferencesStore.growthReactivationEnabled.collectAsState(initial = null)
    val growthReactivationRemoteEnabled =
        effectiveReactivationRemoteGate(growthCampaignsFlag, growthReactivationFlag)
    val maintenanceMode = appAccessConfig.maintenanceMode == true
    val maintenanceMessage = appAccessConfig.maintenanceMessage
    val welcomeGiftEnabled by appContainer.appPreferencesStore.welcomeGiftEnabled.collectAsState(initial = false)
    val welcomeGiftOffer by appContainer.welcomeGiftCoordinator.pending.collectAsState()
    val pendingReferralCodeState = appContainer.appPreferencesStore.pendingIncomingReferralCode
        .collectAsState(initial = null)
    val pendingReferralCode by pendingReferralCodeState
    // The language is only re-derived when the stored value changes.
    val currentAppLanguage = remember(appLanguageStorageValue) {
        AppLanguage.fromStorageValue(appLanguageStorageValue)
    }
    // The update gate is recomputed only when one of the six remote fields changes. It may be
    // null, which is why every later read uses a safe call.
    val appUpdateGate = remember(
        latestAppVersion,
        minSupportedAppVersion,
        forceUpdateRequested,
        updateUrl,
        updateMessage,
        updateMessageI18n,
    ) {
        // A fixed current-version literal is compared here against the remote latest and minimum
        // versions. The result decides between an optional gate, a forced gate and no gate.
        evaluateAppUpdateGate(
            currentVersion = "2.2.11",
            latestAppVersion = latestAppVersion,
            minSupportedAppVersion = minSupportedAppVersion,
            forceUpdateEnabled = forceUpdateRequested,
            updateUrl = updateUrl,
            updateMessage = updateMessage,
            updateMessageI18n = updateMessageI18n,
        )
    }
    // Built once per container, so the speed test screen receives a stable dependency bundle
    // across recompositions.
    val speedTestDependencies = remember(appContainer) {
        SpeedTestDependencies(
            appPreferencesStore = appContainer.appPreferencesStore,
            serverRepository = appContainer.serverRepository,
            speedTestRepository = appContainer.speedTestRepository,
            vpnController = appContainer.vpnController,
            networkTypeObserver = appContainer.networkTypeObserver,
        )
    }
    // The bundle passes lambdas and method references, so account screens call into the container
    // without holding it. completeSessionInvalidation clears the server list before it completes
    // the coordinator's invalidation. continueWithSameAccount registers a guest with the current
    // device id and app version, then refreshes servers inside runCatching, so a failed refresh
    // does not fail the lambda. A failed registration is not caught there.
    val accountDependencies = remember(appContainer) {
        AccountDependencies(
            diagnosticsUpload = appContainer.diagnosticsUploadController,
            refreshEntitlements = appContainer::refreshEntitlements,
            directPlansReloadRequests = appContainer.directPlansReloadRequests,
            adConsentGate = appContainer.adConsentGate,
            onCommunicationPreferencesChanged = appContainer.growthForegroundCoordinator::onPreferencesUpdated,
            appPreferencesStore = appContainer.appPreferencesStore,
            authRepository = appContainer.authRepository,
            sessionRepository = appContainer.sessionRepository,
            routingRepository = appContainer.routingRepository,
            profileRepository = appContainer.profileRepository,
            promoRepository = appContainer.promoRepository,
            referralRepository = appContainer.referralRepository,
            deviceRepository = appContainer.deviceRepository,
            trafficSyncRepository = appContainer.trafficSyncRepository,
            growthRepository = appContainer.growthRepository,
            subscriptionRepository = appContainer.subscriptionRepository,
            notificationCenterRepository = appContainer.notificationCenterRepository,
            referralBindingService = appContainer.referralBindingService,
            growthAcceptanceFlowCoordinator = appContainer.growthAcceptanceFlowCoordinator,
            directPayment = appContainer.directPayment,
            vpnController = appContainer.vpnController,
            stopForSessionInvalidation = appContainer.connectionSessionCoordinator::stopForSessionInvalidation,
            completeSessionInvalidation = {
                appContainer.serverRepository.clear()
                appContainer.connectionSessionCoordinator.completeSessionInvalidation()
            },
            failSessionInvalidation = appContainer.connectionSessionCoordinator::failSessionInvalidation,
            continueWithSameAccount = {
                appContainer.authRepository.registerGuest(
                    deviceId = appContainer.deviceIdProvider.currentDeviceId(),
                    appVersion = appContainer.appVersionProvider.appVersion(),
                )
                runCatching { appContainer.serverRepository.refresh() }
            },
            requestGuestSessionRebuild = appContainer::requestGuestSessionRebuild,
            requestDeviceId = appContainer.deviceIdProvider::currentDeviceId,
            networkState = appContainer.networkTypeObserver.connectionNetworkState,
            networkFailureClassifier = appContainer.connectionNetworkClassifier,
        )
    }
    // boostAdVisible reads the boost coordinator's current UI value each time it is called, not a
    // value captured at composition. onWatchBoostAd launches in the composition scope with the
    // source tag "paywall", so the coroutine is cancelled if EltetoApp leaves composition.
    val paywallDependencies = remember(appContainer) {
        PaywallDependencies(
            paywallRepository = appContainer.paywallRepository,
            funnelEventReporter = appContainer.funnelEventReporter,
            purchaseChannelGuard = appContainer.purchaseChannelGuard,
            monetization = { appContainer.cachedMonetization },
            boostAdVisible = {
                BoostBuildPolicy.declaresCapability && appContainer.boostCoordinator.ui.value.adButtonVisible
            },
            onWatchBoostAd = { activity ->
                coroutineScope.launch { appContainer.boostCoordinator.watchAd(activity, "paywall") }
            },
        )
    }
    // The direct purchase view model drives the checkout stages watched by the effects below. Its
    // uiState is kept as a State so the content lambda can read it too.
    val directPurchaseFlowViewModel = rememberDirectPurchaseFlowViewModel(appContainer)
    val directPurchaseStateState = directPurchaseFlowViewModel.uiState.collectAsState()
    val directPurchaseState by directPurchaseStateState
    val vpnStateState = appContainer.vpnController.state.collectAsState()
    val vpnState by vpnStateState
    // Only the delegated value is needed here, for canDisconnectTunnel and trafficExhausted.
    val connectionSessionState by appContainer.connectionSessionCoordinator.uiState.collectAsState()
    val sessionStopFailedNoticeState = appContainer.connectionSessionCoordinator.sessionStopFailedNotice
        .collectAsState()
    val sessionStopFailedNotice by sessionStopFailedNoticeState
    // This is a second collection of the same session flow. The effect below uses it to drop the
    // "session stop failed" notice as soon as the session is anything other than LoggedOut.
    val liveSessionState by appContainer.sessionRepository.sessionState.collectAsState()
    LaunchedEffect(liveSessionState) {
        if (liveSessionState !is SessionState.LoggedOut) {
            appContainer.connectionSessionCoordinator.dismissSessionStopFailedNotice()
        }
    }
    // A disconnect action is offered only while the tunnel can be disconnected; otherwise null is
    // passed on as gateDisconnect.
    val directDisconnectAction = if (connectionSessionState.canDisconnectTunnel) {
        appContainer.connectionSessionCoordinator::disconnect
    } else null
    // The factory is built once per container. Its lambdas read live repository state at call
    // time, not composed values.
    val reactivationFactory = remember(appContainer) {
        ReactivationFlowViewModelFactory(
            attemptStore = AppPreferencesReactivationAttemptStore(
                appContainer.appPreferencesStore,
            ),
            refreshStatus = appContainer.growthRepository::refreshStatus,
            claimOffer = { growthCode ->
                try {
                    // The finally block invalidates the growth foreground coordinator even when
                    // the claim throws, so its cached status is refreshed either way.
                    appContainer.growthRepository.claimReactivationOffer(growthCode)
                } finally {
                    // The exception from a failed claim still propagates to the view model after
                    // this runs.
                    appContainer.growthForegroundCoordinator.invalidate()
                }
            },
            currentAuthority = {
                appContainer.sessionRepository.sessionState.value.toReactivationAuthority()
            },
            awaitCurrentAuthority = {
                appContainer.sessionRepository.waitUntilReady(15_000L)
                appContainer.sessionRepository.sessionState.value.toReactivationAuthority()
            },
            featureAllowed = {
                isReactivationClientFeatureEnabled(
                    DistributionChannel.value,
                    appContainer.appPreferencesStore.growthCampaignsEnabled.first() == true,
                    appContainer.appPreferencesStore.growthReactivationEnabled.first() == true,
                )
            },
            inAppGrowthEnabled = {
                appContainer.sessionRepository.sessionState.value !is SessionState.Authenticated ||
                    appContainer.growthForegroundCoordinator.inAppGrowthEnabled()
            },
            foregroundStatus = appContainer.growthForegroundCoordinator::foregroundStatus,
        )
    }
    // A fixed key gives one shared reactivation view model per ViewModelStoreOwner. It survives
    // recomposition and Activity recreation within that owner.
    val reactivationFlowViewModel: ReactivationFlowViewModel = viewModel(
        key = "reactivation-flow",
        factory = reactivationFactory,
    )
    val reactivationStateState = reactivationFlowViewModel.uiState.collectAsState()
    val reactivationState by reactivationStateState
    val homeDependencies = appContainer.homeDependencies
    // A purchase counts as active for connection presentation if an attempt exists or the stage
    // says so. The effect below reports both flags to the container whenever either flag flips.
    val connectionPurchaseActive = directPurchaseState.let {
        it.attempt != null || it.stage.isPurchaseActiveForPresentation
    }
    val connectionReactivationActive = reactivationState.isCommercialFlowActive
    LaunchedEffect(appContainer, connectionPurchaseActive, connectionReactivationActive) {
        appContainer.onConnectionPresentationFlowsChanged(connectionPurchaseActive, connectionReactivationActive)
    }
    // The remote flag flows are created once per container inside remember, so collection is not
    // restarted on each recomposition. Both checkout flags start false until they emit.
    val directCheckoutFlagEnabledState = remember(appContainer) { appContainer.appPreferencesStore.directCheckoutRemoteFlag() }
        .collectAsState(initial = false)
    val directCheckoutFlagEnabled by directCheckoutFlagEnabledState
    val directPortalFlagEnabledState = remember(appContainer) { appContainer.appPreferencesStore.directPortalRemoteFlag() }
        .collectAsState(initial = false)
    val directPortalFlagEnabled by directPortalFlagEnabledState
    val freeSharedNodesEnabledState = remember(appContainer) {
        appContainer.appPreferencesStore.freeSharedNodesEnabled.map { it == true }
    }.collectAsState(initial = false)
    val freeSharedNodesEnabled by freeSharedNodesEnabledState
    // The root route uses plain remember, so it does not survive Activity recreation and starts
    // again at Bootstrap. The bootstrap effect then re-derives it.
    val rootRouteState = remember { mutableStateOf<RootRoute>(RootRoute.Bootstrap) }
    var rootRoute by rootRouteState
    // The attempt id is saveable and forms part of the bootstrap view model key. Changing it, for
    // example from 0 to 1, switches the key from "bootstrap:0" to "bootstrap:1" and so creates a
    // fresh BootstrapViewModel.
    val bootstrapAttemptIdState = rememberSaveable { mutableStateOf(0L) }
    var bootstrapAttemptId by bootstrapAttemptIdState
    // authBackRoute starts at Home. openEmailAuth and the referral presentation effect overwrite
    // it before entering a route that needs a way back.
    val authBackRouteState = remember { mutableStateOf<RootRoute>(RootRoute.Home) }
    var authBackRoute by authBackRouteState
    // The latest bootstrap UI state is stored here for the content lambda, which receives this
    // holder as bootstrapSnapshot.
    val bootstrapNavigationSnapshotState = remember { mutableStateOf<BootstrapUiState?>(null) }
    var bootstrapNavigationSnapshot by bootstrapNavigationSnapshotState
    val bootstrapViewModelFactory = remember(appContainer) {
        BootstrapViewModelFactory(
            dependencies = appContainer.bootstrapDependencies,
        )
    }
    val bootstrapViewModel: BootstrapViewModel = viewModel(
        key = "bootstrap:$bootstrapAttemptId",
        factory = bootstrapViewModelFactory,
    )
    val bootstrapUiStateState = bootstrapViewModel.uiState.collectAsState()
    val bootstrapUiState by bootstrapUiStateState
    // Each time the route becomes Home, or the bootstrap view model is replaced, the view model is
    // told that Home was entered.
    LaunchedEffect(rootRoute, bootstrapViewModel) {
        if (rootRoute == RootRoute.Home) {
            bootstrapViewModel.onHomeEntered()
        }
    }
    // The snapshot is always updated, but the route only changes while it is still Bootstrap. A
    // destination that arrives after the app has left bootstrap therefore cannot pull the user
    // back.
    LaunchedEffect(bootstrapUiState.destination, bootstrapAttemptId) {
        bootstrapNavigationSnapshot = bootstrapUiState
        if (rootRoute == RootRoute.Bootstrap) {
            val bootstrapSnapshotOnEntry = rootRoute == RootRoute.Bootstrap
            val homeRouteOnEntry = rootRoute == RootRoute.Home
            // A null destination keeps the app on Bootstrap; PRIVACY, ONBOARDING and HOME map
            // one-to-one to routes.
            rootRoute = when (bootstrapUiState.destination) {
                BootstrapDestination.PRIVACY -> RootRoute.Privacy
                BootstrapDestination.ONBOARDING -> RootRoute.Onboarding
                BootstrapDestination.HOME -> RootRoute.Home
                null -> RootRoute.Bootstrap
            }
            // The probe gets the before and after flags of this transition. The before flags are
            // read on entry to this branch.
            NavigationRouteProbe.bootstrapTransition(
                beforeBootstrap = bootstrapSnapshotOnEntry,
                beforeHome = homeRouteOnEntry,
                afterBootstrap = rootRoute == RootRoute.Bootstrap,
                afterHome = rootRoute == RootRoute.Home,
            )
        }
    }
    // The splash shows only when the context is a MainActivity with animationsEnabled set.
    val showBrandSplashState = rememberPekpikSplashVisibility(
        (context as? MainActivity)?.animationsEnabled == true,
    )
    // The splash flag is a MutableState, so the content can clear it. The welcome gift and
    // reactivation logic wait while it is true.
    var showBrandSplash by showBrandSplashState
    // The selected tab is saveable and starts on HOME. The reactivation logic may switch it to
    // ACCOUNT.
    val selectedHomeTabState = rememberSaveable { mutableStateOf(HomeTab.HOME) }
    var selectedHomeTab by selectedHomeTabState

    // This call is made on every recomposition of EltetoApp, not from an effect, so the probe sees
    // each composed route and tab.
    NavigationRouteProbe.observe(
        beforeBootstrap = rootRoute == RootRoute.Bootstrap,
        beforeHome = rootRoute == RootRoute.Home,
        selectedHomeTab = selectedHomeTab.name,
    )

    // A counter that is bumped to ask the account screen to reload; openAccountTab takes this
    // holder.
    val accountRefreshSignalState = rememberSaveable { mutableStateOf(0L) }
    var accountRefreshSignal by accountRefreshSignalState
    // Holds the latest version whose optional update the user dismissed. It is saveable so a
    // dismissal survives recreation.
    val dismissedOptionalVersionState = rememberSaveable { mutableStateOf<String?>(null) }
    var dismissedOptionalVersion by dismissedOptionalVersionState
    // The primer flag and the follow-up flag are set by the content. The follow-up flag is read in
    // the permission launcher callback.
    val showNotificationPermissionPrimerState = rememberSaveable { mutableStateOf(false) }
    var showNotificationPermissionPrimer by showNotificationPermissionPrimerState
    val openNotificationsAfterPermissionFlowState = rememberSaveable { mutableStateOf(false) }
    var openNotificationsAfterPermissionFlow by openNotificationsAfterPermissionFlowState
    // A referral code waiting to be shown. It is set by external routes or by the pending-code
    // effect, and cleared once resolvePendingReferralPresentation gives a route.
    var pendingExternalReferralPresentation by remember { mutableStateOf<String?>(null) }
    // A reactivation deep link held until reactivationRouteDisposition allows it to open or drop.
    var pendingReactivationRoute by remember { mutableStateOf<AppExternalRoute.GrowthReactivation?>(null) }
    // Seeded with the key for the first composed session, so the authority effect does not call
    // onAuthorityChanged on first launch.
    var observedReactivationAuthorityKey by remember {
        mutableStateOf(directPurchaseAuthorityKey(sessionState))
    }
    // Saveable so that the same referral code is not presented again after recreation.
    var lastPresentedPendingReferralCode by rememberSaveable { mutableStateOf<String?>(null) }
    // The holders from here to the plan generation are written mostly by the content lambda and by
    // dismissDirectPremiumFlow. The effects here only read some of them.
    val activePaywallPresentationState = remember { mutableStateOf<PaywallPresentation?>(null) }
    var activePaywallPresentation by activePaywallPresentationState
    val activeDirectPremiumSourceState = remember { mutableStateOf<DirectConversionEntrySource?>(null) }
    var activeDirectPremiumSource by activeDirectPremiumSourceState
    val activeDirectReturnServerIdState = remember { mutableStateOf<String?>(null) }
    var activeDirectReturnServerId by activeDirectReturnServerIdState
    val pendingServerHighlightIdState = remember { mutableStateOf<String?>(null) }
    var pendingServerHighlightId by pendingServerHighlightIdState
    val quickConnectRequestState = remember { mutableStateOf(0) }
    var quickConnectRequest by quickConnectRequestState
    val selectedConnectRequestState = remember { mutableStateOf<RecentServerConnectionRequest?>(null) }
    var selectedConnectRequest by selectedConnectRequestState
    val directPremiumPlansState = remember { mutableStateOf<List<DirectCheckoutPlan>>(emptyList()) }
    var directPremiumPlans by directPremiumPlansState
    val directPremiumPlansLoadingState = remember { mutableStateOf(false) }
    var directPremiumPlansLoading by directPremiumPlansLoadingState
    val directPremiumProfileState = remember { mutableStateOf<ProfileInfo?>(null) }
    var directPremiumProfile by directPremiumProfileState
    // A generation counter; a plan load only applies its result if this value is unchanged when
    // the load finishes.
    val directPremiumLoadGenerationState = remember { mutableStateOf(0L) }
    var directPremiumLoadGeneration by directPremiumLoadGenerationState

    // The default backRoute is evaluated at call time, so it is the route that was current when
    // auth was opened. The pending referral code is copied into the auth route as its initial
    // value.
    fun openEmailAuth(
        mode: EmailAuthMode,
        backRoute: RootRoute = rootRoute,
        emailPrefill: String? = null,
        loginRequiredMessage: EmailAuthMessage? = null,
    ) {
        // The back route is stored before the route switch, so the auth screen always has a return
        // target when it appears.
        authBackRoute = backRoute
        rootRoute = RootRoute.EmailAuth(
            mode = mode,
            initialReferralCode = pendingReferralCode,
            initialEmail = emailPrefill,
            notice = loginRequiredMessage,
        )
    }

    // The local wrapper hands every state holder to the package-level function so that it can
    // reset them. The fully qualified name makes the call target that function, not this local one
    // of the same name.
    fun dismissDirectPremiumFlow() = com.elteto.app.dismissDirectPremiumFlow(
        directPurchaseFlowViewModel, coroutineScope, directPremiumLoadGenerationState, activeDirectPremiumSourceState,
        activeDirectReturnServerIdState, directPremiumPlansState, directPremiumPlansLoadingState, directPremiumProfileState,
        growthConversionLadderEnabledState, appContainer,
    )

    // Restarts on each key change; does no work of its own.
    LaunchedEffect(
        activeDirectPremiumSource,
        rootRoute,
        directCheckoutFlagEnabled,
        directPurchaseState.stage,
        showBrandSplash,
    ) {
    }
    // A sheet opened for exhausted traffic closes once Premium arrives or Home's traffic sync finds
    // the traffic no longer exhausted; a purchase under way keeps it.
    val hasPremiumAccess by remember(appContainer) {
        // Maps the subscription state to a single Boolean, keyed on the container so the flow is
        // not rebuilt on recomposition.
        appContainer.subscriptionRepository.subscriptionState.map { it.hasPremiumAccess }
    }.collectAsState(false)
    // The effect restarts when premium access or traffic exhaustion changes. It does nothing
    // without an open direct premium sheet. Traffic counts as exhausted only while premium is
    // absent.
    LaunchedEffect(hasPremiumAccess, connectionSessionState.trafficExhausted) {
        val source = activeDirectPremiumSource ?: return@LaunchedEffect
        if (directPurchaseState.stage == DirectPurchaseStage.IDLE &&
            shouldDismissTrafficPaywallAfterAccessUpdate(
                showTrafficPaywall = true,
                paywallContext = deriveDirectPremiumPresentation(source, false, false).context,
                hasPremiumAccess = hasPremiumAccess,
                shouldTreatTrafficAsExhausted = connectionSessionState.trafficExhausted && !hasPremiumAccess,
            )
        ) dismissDirectPremiumFlow()
    }
    // Collects reload requests for as long as EltetoApp is composed. Each request is ignored
    // unless a direct premium sheet is open.
    LaunchedEffect(appContainer) {
        appContainer.directPlansReloadRequests.collect {
            val source = activeDirectPremiumSource ?: return@collect
            val generation = directPremiumLoadGeneration
            // Each load runs in its own child coroutine, so the collector can take the next
            // request without waiting.
            launch {
                val plans = appContainer.directPayment.loadPlans()
                // A stale result is dropped. For example, if generation 3 was captured but the
                // counter reads 4 when the load ends, or the sheet's source changed, the plans are
                // not applied.
                if (generation == directPremiumLoadGeneration && activeDirectPremiumSource == source) {
                    directPremiumPlans = plans
                }
            }
        }
    }
    // A forced gate is always visible. An optional gate is hidden only when its latest version
    // equals the dismissed one. With "3.0" dismissed, a gate for "3.0" is hidden and a gate for
    // "3.1" shows.
    val visibleAppUpdateGate = appUpdateGate?.takeIf {
        it.mode == AppUpdateMode.FORCE || dismissedOptionalVersion != it.latestVersion
    }
    // Maintenance is suppressed while a forced update is on screen, so the two blocking dialogs
    // never stack.
    val visibleMaintenanceMode = maintenanceMode && visibleAppUpdateGate?.mode != AppUpdateMode.FORCE
    // The offer is shown only when the remote flag is on, the splash is gone, the route is Home,
    // no maintenance or forced update shows and a session exists. Otherwise it is null.
    val visibleWelcomeGift = welcomeGiftOffer?.takeIf {
        welcomeGiftEnabled == true &&
            !showBrandSplash &&
            rootRoute == RootRoute.Home &&
            !visibleMaintenanceMode &&
            visibleAppUpdateGate?.mode != AppUpdateMode.FORCE &&
            sessionState !is SessionState.LoggedOut
    }
    // Any of these surfaces makes a pending reactivation route wait. PAID_CONFIRMED is listed on
    // its own so the paid confirmation also keeps reactivation back.
    val higherPriorityReactivationBlocker = appUpdateOutranksReactivation(visibleAppUpdateGate) ||
        visibleMaintenanceMode ||
        visibleWelcomeGift != null ||
        showNotificationPermissionPrimer ||
        activePaywallPresentation != null ||
        directPremiumSheetOutranksReactivation(activeDirectPremiumSource) ||
        directPurchaseState.attempt != null ||
        directPurchaseState.stage.isPurchaseActiveForPresentation ||
        directPurchaseState.stage == DirectPurchaseStage.PAID_CONFIRMED
    // The permission result goes to the container in a coroutine. The follow-up navigation happens
    // synchronously in the callback.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        coroutineScope.launch {
            appContainer.onNotificationPermissionResult(granted)
        }
        // The jump to Notifications runs whether or not permission was granted, and the flag is
        // cleared first so it happens once.
        if (openNotificationsAfterPermissionFlow) {
            openNotificationsAfterPermissionFlow = false
            rootRoute = RootRoute.Notifications
        }
    }
    val postConnectNotificationRequestedState = rememberSaveable { mutableStateOf(false) }
    var postConnectNotificationRequested by postConnectNotificationRequestedState
    // Clears the dismissal when the gate moves to a different version, becomes forced or
    // disappears. That way a newer optional update appears again and a stale dismissal cannot hide
    // it.
    LaunchedEffect(appUpdateGate?.latestVersion, appUpdateGate?.mode) {
        val gate = appUpdateGate
        if (gate != null && gate.mode != AppUpdateMode.FORCE) {
            if (dismissedOptionalVersion != null && dismissedOptionalVersion != gate.latestVersion) {
                dismissedOptionalVersion = null
            }
        } else {
            dismissedOptionalVersion = null
        }
    }
    // Keyed on the event id, so each browser event is handled once. The flag is a key as well, so
    // turning the flag off cancels a pending event.
    LaunchedEffect(directPurchaseState.browserEvent?.id, directCheckoutFlagEnabled) {
        val browserEvent = directPurchaseState.browserEvent ?: return@LaunchedEffect
        if (!directCheckoutFlagEnabled) {
            directPurchaseFlowViewModel.disableCheckout()
            return@LaunchedEffect
        }
        // runCatching catches a failed start, such as no app able to open the URL, so a checkout
        // link cannot crash the app.
        val launchResult = runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(browserEvent.url)))
        }
        if (launchResult.exceptionOrNull() != null) {
            Toast.makeText(
                context,
                appLocalizedString(
                    currentAppLanguage,
                    "Unable to open the secure checkout page.",
                    "\u062a\u0639\u0630\u0631 \u0641\u062a\u062d \u0635\u0641\u062d\u0629 \u0627\u0644\u062f\u0641\u0639 \u0627\u0644\u0622\u0645\u0646\u0629.",
                    "\u65e0\u6cd5\u6253\u5f00\u5b89\u5168\u652f\u4ed8\u9875\u9762\u3002",
                    "\u0635\u0641\u062d\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0645\u0646 \u0628\u0627\u0632 \u0646\u0634\u062f.",
                    "G\u00fcvenli \u00f6deme sayfas\u0131 a\u00e7\u0131lamad\u0131.",
                ),
                Toast.LENGTH_SHORT,
            ).show()
        }
        // A successful launch consumes the event by id. A failure is reported by the same id, so
        // the view model can tell which event failed.
        if (launchResult.isSuccess) {
            directPurchaseFlowViewModel.consumeBrowserEvent(browserEvent.id)
        } else {
            directPurchaseFlowViewModel.onBrowserLaunchFailed(browserEvent.id)
        }
    }
    // Re-runs on stage, entry source, flag or route changes, to keep the sheet source and the
    // checkout availability in step with the purchase state.
    LaunchedEffect(
        directPurchaseState.stage,
        directPurchaseState.entrySource,
        directCheckoutFlagEnabled,
        rootRoute,
    ) {
        // The flag being on re-enables checkout on every run. enableCheckout therefore has to
        // tolerate repeated calls.
        if (directCheckoutFlagEnabled) {
            directPurchaseFlowViewModel.enableCheckout()
        }
        // With the flag off, any stage other than IDLE or PAID_CONFIRMED closes the sheet and
        // disables checkout. A finished purchase keeps its confirmation.
        if (!directCheckoutFlagEnabled &&
            directPurchaseState.stage !in setOf(DirectPurchaseStage.IDLE, DirectPurchaseStage.PAID_CONFIRMED)
        ) {
            activeDirectPremiumSource = null
            directPurchaseFlowViewModel.disableCheckout()
            return@LaunchedEffect
        }
        val entrySource = directPurchaseState.entrySource
        if (entrySource != null) {
            // While a purchase is active, the sheet's source follows the view model's entry
            // source, so the sheet reopens for the right entry point.
            if (directPurchaseState.stage !in setOf(DirectPurchaseStage.IDLE, DirectPurchaseStage.PAID_CONFIRMED)) {
                activeDirectPremiumSource = entrySource
            }
        }
        // Checkout authentication is opened only from Home, so it does not replace another route.
        // The effect runs again when the route returns to Home.
        if (directPurchaseState.stage == DirectPurchaseStage.AWAITING_AUTHENTICATION &&
            rootRoute == RootRoute.Home
        ) {
            openCheckoutAuthentication(authBackRouteState, pendingReferralCodeState, rootRouteState)
        }
    }
    // On PAID_CONFIRMED with the ladder flag on, the paywall step is marked complete. A failure is
    // swallowed so the confirmation UI is not affected.
    LaunchedEffect(directPurchaseState.stage) {
        if (directPurchaseState.stage == DirectPurchaseStage.PAID_CONFIRMED && growthConversionLadderEnabled) {
            runCatching { appContainer.growthLifecycleCoordinator.completePaywall(true) }
        }
    }
    // The observer is removed on dispose, so a new lifecycle owner does not leave the old
    // registration firing onAppResumed as well.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                appContainer.onAppResumed()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // A separate observer tells the purchase flow on each resume that the user may be back from
    // the browser checkout.
    DisposableEffect(lifecycleOwner, directPurchaseFlowViewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                directPurchaseFlowViewModel.onBrowserReturned()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // The observer's lambda captures the tab, gate and session at registration time. Keying on
    // them re-registers it with fresh values; without the keys it would test stale ones.
    DisposableEffect(
        lifecycleOwner,
        reactivationFlowViewModel,
        selectedHomeTab,
        growthReactivationRemoteEnabled,
        sessionState,
    ) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME &&
                selectedHomeTab == HomeTab.ACCOUNT &&
                growthReactivationRemoteEnabled == true &&
                sessionState is SessionState.Authenticated
            ) {
                reactivationFlowViewModel.refreshPassiveAccountOffer()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Each external route type is handled here. A referral code is marked as presented and queued.
    // A reactivation link is parked for the disposition effect. A checkout return reaches the
    // purchase flow only on the direct channel.
    LaunchedEffect(appContainer, lifecycleOwner) {
        collectResumedExternalRoutes(
            appContainer.appExternalRouteStore.routes,
            lifecycleOwner.lifecycle,
        ) { route ->
            when (route) {
                is AppExternalRoute.ReferralCode -> {
                    // Recording the code first keeps the pending-code effect from queueing the
                    // same code a second time.
                    lastPresentedPendingReferralCode = route.code
                    pendingExternalReferralPresentation = route.code
                }
                is AppExternalRoute.GrowthReactivation -> pendingReactivationRoute = route
                is AppExternalRoute.CheckoutReturn -> {
                    if (DistributionChannel.isDirect) {
                        directPurchaseFlowViewModel.onBrowserReturned(route.result)
                    }
                }
            }
        }
    }
    // Re-evaluates the parked reactivation route whenever the route, splash, gate or blocker
    // changes. WAIT leaves it parked until one of these keys changes.
    LaunchedEffect(
        pendingReactivationRoute,
        rootRoute,
        showBrandSplash,
        growthReactivationRemoteEnabled,
        higherPriorityReactivationBlocker,
    ) {
        val reactivation = pendingReactivationRoute ?: return@LaunchedEffect
        when (
            reactivationRouteDisposition(
                DistributionChannel.value,
                growthReactivationRemoteEnabled,
                rootRoute,
                showBrandSplash,
                higherPriorityReactivationBlocker,
            )
        ) {
            ReactivationRouteDisposition.WAIT -> Unit
            // DROP discards the link and clears the reactivation view model, so no half-started
            // offer remains.
            ReactivationRouteDisposition.DROP -> {
                pendingReactivationRoute = null
                reactivationFlowViewModel.clear()
            }
            // OPEN closes a direct premium sheet only when that sheet does not outrank
            // reactivation. It then moves to Home, selects Account and opens the offer from the
            // link.
            ReactivationRouteDisposition.OPEN -> {
                pendingReactivationRoute = null
                if (activeDirectPremiumSource != null &&
                    !directPremiumSheetOutranksReactivation(activeDirectPremiumSource)
                ) {
                    dismissDirectPremiumFlow()
                }
                rootRoute = RootRoute.Home
                selectedHomeTab = HomeTab.ACCOUNT
                reactivationFlowViewModel.openOffer(reactivation.offerId, reactivation.source)
            }
        }
    }
    // Every change of session is reported to the welcome gift coordinator.
    LaunchedEffect(sessionState) { appContainer.welcomeGiftCoordinator.onSessionChanged() }
    // Keyed on the gift key, so each distinct offer runs this once. The offer is marked displayed
    // first. Servers, traffic and boost are then refreshed in that order, each inside its own
    // runCatching, so one failure does not skip the rest.
    LaunchedEffect(visibleWelcomeGift?.key) {
        val gift = visibleWelcomeGift ?: return@LaunchedEffect
        appContainer.welcomeGiftCoordinator.onDisplayed(gift)
        runCatching { appContainer.serverRepository.refresh() }
        runCatching { appContainer.trafficDisconnectSyncService.syncForeground() }
        runCatching { appContainer.boostCoordinator.refresh() }
    }
    // A different key means a different authority. For example, going from "guest:d1:2" to
    // "auth:u9:3" calls onAuthorityChanged once, while an unchanged key calls nothing.
    LaunchedEffect(sessionState) {
        val key = directPurchaseAuthorityKey(sessionState)
        if (key != observedReactivationAuthorityKey) {
            observedReactivationAuthorityKey = key
            reactivationFlowViewModel.onAuthorityChanged()
        }
    }
    // The passive Account offer is refreshed only on the Account tab, with the feature enabled,
    // for an authenticated session, and only while the view model is IDLE, so an offer in progress
    // is not interrupted.
    LaunchedEffect(selectedHomeTab, growthReactivationRemoteEnabled, sessionState) {
        if (selectedHomeTab == HomeTab.ACCOUNT &&
            isReactivationClientFeatureEnabled(
                DistributionChannel.value,
                growthCampaignsFlag == true,
                growthReactivationFlag == true,
            ) &&
            sessionState is SessionState.Authenticated &&
            reactivationFlowViewModel.uiState.value.stage == ReactivationStage.IDLE
        ) {
            reactivationFlowViewModel.refreshPassiveAccountOffer()
        }
    }
    // A null gate means the flags have not loaded, so nothing is sent. Otherwise the view model is
    // enabled only on the direct channel with the remote gate on.
    LaunchedEffect(growthReactivationRemoteEnabled) {
        val enabled = growthReactivationRemoteEnabled
        if (enabled != null) {
            reactivationFlowViewModel.onFeatureGateChanged(DistributionChannel.isDirect && enabled)
        }
    }
    // A code that normalizes to null clears the memory, so the same code arriving later is
    // presented again. A new code is remembered and queued.
    LaunchedEffect(pendingReferralCode) {
        val code = normalizeReferralCode(pendingReferralCode)
        if (code == null) {
            lastPresentedPendingReferralCode = null
            return@LaunchedEffect
        }
        if (code != lastPresentedPendingReferralCode) {
            lastPresentedPendingReferralCode = code
            pendingExternalReferralPresentation = code
        }
    }
    // Starts as null until the store emits. A null reason means no login is required.
    val loginRequiredReason by appContainer.appPreferencesStore.loginRequiredReason.collectAsState(initial = null)
    var handledLoginRequiredReason by remember { mutableStateOf<String?>(null) }
    // Each distinct reason opens login once. Because rootRoute is a key, a reason that arrives
    // away from Home waits until the route becomes Home. A null reason resets the memory, so the
    // same reason can show again later.
    LaunchedEffect(loginRequiredReason, rootRoute) {
        val reason = loginRequiredReason
        if (reason == null) {
            handledLoginRequiredReason = null
            return@LaunchedEffect
        }
        if (reason == handledLoginRequiredReason || rootRoute != RootRoute.Home) {
            return@LaunchedEffect
        }
        handledLoginRequiredReason = reason
        // The last login email is read from the store when login opens, and the reason is turned
        // into a notice on the auth screen.
        openEmailAuth(
            mode = EmailAuthMode.LOGIN,
            backRoute = RootRoute.Home,
            emailPrefill = appContainer.appPreferencesStore.lastLoginEmail.first(),
            loginRequiredMessage = loginRequiredNotice(reason),
        )
    }
    // A pending code stays queued while resolvePendingReferralPresentation returns null. Once it
    // gives a presentation, the back route is set before the route and the code is cleared.
    LaunchedEffect(rootRoute, authBackRoute, sessionState, pendingExternalReferralPresentation) {
        val code = pendingExternalReferralPresentation ?: return@LaunchedEffect
        val presentation = resolvePendingReferralPresentation(
            rootRoute,
            authBackRoute,
            sessionState,
            code,
        ) ?: return@LaunchedEffect
        authBackRoute = presentation.backRoute
        rootRoute = presentation.route
        pendingExternalReferralPresentation = null
    }

    // The language and diagnostics upload controller are provided to everything below.
    ProvideAppLanguage(currentAppLanguage) {
        CompositionLocalProvider(
            LocalDiagnosticsUpload provides appContainer.diagnosticsUploadController,
        ) {
            // EltetoAppContentLambda returns a composable lambda that is called at once. Most
            // arguments are State holders, so the content reads current values and writes back
            // into this function's state.
            EltetoAppContentLambda(
                visibleAppUpdateGate = visibleAppUpdateGate,
                context = context,
                bootstrapViewModel = bootstrapViewModel,
                gateDisconnect = directDisconnectAction,
                selectedTab = selectedHomeTabState,
                showNotificationPermissionPrimer = showNotificationPermissionPrimerState,
                openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlowState,
                directPurchaseState = directPurchaseStateState,
                accountRefreshSignal = accountRefreshSignalState,
                directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                higherPriorityReactivationBlocker = higherPriorityReactivationBlocker,
                reactivationFlowViewModel = reactivationFlowViewModel,
                pendingIncomingReferralCode = pendingReferralCodeState,
                reactivationState = reactivationStateState,
                container = appContainer,
                visibleWelcomeGift = visibleWelcomeGift,
                visibleMaintenanceMode = visibleMaintenanceMode,
                maintenanceMessage = maintenanceMessage,
                showBrandSplash = showBrandSplashState,
                rootRoute = rootRouteState,
                bootstrapRouteInstanceId = bootstrapAttemptIdState,
                coroutineScope = coroutineScope,
                appLanguage = currentAppLanguage,
                bootstrapSnapshot = bootstrapNavigationSnapshotState,
                authBackRoute = authBackRouteState,
                homeDependencies = homeDependencies,
                directCheckoutFlagEnabled = directCheckoutFlagEnabledState,
                sessionState = sessionStateState,
                growthConversionLadderEnabled = growthConversionLadderEnabledState,
                postConnectNotificationRequested = postConnectNotificationRequestedState,
                notificationPermissionLauncher = notificationPermissionLauncher,
                bootstrapState = bootstrapUiStateState,
                activePaywallPresentation = activePaywallPresentationState,
                activeDirectPremiumSource = activeDirectPremiumSourceState,
                quickConnectRequest = quickConnectRequestState,
                selectedConnectRequest = selectedConnectRequestState,
                activeDirectReturnServerId = activeDirectReturnServerIdState,
                directPremiumLoadGeneration = directPremiumLoadGenerationState,
                directPremiumProfile = directPremiumProfileState,
                directPremiumPlans = directPremiumPlansState,
                directPremiumPlansLoading = directPremiumPlansLoadingState,
                pendingServerHighlightId = pendingServerHighlightIdState,
                speedTestDependencies = speedTestDependencies,
                accountDependencies = accountDependencies,
                sessionStopFailedNotice = sessionStopFailedNoticeState,
                freeSharedNodesEnabled = freeSharedNodesEnabledState,
                directPortalFlagEnabled = directPortalFlagEnabledState,
                vpnState = vpnStateState,
                paywallDependencies = paywallDependencies,
                dismissedOptionalVersion = dismissedOptionalVersionState,
            )()
        }
    }
}

/**
 * Runs once the paid confirmation is acted on. The branch is chosen first, then the entry source
 * and return server are cleared, and only then is the confirmation consumed.
 */
internal fun finishPaidConfirmation(
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    directPurchaseState: State<DirectPurchaseUiState>,
    selectedTab: MutableState<HomeTab>,
    pendingServerHighlightId: MutableState<String?>,
    accountRefreshSignal: MutableState<Long>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerId: MutableState<String?>,
    refreshEntitlement: Boolean,
) {
    // The state is read once, so every branch below sees the same snapshot.
    val purchase = directPurchaseState.value
    // The branches are checked in order. A manual reconnect wins over any success destination. A
    // destination matching none of the branches changes no tab.
    when {
        purchase.requiresManualReconnect -> {
            // The flag only gates the analytics event. Navigation and clean-up happen either way.
            if (refreshEntitlement) {
                EltetoAnalyticsDirectConversionAnalytics.track(
                    DirectConversionEvent(
                        name = DirectConversionEventName.POST_PAYMENT_RECONNECT_TAP,
                        entrySource = purchase.entrySource,
                    ),
                )
            }
            // Sends the user to the Connect tab to reconnect by hand.
            selectedTab.value = HomeTab.HOME
        }
        purchase.successDestination == DirectPremiumSuccessDestination.SERVER_LIST -> {
            // The return server id is stored so the server list can highlight it; it may be null.
            pendingServerHighlightId.value = purchase.returnServerId
            selectedTab.value = HomeTab.SERVERS
        }
        purchase.successDestination == DirectPremiumSuccessDestination.ACCOUNT -> {
            openAccountTab(accountRefreshSignal, selectedTab)
        }
    }
    // The source and return server are cleared before the confirmation is consumed, so the sheet
    // does not stay open with a stale source once the view model moves on.
    activeDirectPremiumSource.value = null
    activeDirectReturnServerId.value = null
    directPurchaseFlowViewModel.consumePaidConfirmation()
}

@Composable
internal fun DirectPaidConfirmationTitle() {
    // localizedString picks the string that matches the app language provided above.
    Text(
        localizedString(
            "Premium payment confirmed.",
            "تم تأكيد دفع Premium.",
            "高级套餐付款已确认。",
            "پرداخت Premium تأیید شد.",
            "Premium ödemesi onaylandı.",
        ),
    )
}

/** The text follows requiresManualReconnect, the same flag as the confirm button's label. */
@Composable
internal fun DirectPaidConfirmationText(directPurchaseState: State<DirectPurchaseUiState>) {
    // The message is chosen when this composable runs, so it updates if requiresManualReconnect
    // changes.
    Text(
        if (directPurchaseState.value.requiresManualReconnect) {
            localizedString(
                "Access is active. Return to Connect and reconnect manually when ready.",
                "تم تفعيل الوصول. ارجع إلى الاتصال وأعد الاتصال يدويًا عندما تكون جاهزًا.",
                "权益已生效。返回连接页后，请在准备好时手动重新连接。",
                "دسترسی فعال شد. به صفحه اتصال برگردید و در صورت آمادگی دستی وصل شوید.",
                "Erişim etkin. Bağlantı sayfasına dönüp hazır olduğunuzda manuel bağlanın.",
            )
        } else {
            localizedString(
                "Your Premium access is now active.",
                "تم تفعيل وصول Premium.",
                "高级套餐权益现已生效。",
                "دسترسی Premium فعال شد.",
                "Premium erişiminiz artık etkin.",
            )
        },
    )
}

/** Finish button for a completed paid purchase; it always passes refreshEntitlement = true. */
@Composable
internal fun DirectPaidConfirmationDismiss(
    directPurchaseState: State<DirectPurchaseUiState>,
    selectedTabState: MutableState<HomeTab>,
    pendingServerHighlightIdState: MutableState<String?>,
    accountRefreshSignalState: MutableState<Long>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerIdState: MutableState<String?>,
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
) {
    // The click reads the current purchase state inside finishPaidConfirmation, not a value
    // captured at composition.
    TextButton(
        onClick = {
            finishPaidConfirmation(
                directPurchaseFlowViewModel,
                directPurchaseState,
                selectedTabState,
                pendingServerHighlightIdState,
                accountRefreshSignalState,
                activeDirectPremiumSourceState,
                activeDirectReturnServerIdState,
                refreshEntitlement = true,
            )
        },
    ) {
        // The label tells apart the reconnect path from a plain finish, the same split as
        // finishPaidConfirmation's first branch.
        Text(
            if (directPurchaseState.value.requiresManualReconnect) {
                localizedString("Return to Connect", "العودة إلى الاتصال", "返回连接页", "بازگشت به اتصال", "Bağlantıya Dön")
            } else {
                localizedString("Done", "تم", "完成", "انجام شد", "Bitti")
            },
        )
    }
}

/**
 * The generation is part of the key, so signing in again as the same user still yields a new key,
 * such as "auth:42:3" after "auth:42:2". This is what the authority effect compares.
 */
internal fun directPurchaseAuthorityKey(sessionState: SessionState): String = when (sessionState) {
    SessionState.LoggedOut -> "logged-out"
    is SessionState.Guest -> "guest:${sessionState.deviceId}:${sessionState.authGeneration}"
    is SessionState.Authenticated -> "auth:${sessionState.userId}:${sessionState.authGeneration}"
}

/**
 * LoggedOut has no account or device, so its authority carries an empty id and generation 0.
 */
private fun SessionState.toReactivationAuthority(): ReactivationAuthority = when (this) {
    // The type strings differ from the purchase key's prefixes ("logged_out" against
    // "logged-out").
    SessionState.LoggedOut -> ReactivationAuthority("logged_out", "", 0L)
    is SessionState.Guest -> ReactivationAuthority("guest", deviceId, authGeneration)
    is SessionState.Authenticated -> ReactivationAuthority("authenticated", userId, authGeneration)
}

/**
 * Case-insensitive, so "DIRECT" and "Direct" both return true and any other value returns false.
 */
fun shouldAdvertiseGrowthReactivation(distributionChannel: String): Boolean =
    distributionChannel.equals("direct", ignoreCase = true)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MaintenanceDialog(
    message: String?,
    onRetry: () -> Unit,
    onDisconnect: (() -> Unit)? = null,
) {
    // The empty dismiss handler ignores back presses and outside taps, leaving Retry, and
    // Disconnect when given, as the only ways to act.
    AlertDialog(
        onDismissRequest = { /* Maintenance dialog cannot be dismissed */ },
        confirmButton = {
            TextButton(
                onClick = onRetry,
                modifier = Modifier.testTag("elteto.maintenance.retry")
            ) { Text(localizedString("Retry", "إعادة المحاولة", "重试", "تلاش دوباره", "Tekrar dene")) }
        },
        modifier = Modifier.semantics {
            // Exposes the test tags as resource ids, so UI automation can find the dialog buttons.
            testTagsAsResourceId = true
        },
        title = { Text(localizedString("Service maintenance", "صيانة الخدمة", "服务维护中", "سرویس در حال نگهداری است", "Hizmet bakımı")) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The message is trimmed first, so a blank or whitespace-only message, for example
                // "  ", falls back to the default text.
                Text(
                    message?.trim()?.takeIf { it.isNotEmpty() }
                        ?: localizedString(
                            "Pekpik is temporarily under maintenance. Please retry shortly.",
                            "Pekpik قيد الصيانة مؤقتًا. يرجى المحاولة بعد قليل.",
                            "Pekpik 正在维护，请稍后重试。",
                            "Pekpik موقتاً در حال نگهداری است. کمی بعد دوباره تلاش کنید.",
                            "Pekpik geçici olarak bakımda. Lütfen kısa süre sonra tekrar deneyin.",
                        ),
                    color = EltetoColors.TextSecondary
                )
                HelpArticleLink(HelpArticle.SERVICE_MAINTENANCE)
                // The disconnect button appears only when a callback is passed.
                if (onDisconnect != null) {
                    TextButton(
                        onClick = onDisconnect,
                        modifier = Modifier.testTag("elteto.maintenance.disconnect")
                    ) { Text(disconnectVpnLabel()) }
                }
            }
        },
        containerColor = EltetoColors.BgCard
    )
}

// The main shell route with its bottom tab bar and body, and small helpers for tab test
// tags, icons, labels, external links and the notification permission request.

@Composable
internal fun MainShellRoute(
    selectedTab: HomeTab,
    onTabSelected: (HomeTab) -> Unit,
    homeContent: @Composable () -> Unit,
    serversContent: @Composable () -> Unit,
    speedContent: @Composable () -> Unit,
    accountContent: @Composable () -> Unit,
) {
    // The four labels are resolved once per composition of the shell and passed down, so the tab
    // row does no lookups of its own.
    val homeLabel = localizedString(
        "Connect",
        "\u0627\u062A\u0635\u0627\u0644",
        "\u8FDE\u63A5",
        "\u0627\u062A\u0635\u0627\u0644",
        "Ba\u011Flan",
    )
    val serversLabel = localizedString(
        "Servers",
        "\u0627\u0644\u062E\u0648\u0627\u062F\u0645",
        "\u670D\u52A1\u5668",
        "\u0633\u0631\u0648\u0631\u0647\u0627",
        "Sunucular",
    )
    val speedLabel = localizedString(
        "Speed",
        "\u0627\u0644\u0633\u0631\u0639\u0629",
        "\u6D4B\u901F",
        "\u0633\u0631\u0639\u062A",
        "H\u0131z",
    )
    val accountLabel = localizedString(
        "Account",
        "\u0627\u0644\u062D\u0633\u0627\u0628",
        "\u8D26\u6237",
        "\u062D\u0633\u0627\u0628",
        "Hesap",
    )

    // The bottom bar pads for the navigation bar and display cutout on the bottom and horizontal
    // sides only, and floats as a rounded card.
    Scaffold(
        containerColor = EltetoColors.BgPrimary,
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(
                        WindowInsets.navigationBars
                            .union(WindowInsets.displayCutout)
                            .only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal),
                    )
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(30.dp),
                    color = EltetoColors.BgCard,
                    shadowElevation = 12.dp,
                    border = BorderStroke(1.dp, EltetoColors.BorderDefault),
                ) {
                    TabRowContent(
                        selectedTab = selectedTab,
                        onTabSelected = onTabSelected,
                        homeLabel = homeLabel,
                        serversLabel = serversLabel,
                        speedLabel = speedLabel,
                        accountLabel = accountLabel,
                    )
                }
            }
        },
    ) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The body is padded by the Scaffold's inner padding so content does not run under the
            // bar. Only the selected tab's content is passed on to be shown.
            SelectedTabContent(
                selectedTab = selectedTab,
                homeContent = homeContent,
                serversContent = serversContent,
                speedContent = speedContent,
                accountContent = accountContent,
            )
        }
    }
}

/**
 * mergeDescendants is false, so child nodes keep their own semantics while test tags are exposed
 * as resource ids.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.enableUiAutomationTags(): Modifier =
    semantics(mergeDescendants = false) {
        testTagsAsResourceId = true
    }

/**
 * Each tab gets a fixed tag, which gives automation a stable way to find it.
 */
internal fun Modifier.homeTabTestTag(tab: HomeTab): Modifier =
    when (tab) {
        HomeTab.HOME -> testTag("elteto.tab.connect")
        HomeTab.SERVERS -> testTag("elteto.tab.servers")
        HomeTab.SPEED -> testTag("elteto.tab.speed")
        HomeTab.ACCOUNT -> testTag("elteto.tab.account")
    }

/**
 * Maps every tab to its outlined icon. The when is exhaustive, so a new tab fails to compile until
 * it is mapped.
 */
internal fun HomeTab.icon(): ImageVector = when (this) {
    HomeTab.HOME -> Icons.Outlined.Security
    HomeTab.SERVERS -> Icons.Outlined.Public
    HomeTab.SPEED -> Icons.Outlined.Speed
    HomeTab.ACCOUNT -> Icons.Outlined.PersonOutline
}

/**
 * Returns the label that belongs to the tab; the caller resolves the strings beforehand.
 */
internal fun HomeTab.localizedLabel(
    homeLabel: String,
    serversLabel: String,
    speedLabel: String,
    accountLabel: String,
): String = when (this) {
    HomeTab.HOME -> homeLabel
    HomeTab.SERVERS -> serversLabel
    HomeTab.SPEED -> speedLabel
    HomeTab.ACCOUNT -> accountLabel
}

internal fun openAppExternalUrl(context: Context, url: String) {
    // Any failure, such as no app able to handle the URL or a malformed URL, is swallowed, and the
    // call does nothing.
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // NEW_TASK lets the intent start from a context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

internal fun shouldOpenStorePaywall(enablePlayPaywall: Boolean, distributionChannel: String): Boolean {
    // The store paywall is used only when it is enabled and the channel is not "direct", compared
    // without case, so the direct build never opens it.
    return enablePlayPaywall && !distributionChannel.equals("direct", ignoreCase = true)
}

internal fun requestPostNotificationsPermission(launcher: ActivityResultLauncher<String>) {
    // The result arrives in the callback of whichever launcher is passed, such as the one created
    // in EltetoApp.
    launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
}
