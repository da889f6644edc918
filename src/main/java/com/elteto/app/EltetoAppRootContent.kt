/*
 * Chooses which screen fills the app window and which dialogs or sheets sit over it, all driven by
 * mutable state holders that the caller owns and passes in. A forced update gate replaces the
 * whole tree. Otherwise one branch of a `when` on the root route draws the current screen, and
 * back presses are mapped onto that same route and the selected tab. The optional overlays follow
 * in a fixed order, and most of them wait until the brand splash flag is false. Callbacks only
 * write to the shared states or call into the container and view models, and Compose then redraws
 * from the new values. Route changes that follow an async start run inside `coroutineScope` after
 * that call returns.
 */
package com.elteto.app

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.app.acceptance.NavigationRouteProbe
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.feature.auth.EmailAuthRoute
import com.elteto.feature.bootstrap.BootstrapUiState
import com.elteto.feature.bootstrap.BootstrapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Root navigation and overlays of [EltetoApp]. */
internal class EltetoAppRootContent(
    private val visibleAppUpdateGate: AppUpdateGate?,
    private val context: Context,
    private val bootstrapViewModel: BootstrapViewModel,
    private val gateDisconnect: (() -> Unit)?,
    private val selectedTabState: MutableState<HomeTab>,
    private val showNotificationPermissionPrimerState: MutableState<Boolean>,
    private val openNotificationsAfterPermissionFlowState: MutableState<Boolean>,
    private val directPurchaseState: State<DirectPurchaseUiState>,
    private val accountRefreshSignalState: MutableState<Long>,
    private val directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    private val higherPriorityReactivationBlocker: Boolean,
    private val reactivationFlowViewModel: ReactivationFlowViewModel,
    private val pendingIncomingReferralCodeState: State<String?>,
    private val reactivationState: State<ReactivationUiState>,
    private val container: AppContainer,
    private val visibleWelcomeGift: WelcomeGiftOffer?,
    private val visibleMaintenanceMode: Boolean,
    private val maintenanceMessage: String?,
    private val showBrandSplashState: MutableState<Boolean>,
    private val rootRouteState: MutableState<RootRoute>,
    private val bootstrapRouteInstanceIdState: MutableState<Long>,
    private val coroutineScope: CoroutineScope,
    private val appLanguage: AppLanguage,
    private val bootstrapSnapshotState: MutableState<BootstrapUiState?>,
    private val authBackRouteState: MutableState<RootRoute>,
    private val homeDependencies: HomeDependencies,
    private val directCheckoutFlagEnabledState: State<Boolean>,
    private val sessionStateState: State<SessionState>,
    private val growthConversionLadderEnabledState: State<Boolean>,
    private val postConnectNotificationRequestedState: MutableState<Boolean>,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val bootstrapStateState: State<BootstrapUiState>,
    private val activePaywallPresentationState: MutableState<PaywallPresentation?>,
    private val activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    private val quickConnectRequestState: MutableState<Int>,
    private val selectedConnectRequestState: MutableState<RecentServerConnectionRequest?>,
    private val activeDirectReturnServerIdState: MutableState<String?>,
    private val directPremiumLoadGenerationState: MutableState<Long>,
    private val directPremiumProfileState: MutableState<ProfileInfo?>,
    private val directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    private val directPremiumPlansLoadingState: MutableState<Boolean>,
    private val pendingServerHighlightIdState: MutableState<String?>,
    private val speedTestDependencies: SpeedTestDependencies,
    private val accountDependencies: AccountDependencies,
    private val sessionStopFailedNoticeState: State<Boolean>,
    private val freeSharedNodesEnabledState: State<Boolean>,
    private val directPortalFlagEnabledState: State<Boolean>,
    private val vpnStateState: State<VpnConnectionState>,
    private val paywallDependencies: PaywallDependencies,
    private val boxScope: BoxScope,
    private val dismissedOptionalVersionState: MutableState<String?>,
) {
    // Reads every state holder through `.value` during composition, so any write from a callback,
    // whether here or in a child route, makes this function recompose and choose its branches
    // again. The brand splash and the VPN guidance sit outside the forced-update `if`/`else`, so
    // they are composed on both paths.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        // `takeIf` keeps the gate only when its mode is FORCE. A null gate or any other mode gives
        // null and falls through to the normal tree, where non-forced gates are handled near the
        // end of the overlays.
        val forcedUpdate = visibleAppUpdateGate?.takeIf { it.mode == AppUpdateMode.FORCE }
        if (forcedUpdate != null) {
            // With `dismiss = null` this dialog offers no way to close it, so it stays for as long
            // as the gate is FORCE. The only actions are opening the update link (a fixed help
            // page when `updateUrl` is null), retrying through the bootstrap view model, and the
            // optional disconnect callback.
            AppUpdateDialog(
                gate = forcedUpdate,
                onUpdate = { openAppExternalUrl(context, forcedUpdate.updateUrl ?: "https://support.example/help/") },
                dismiss = null,
                onRetry = bootstrapViewModel::onUpdateDismissed,
                onDisconnect = gateDisconnect,
            )
        } else {
            // Every route except Home and Bootstrap gets the primary background and padding for
            // the safe-drawing insets. For example, Notifications is inset and painted, while Home
            // gets only `fillMaxSize`, so the main shell receives the full window including the
            // system bar areas.
            val rootShellModifier = if (rootRouteState.value != RootRoute.Home && rootRouteState.value != RootRoute.Bootstrap) {
                Modifier.fillMaxSize().background(EltetoColors.BgPrimary).windowInsetsPadding(WindowInsets.safeDrawing)
            } else {
                Modifier.fillMaxSize()
            }
            // Back leaves Notifications for Home, is swallowed during email auth,
            // and returns the other Home tabs to the Home tab.
            BackHandler(rootRouteState.value == RootRoute.Notifications) { rootRouteState.value = RootRoute.Home }
            // The empty lambda consumes back presses, so the only way out of email auth is the
            // route's own `onBack`. That callback also cancels a checkout or reactivation flow,
            // depending on the purpose.
            BackHandler(rootRouteState.value is RootRoute.EmailAuth) {}
            // The three enable conditions cannot hold at the same time (Notifications, any
            // EmailAuth, or Home on a non-HOME tab), so at most one handler is active. The order
            // in which they are registered therefore never decides which one runs. On Home with
            // the HOME tab selected, none is enabled and back falls through to the system.
            BackHandler(rootRouteState.value == RootRoute.Home && selectedTabState.value != HomeTab.HOME) { selectedTabState.value = HomeTab.HOME }
            Box(
                modifier = rootShellModifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // The route is read once into `route`, so all branches see one snapshot, and the
                // EmailAuth and ReferralBind branches can read their fields through the smart
                // cast.
                when (val route = rootRouteState.value) {
                    // The privacy flag is stored synchronously in the tap handler before any
                    // coroutine starts. The route switch waits until `startBootstrap()` returns,
                    // so the Privacy screen stays visible while bootstrap begins.
                    RootRoute.Privacy -> PrivacyConsentRoute(
                        onAccept = {
                            container.appPreferencesStore.markPrivacyAcceptedBootstrap(true)
                            coroutineScope.launch {
                                container.startBootstrap()
                                // `System.nanoTime()` gives a new value on each entry. It is
                                // written before the route flips, so the Bootstrap route appears
                                // together with an instance id that differs from any earlier
                                // entry.
                                bootstrapRouteInstanceIdState.value = System.nanoTime()
                                rootRouteState.value = RootRoute.Bootstrap
                            }
                        },
                    )

                    // Both onboarding callbacks store the same two preferences before doing
                    // anything else. They mark onboarding as completed and set the pending-paywall
                    // flag to `DistributionChannel.isDirect`, so a direct build records that a
                    // paywall is pending and any other build records false.
                    RootRoute.Onboarding -> OnboardingRoute(
                        bootstrapSnapshot = bootstrapSnapshotState.value,
                        onContinueAsGuest = {
                            val freePaywallRequired = DistributionChannel.isDirect
                            container.appPreferencesStore.markOnboardingCompletedBootstrap(true)
                            container.appPreferencesStore.markPendingOnboardingPaywallBootstrap(freePaywallRequired)
                            coroutineScope.launch {
                                // Get started stores completion, then switches to Bootstrap with a
                                // fresh instance id. Create account below does neither; it hands the
                                // route states to startAuthBootstrap instead.
                                container.startOnboardingBootstrap(freePaywallRequired)
                                bootstrapRouteInstanceIdState.value = System.nanoTime()
                                rootRouteState.value = RootRoute.Bootstrap
                            }
                        },
                        onOpenLogin = {
                            val freePaywallRequired = DistributionChannel.isDirect
                            container.appPreferencesStore.markOnboardingCompletedBootstrap(true)
                            container.appPreferencesStore.markPendingOnboardingPaywallBootstrap(freePaywallRequired)
                            coroutineScope.launch {
                                // The route, back-route and referral states are handed to
                                // `startAuthBootstrap`, so whatever screen comes next is set
                                // inside that call. This lambda writes no route itself.
                                container.startAuthBootstrap(freePaywallRequired, authBackRouteState, pendingIncomingReferralCodeState, rootRouteState)
                            }
                        },
                    )

                    // Bootstrap and Home share a single `MainShellRoute` branch, so moving from
                    // Bootstrap to Home only changes what `onTabSelected` allows and the shell
                    // modifier chosen above. The shell content is not swapped for another branch.
                    RootRoute.Bootstrap, RootRoute.Home -> MainShellRoute(
                        selectedTab = selectedTabState.value,
                        onTabSelected = { tab ->
                            NavigationRouteProbe.tabReceived(
                                rootRouteState.value == RootRoute.Bootstrap,
                                rootRouteState.value == RootRoute.Home,
                                tab.name,
                                selectedTabState.value.name,
                            )
                            if (rootRouteState.value == RootRoute.Bootstrap) {
                                // A tap that arrives during Bootstrap is reported to the probe a
                                // second time as ignored, with the same arguments, and the
                                // selected tab stays as it was.
                                NavigationRouteProbe.tabIgnored(
                                    rootRouteState.value == RootRoute.Bootstrap,
                                    rootRouteState.value == RootRoute.Home,
                                    tab.name,
                                    selectedTabState.value.name,
                                )
                                // The label returns only from the `onTabSelected` lambda passed to
                                // `MainShellRoute`, not from `Content`, so composition carries on
                                // unchanged.
                                return@MainShellRoute
                            }
                            if (tab == HomeTab.ACCOUNT) {
                                // The Account tab goes through `openAccountTab`, which also
                                // receives the account refresh signal. Selecting it is therefore
                                // not a plain assignment like the other tabs.
                                openAccountTab(accountRefreshSignalState, selectedTabState)
                            } else {
                                // Every other tab, including re-selecting the current one, is
                                // written straight into the shared tab state.
                                selectedTabState.value = tab
                            }
                        },
                        homeContent = {
                            HomeRouteContent(
                                bootstrapViewModel = bootstrapViewModel,
                                container = container,
                                homeDependencies = homeDependencies,
                                selectedTab = selectedTabState,
                                pendingIncomingReferralCode = pendingIncomingReferralCodeState,
                                coroutineScope = coroutineScope,
                                openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlowState,
                                showNotificationPermissionPrimer = showNotificationPermissionPrimerState,
                                directCheckoutFlagEnabled = directCheckoutFlagEnabledState,
                                reactivationFlowViewModel = reactivationFlowViewModel,
                                sessionState = sessionStateState,
                                growthConversionLadderEnabled = growthConversionLadderEnabledState,
                                accountRefreshSignal = accountRefreshSignalState,
                                postConnectNotificationRequested = postConnectNotificationRequestedState,
                                notificationPermissionLauncher = notificationPermissionLauncher,
                                bootstrapState = bootstrapStateState,
                                directPurchaseState = directPurchaseState,
                                reactivationState = reactivationState,
                                activePaywallPresentation = activePaywallPresentationState,
                                activeDirectPremiumSource = activeDirectPremiumSourceState,
                                quickConnectRequest = quickConnectRequestState,
                                selectedConnectRequest = selectedConnectRequestState,
                                rootRoute = rootRouteState,
                                authBackRoute = authBackRouteState,
                                activeDirectReturnServerId = activeDirectReturnServerIdState,
                                directPremiumLoadGeneration = directPremiumLoadGenerationState,
                                directPremiumProfile = directPremiumProfileState,
                                directPremiumPlans = directPremiumPlansState,
                                directPremiumPlansLoading = directPremiumPlansLoadingState,
                            )()
                        },
                        serversContent = {
                            ServerListContent(
                                container = container,
                                selectedTab = selectedTabState,
                                directCheckoutFlagEnabled = directCheckoutFlagEnabledState,
                                reactivationFlowViewModel = reactivationFlowViewModel,
                                sessionState = sessionStateState,
                                growthConversionLadderEnabled = growthConversionLadderEnabledState,
                                coroutineScope = coroutineScope,
                                accountRefreshSignal = accountRefreshSignalState,
                                pendingServerHighlightId = pendingServerHighlightIdState,
                                activePaywallPresentation = activePaywallPresentationState,
                                activeDirectReturnServerId = activeDirectReturnServerIdState,
                                activeDirectPremiumSource = activeDirectPremiumSourceState,
                                directPremiumLoadGeneration = directPremiumLoadGenerationState,
                                directPremiumProfile = directPremiumProfileState,
                                directPremiumPlans = directPremiumPlansState,
                                directPremiumPlansLoading = directPremiumPlansLoadingState,
                                rootRoute = rootRouteState,
                                quickConnectRequest = quickConnectRequestState,
                                appLanguage = appLanguage,
                                selectedConnectRequest = selectedConnectRequestState,
                            )()
                        },
                        speedContent = {
                            SpeedTestContent(speedTestDependencies)()
                        },
                        accountContent = {
                            AccountRoute(
                                dependencies = accountDependencies,
                                directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                                reactivationFlowViewModel = reactivationFlowViewModel,
                                pendingIncomingReferralCodeState = pendingIncomingReferralCodeState,
                                coroutineScope = coroutineScope,
                                container = container,
                                openNotificationsAfterPermissionFlowState = openNotificationsAfterPermissionFlowState,
                                showNotificationPermissionPrimerState = showNotificationPermissionPrimerState,
                                directCheckoutFlagEnabledState = directCheckoutFlagEnabledState,
                                sessionStateState = sessionStateState,
                                growthConversionLadderEnabledState = growthConversionLadderEnabledState,
                                accountRefreshSignalState = accountRefreshSignalState,
                                selectedTabState = selectedTabState,
                                reactivationState = reactivationState,
                                authBackRouteState = authBackRouteState,
                                rootRouteState = rootRouteState,
                                activePaywallPresentationState = activePaywallPresentationState,
                                activeDirectReturnServerIdState = activeDirectReturnServerIdState,
                                activeDirectPremiumSourceState = activeDirectPremiumSourceState,
                                directPremiumLoadGenerationState = directPremiumLoadGenerationState,
                                directPremiumProfileState = directPremiumProfileState,
                                directPremiumPlansState = directPremiumPlansState,
                                directPremiumPlansLoadingState = directPremiumPlansLoadingState,
                            )
                        },
                    )

                    // Back returns to Home, which matches the back handler registered above.
                    // External navigation runs in a coroutine so that `openExternalRoute` can
                    // suspend. The language is passed as a lambda that returns the value captured
                    // by this instance, and the session state comes directly from the repository.
                    RootRoute.Notifications -> NotificationCenterRoute(
                        repository = container.notificationCenterRepository,
                        onBack = { rootRouteState.value = RootRoute.Home },
                        onNavigate = { externalRoute ->
                            coroutineScope.launch { container.openExternalRoute(externalRoute) }
                        },
                        modifier = Modifier.fillMaxSize(),
                        connectionNetworkState = container.networkTypeObserver.connectionNetworkState,
                        connectionNetworkClassifier = container.connectionNetworkClassifier,
                        onRetryConnectionCheck = container::refreshConnectionNetwork,
                        appLanguage = { appLanguage },
                        sessionState = container.sessionRepository.sessionState,
                    )

                    is RootRoute.EmailAuth -> {
                        // The purpose is captured here so that the back callback switches on the
                        // purpose of the route this branch was composed for.
                        val authPurpose = route.purpose
                        // The column stacks the optional session-stop notice above the auth form.
                        // The form's `weight(1f)` gives it whatever height the notice leaves.
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The notice appears only while the session-stop-failed flag is true.
                            // Dismissing it calls the coordinator's acknowledgement, and the
                            // notice goes away only once that flag reads false.
                            if (sessionStopFailedNoticeState.value) {
                                SessionStopFailedNotice(
                                    appLanguage = appLanguage,
                                    onDismiss = container.connectionSessionCoordinator::onSessionStopFailedAcknowledged,
                                )
                            }
                            // The mode, instance id, referral code, email and notice all come from
                            // the current `EmailAuth` route value. A new route value with a
                            // different `routeInstanceId` reaches the form as a different id, even
                            // when the other fields are unchanged.
                            EmailAuthRoute(
                                dependencies = container.emailAuthDependencies,
                                mode = route.mode,
                                routeInstanceId = route.routeInstanceId,
                                initialReferralCode = route.initialReferralCode,
                                onBack = {
                                    when (authPurpose) {
                                        // Leaving a checkout sign-in cancels the pending
                                        // authentication in the purchase flow before the route is
                                        // restored.
                                        EmailAuthPurpose.CHECKOUT -> directPurchaseFlowViewModel.cancelAuthentication()
                                        // Leaving a reactivation sign-in dismisses the
                                        // reactivation flow, so the reactivation dialog does not
                                        // come back by itself once the earlier route shows again.
                                        EmailAuthPurpose.REACTIVATION -> reactivationFlowViewModel.dismiss()
                                        // A standard sign-in has no flow to cancel. In all three
                                        // cases the route then returns to `authBackRouteState`, so
                                        // whoever opens `EmailAuth` must set the back route first.
                                        EmailAuthPurpose.STANDARD -> Unit
                                    }
                                    rootRouteState.value = authBackRouteState.value
                                },
                                onRegistrationFinished = { result ->
                                    completeEmailAuthentication(
                                        scope = coroutineScope,
                                        context = context,
                                        language = appLanguage,
                                        route = route,
                                        directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                                        reactivationFlowViewModel = reactivationFlowViewModel,
                                        container = container,
                                        rootRouteState = rootRouteState,
                                        selectedTabState = selectedTabState,
                                        result = result,
                                    )
                                },
                                initialEmail = route.initialEmail,
                                initialNotice = route.notice,
                                locale = currentAppLocale(),
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }

                    is RootRoute.ReferralBind -> {
                        // Both back and success return to the stored back route. On success, a
                        // short toast first shows the template for the current language with
                        // `result.rewardDays` substituted for `%d`. For example, 7 gives the
                        // English text ending in "7 Premium days."
                        ReferralBindRoute(
                            bindingService = container.referralBindingService,
                            initialCode = route.initialCode,
                            routeId = route.routeInstanceId,
                            onBack = { rootRouteState.value = authBackRouteState.value },
                            onSuccess = { result ->
                                Toast.makeText(
                                    context,
                                    appLocalizedTemplate(
                                        appLanguage,
                                        "Invite reward unlocked: %d Premium days.",
                                        "تم فتح مكافأة الدعوة: %d أيام Premium.",
                                        "邀请奖励已解锁：%d 天 Premium。",
                                        "پاداش دعوت فعال شد: %d روز Premium.",
                                        "Davet ödülü açıldı: %d Premium gün.",
                                        result.rewardDays,
                                    ),
                                    Toast.LENGTH_SHORT,
                                ).show()
                                rootRouteState.value = authBackRouteState.value
                            },
                            locale = currentAppLocale(),
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }

            // The primer waits for the splash to finish. Dismissing it by tapping outside or
            // pressing back closes it. If the notifications flow was pending, the route also
            // changes to Notifications, so the user still reaches that screen without granting the
            // permission.
            if (!showBrandSplashState.value && showNotificationPermissionPrimerState.value) {
                AlertDialog(
                    onDismissRequest = {
                        showNotificationPermissionPrimerState.value = false
                        if (openNotificationsAfterPermissionFlowState.value) {
                            rootRouteState.value = RootRoute.Notifications
                            // Clearing the pending flag after the route change means a later
                            // dismissal of the primer does not send the user to Notifications
                            // again.
                            openNotificationsAfterPermissionFlowState.value = false
                        }
                    },
                    confirmButton = {
                        NotificationPermissionPrimerConfirm(
                            showNotificationPermissionPrimerState = showNotificationPermissionPrimerState,
                            notificationPermissionLauncher = notificationPermissionLauncher,
                            openNotificationsAfterPermissionFlowState = openNotificationsAfterPermissionFlowState,
                            rootRouteState = rootRouteState,
                        )
                    },
                    modifier = Modifier.enableUiAutomationTags().testTag("elteto.notification.permission.primer"),
                    dismissButton = {
                        EltetoAppNotificationPrimerButton(
                            showNotificationPermissionPrimer = showNotificationPermissionPrimerState,
                            openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlowState,
                            rootRoute = rootRouteState,
                        )
                    },
                    title = { NotificationPermissionPrimerTitle() },
                    text = { NotificationPermissionPrimerText() },
                    containerColor = EltetoColors.BgCard,
                )
            }

            // The premium sheet needs the splash to be gone, the Home route, the direct-checkout
            // flag, and a stage other than PAID_CONFIRMED. Once the stage becomes PAID_CONFIRMED,
            // the sheet leaves composition and the paid confirmation dialog below takes its place.
            // The two can therefore never show together.
            if (!showBrandSplashState.value &&
                rootRouteState.value == RootRoute.Home &&
                directCheckoutFlagEnabledState.value &&
                directPurchaseState.value.stage != DirectPurchaseStage.PAID_CONFIRMED
            ) {
                // A non-null entry source is what opens the sheet. `closeSheet` receives that same
                // state, along with the plan, profile and load-generation states, so closing the
                // sheet goes through `dismissDirectPremiumFlow` with all of the flow's state.
                activeDirectPremiumSourceState.value?.let { source ->
                    val presentation = deriveDirectPremiumPresentation(
                        entrySource = source,
                        rewardedRecoveryAvailable = false,
                        freeSharedRecoveryAvailable = freeSharedNodesEnabledState.value,
                    )
                    // A single close lambda is shared by a dismissal from outside the sheet and by
                    // the sheet's own close button. This keeps both paths tearing down the same
                    // states in the same way.
                    val closeSheet = {
                        dismissDirectPremiumFlow(
                            directPurchaseFlowViewModel,
                            coroutineScope,
                            directPremiumLoadGenerationState,
                            activeDirectPremiumSourceState,
                            activeDirectReturnServerIdState,
                            directPremiumPlansState,
                            directPremiumPlansLoadingState,
                            directPremiumProfileState,
                            growthConversionLadderEnabledState,
                            container,
                        )
                    }
                    // The sheet state is remembered inside the `let` block, so it starts fresh
                    // each time the source goes from null to non-null. `skipPartiallyExpanded =
                    // false` allows the half-open position.
                    val premiumSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
                    ModalBottomSheet(
                        onDismissRequest = {
                            if (directPremiumSheetHoldsDismissal(directPurchaseState.value.stage)) {
                                // While the stage holds dismissal, a swipe or outside tap only
                                // animates the sheet hidden through its state. The source, plans
                                // and profile stay untouched, so the purchase in progress keeps
                                // its context. In any other stage the whole flow is closed.
                                coroutineScope.launch { premiumSheetState.hide() }
                            } else closeSheet()
                        },
                        sheetState = premiumSheetState,
                        containerColor = EltetoColors.BgCard,
                    ) {
                        // The stage is read when the user taps: a stage that holds dismissal
                        // blocks the close button.
                        DirectPremiumSheet(
                            presentation = presentation,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            onDismiss = {
                                if (!directPremiumSheetHoldsDismissal(directPurchaseState.value.stage)) closeSheet()
                            },
                        ) {
                            // The action area receives the same entry source as the presentation,
                            // together with every direct-premium state, so actions started in the
                            // sheet update the states that this block and `closeSheet` read.
                            DirectPremiumSheetActions(
                                directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                                entrySource = source,
                                sessionState = sessionStateState,
                                pendingIncomingReferralCode = pendingIncomingReferralCodeState,
                                directPurchaseState = directPurchaseState,
                                coroutineScope = coroutineScope,
                                container = container,
                                directCheckoutFlagEnabled = directCheckoutFlagEnabledState,
                                directPortalFlagEnabled = directPortalFlagEnabledState,
                                directPremiumProfile = directPremiumProfileState,
                                directPremiumPlans = directPremiumPlansState,
                                directPremiumPlansLoading = directPremiumPlansLoadingState,
                                vpnState = vpnStateState,
                                activeDirectReturnServerId = activeDirectReturnServerIdState,
                                authBackRoute = authBackRouteState,
                                rootRoute = rootRouteState,
                                directPremiumLoadGeneration = directPremiumLoadGenerationState,
                                activeDirectPremiumSource = activeDirectPremiumSourceState,
                            )
                        }
                    }
                }
            }

            // Unlike the sheet, this dialog does not depend on the route. Once the splash is gone,
            // it shows on any screen whenever the purchase stage is PAID_CONFIRMED.
            if (!showBrandSplashState.value &&
                directPurchaseState.value.stage == DirectPurchaseStage.PAID_CONFIRMED
            ) {
                // Dismissing from outside finishes the confirmation with `refreshEntitlement =
                // false`. The confirm button is a separate composable with its own call into the
                // same states, so the two exits are not guaranteed to behave identically.
                AlertDialog(
                    onDismissRequest = {
                        finishPaidConfirmation(
                            directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                            directPurchaseState = directPurchaseState,
                            selectedTab = selectedTabState,
                            pendingServerHighlightId = pendingServerHighlightIdState,
                            accountRefreshSignal = accountRefreshSignalState,
                            activeDirectPremiumSource = activeDirectPremiumSourceState,
                            activeDirectReturnServerId = activeDirectReturnServerIdState,
                            refreshEntitlement = false,
                        )
                    },
                    confirmButton = {
                        DirectPaidConfirmationDismiss(
                            directPurchaseState = directPurchaseState,
                            selectedTabState = selectedTabState,
                            pendingServerHighlightIdState = pendingServerHighlightIdState,
                            accountRefreshSignalState = accountRefreshSignalState,
                            activeDirectPremiumSourceState = activeDirectPremiumSourceState,
                            activeDirectReturnServerIdState = activeDirectReturnServerIdState,
                            directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                        )
                    },
                    title = { DirectPaidConfirmationTitle() },
                    text = { DirectPaidConfirmationText(directPurchaseState = directPurchaseState) },
                    containerColor = EltetoColors.BgCard,
                )
            }

            // Everything in this block waits for the splash to finish. The forced-update dialog
            // and the two overlays above carry their own splash checks.
            if (!showBrandSplashState.value) {
                // `higherPriorityReactivationBlocker` is a plain Boolean fixed when this object is
                // built, unlike the other inputs, which are read from live states. It changes only
                // when the caller builds a new instance.
                if (
                    shouldPresentReactivationDialog(
                        state = reactivationState.value,
                        rootRoute = rootRouteState.value,
                        higherPriorityFlowActive = higherPriorityReactivationBlocker,
                    )
                ) {
                    // Connect records a CONNECT_TAP event with stage and result CLAIMED, using the
                    // entry source and restored context from the current state. It then dismisses
                    // the flow and returns to the HOME tab. It starts no connection itself.
                    // Sign-in goes through `openReactivationSignIn`, which receives the
                    // back-route, referral and route states.
                    ReactivationDialog(
                        state = reactivationState.value,
                        onClaim = reactivationFlowViewModel::claim,
                        onLogin = {
                            openReactivationSignIn(authBackRouteState, pendingIncomingReferralCodeState, rootRouteState)
                        },
                        onRetry = reactivationFlowViewModel::retry,
                        onDismiss = reactivationFlowViewModel::dismiss,
                        onConnect = {
                            EltetoAnalyticsReactivationAnalytics.track(
                                ReactivationEvent(
                                    ReactivationEventName.CONNECT_TAP,
                                    reactivationState.value.entrySource,
                                    ReactivationStage.CLAIMED,
                                    ReactivationResultCategory.CLAIMED,
                                    restoredContext = reactivationState.value.restoredContext,
                                ),
                            )
                            reactivationFlowViewModel.dismiss()
                            selectedTabState.value = HomeTab.HOME
                        },
                    )
                }

                // The paywall shows while a presentation is set, and its dismissal clears that
                // presentation. Inside `onPresented`, `context` is the paywall's callback argument
                // and shadows the Android `Context` field. Presentation and purchase completion
                // are forwarded with the growth-ladder flag, and an activated entitlement triggers
                // the container's connect-after-paywall call.
                activePaywallPresentationState.value?.let { presentation ->
                    PaywallRoute(
                        dependencies = paywallDependencies,
                        presentation = presentation,
                        onDismiss = { activePaywallPresentationState.value = null },
                        onPresented = { context ->
                            markPaywallPresentedIfEnabled(context, container, growthConversionLadderEnabledState)
                        },
                        onPurchaseFinished = { purchased ->
                            completePaywallIfEnabled(growthConversionLadderEnabledState, container, purchased)
                        },
                        onEntitlementActivated = { container.connectAfterPaywallSuccess() },
                    )
                }

                val diagnostics = container.diagnosticsUploadController
                // `collectAsState` turns the controller's state flow into Compose state, so a new
                // upload state recomposes the dialog.
                val diagnosticsState by diagnostics.state.collectAsState()
                // The dialog is composed on every pass, not only under a condition here. Whether
                // anything is visible depends on the `diagnosticsState` it receives.
                DiagnosticsUploadDialog(
                    state = diagnosticsState,
                    onDismiss = diagnostics::dismiss,
                    onConfirm = diagnostics::confirm,
                    onDecline = diagnostics::decline,
                )

                // Both buttons dismiss the gift through the coordinator. The primary button also
                // returns to the HOME tab and calls `quickConnect(true)`.
                visibleWelcomeGift?.let { welcomeGift ->
                    WelcomeGiftDialog(
                        gift = welcomeGift.gift,
                        onPrimary = {
                            container.welcomeGiftCoordinator.dismiss(welcomeGift)
                            selectedTabState.value = HomeTab.HOME
                            container.connectionSessionCoordinator.quickConnect(true)
                        },
                        onSecondary = { container.welcomeGiftCoordinator.dismiss(welcomeGift) },
                    )
                }

                // Maintenance takes priority over updates. While maintenance is visible, no
                // non-forced update dialog is composed, and its retry goes to the bootstrap view
                // model's maintenance handler.
                if (visibleMaintenanceMode) {
                    MaintenanceDialog(
                        message = maintenanceMessage,
                        onRetry = bootstrapViewModel::onMaintenanceDismissed,
                        onDisconnect = gateDisconnect,
                    )
                } else {
                    // A FORCE gate never reaches this point because the top branch handles it, so
                    // only other modes come here. The gate also stays hidden while a welcome gift
                    // is visible: if the gift is non-null, `takeIf` returns null and the update
                    // waits until the gift is dismissed.
                    visibleAppUpdateGate?.takeIf {
                        visibleWelcomeGift == null && shouldPresentAppUpdate(
                            gate = it,
                            reactivationFlowActive = reactivationState.value.isCommercialFlowActive,
                        )
                    }?.let { gate ->
                        // Only an optional update can be dismissed; the dismissal is remembered for its version.
                        AppUpdateDialog(
                            gate = gate,
                            onUpdate = {
                                openAppExternalUrl(context, gate.updateUrl ?: "https://support.example/help/")
                            },
                            dismiss = gate.takeIf { it.mode == AppUpdateMode.OPTIONAL }?.let { candidate ->
                                { dismissedOptionalVersionState.value = candidate.latestVersion }
                            },
                            onRetry = bootstrapViewModel::onUpdateDismissed,
                            onDisconnect = gateDisconnect,
                        )
                    }
                }
            }
        }

        // The splash is composed after the main tree and all overlays, in both the forced-update
        // path and the normal path. Its `onFinished` clears the flag, which lets the splash-gated
        // overlays above appear on the next recomposition.
        if (showBrandSplashState.value) {
            BrandSplashScreen(onFinished = { showBrandSplashState.value = false })
        }

        // The VPN guidance is composed on every pass with the current connection state, whatever
        // the route, splash or update gate.
        SystemVpnPolicyGuidance(vpnState = vpnStateState.value)
    }
}
