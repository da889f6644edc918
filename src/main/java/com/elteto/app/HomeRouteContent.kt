/*
 * Builds the home screen by handing HomeRoute a set of callbacks and flags that all go through
 * state holders and helpers owned by the caller. Values are read from the State objects during
 * composition to derive flags, and callbacks write back into the MutableState objects, for example
 * resetting quickConnectRequest to 0 or selectedConnectRequest to null once HomeRoute reports it
 * has handled them. The premium paywall and direct premium entries both call openPremiumPaywall
 * with the same shared holders and differ only in the context, source and server id they pass.
 */
package com.elteto.app

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.feature.auth.EmailAuthMode
import com.elteto.feature.bootstrap.BootstrapUiState
import com.elteto.feature.bootstrap.BootstrapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Home screen content; navigation callbacks are ignored unless the root route is Home.
internal class HomeRouteContent(
    private val bootstrapViewModel: BootstrapViewModel,
    private val container: AppContainer,
    private val homeDependencies: HomeDependencies,
    private val selectedTab: MutableState<HomeTab>,
    private val pendingIncomingReferralCode: State<String?>,
    private val coroutineScope: CoroutineScope,
    private val openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    private val showNotificationPermissionPrimer: MutableState<Boolean>,
    private val directCheckoutFlagEnabled: State<Boolean>,
    private val reactivationFlowViewModel: ReactivationFlowViewModel,
    private val sessionState: State<SessionState>,
    private val growthConversionLadderEnabled: State<Boolean>,
    private val accountRefreshSignal: MutableState<Long>,
    private val postConnectNotificationRequested: MutableState<Boolean>,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val bootstrapState: State<BootstrapUiState>,
    private val directPurchaseState: State<DirectPurchaseUiState>,
    private val reactivationState: State<ReactivationUiState>,
    private val activePaywallPresentation: MutableState<PaywallPresentation?>,
    private val activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    private val quickConnectRequest: MutableState<Int>,
    private val selectedConnectRequest: MutableState<RecentServerConnectionRequest?>,
    private val rootRoute: MutableState<RootRoute>,
    private val authBackRoute: MutableState<RootRoute>,
    private val activeDirectReturnServerId: MutableState<String?>,
    private val directPremiumLoadGeneration: MutableState<Long>,
    private val directPremiumProfile: MutableState<ProfileInfo?>,
    private val directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    private val directPremiumPlansLoading: MutableState<Boolean>,
) {
    // As an operator, invoke lets the caller use an instance like a composable call; each .value
    // read here makes this composition observe that state, so it recomposes when any of those
    // values change.
    @Composable
    operator fun invoke() {
                // Most callbacks are rebuilt on every recomposition, but they read rootRoute.value
                // when called, not when built, so the Home check reflects the route at the moment
                // of the user action.
                HomeRoute(
                    dependencies = homeDependencies,
                    onOpenServers = { if (rootRoute.value == RootRoute.Home) selectedTab.value = HomeTab.SERVERS },
                    onOpenLoginEmail = {
                        if (rootRoute.value == RootRoute.Home) {
                            // Both rootRoute and authBackRoute are passed as MutableState holders,
                            // so the helper can change the current route and the back route.
                            openEmailAuth(
                                authBackRoute,
                                pendingIncomingReferralCode,
                                rootRoute,
                                EmailAuthMode.LOGIN,
                                RootRoute.Home,
                            )
                        }
                    },
                    onOpenLinkEmail = {
                        if (rootRoute.value == RootRoute.Home) {
                            // This call matches the login one except for EmailAuthMode.LINK.
                            openEmailAuth(
                                authBackRoute,
                                pendingIncomingReferralCode,
                                rootRoute,
                                EmailAuthMode.LINK,
                                RootRoute.Home,
                            )
                        }
                    },
                    onOpenNotificationsWithPermissionContext = {
                        if (rootRoute.value == RootRoute.Home) {
                            // The two notification flags are passed as holders rather than values,
                            // so the helper's changes are visible to the rest of the screen.
                            openNotificationsWithPermissionContext(
                                coroutineScope = coroutineScope,
                                container = container,
                                openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlow,
                                showNotificationPermissionPrimer = showNotificationPermissionPrimer,
                                currentRoute = rootRoute,
                            )
                        }
                    },
                    onOpenPremiumPaywall = { context ->
                        if (rootRoute.value == RootRoute.Home) {
                            // The paywall context from HomeRoute is forwarded unchanged; the
                            // explicit source and return server id are left out, so
                            // openPremiumPaywall uses its default values for them.
                            openPremiumPaywall(
                                reactivationFlowViewModel,
                                coroutineScope,
                                directCheckoutFlagEnabled,
                                activePaywallPresentation,
                                activeDirectReturnServerId,
                                activeDirectPremiumSource,
                                directPremiumLoadGeneration,
                                sessionState,
                                directPremiumProfile,
                                directPremiumPlans,
                                directPremiumPlansLoading,
                                growthConversionLadderEnabled,
                                container,
                                rootRoute,
                                accountRefreshSignal,
                                selectedTab,
                                context,
                            )
                        }
                    },
                    onOpenDirectPremium = { source, serverId ->
                        if (rootRoute.value == RootRoute.Home) {
                            // This call is the paywall call above plus a context derived from the
                            // entry source, with the source and the server id passed by name.
                            openPremiumPaywall(
                                reactivationFlowViewModel,
                                coroutineScope,
                                directCheckoutFlagEnabled,
                                activePaywallPresentation,
                                activeDirectReturnServerId,
                                activeDirectPremiumSource,
                                directPremiumLoadGeneration,
                                sessionState,
                                directPremiumProfile,
                                directPremiumPlans,
                                directPremiumPlansLoading,
                                growthConversionLadderEnabled,
                                container,
                                rootRoute,
                                accountRefreshSignal,
                                selectedTab,
                                when (source) {
                                    // CONNECT_BLOCKED shares the TRAFFIC_EXHAUSTED context, while
                                    // the raw source is still passed separately, so the two
                                    // entries remain distinguishable downstream.
                                    DirectConversionEntrySource.TRAFFIC_EXHAUSTED,
                                    DirectConversionEntrySource.CONNECT_BLOCKED -> PaywallContext.TRAFFIC_EXHAUSTED
                                    DirectConversionEntrySource.PROMO_EXPIRED -> PaywallContext.PROMO_EXPIRED
                                    // Any source not listed here, including ones added later,
                                    // falls through to PaywallContext.DEFAULT.
                                    DirectConversionEntrySource.ONBOARDING_SOFT -> PaywallContext.ONBOARDING
                                    else -> PaywallContext.DEFAULT
                                },
                                explicitDirectConversionEntrySource = source,
                                growthReturnServerId = serverId,
                            )
                        }
                    },
                    onOpenAccount = {
                        if (rootRoute.value == RootRoute.Home) {
                            // Receives the refresh signal and the selected tab holder, so opening
                            // the account tab can also update the refresh signal.
                            openAccountTab(accountRefreshSignal, selectedTab)
                        }
                    },
                    isDirectPurchaseActive = directPurchaseState.value.attempt != null || directPurchaseState.value.stage.isPurchaseActiveForPresentation,
                    isCommercialFlowActive = reactivationState.value.isCommercialFlowActive,
                    isPaywallOrDirectPremiumPresented = activePaywallPresentation.value != null || activeDirectPremiumSource.value != null,
                    quickConnectRequestId = quickConnectRequest.value,
                    onQuickConnectRequestHandled = { quickConnectRequest.value = 0 },
                    selectedConnectRequest = selectedConnectRequest.value,
                    onSelectedConnectRequestHandled = { selectedConnectRequest.value = null },
                    connectionSessionCoordinator = container.connectionSessionCoordinator,
                    isBootstrapReady = bootstrapState.value.isDataReady,
                    bootstrapFailureCode = bootstrapState.value.failureCode,
                    bootstrapError = bootstrapState.value.errorMessage,
                    onRetryBootstrap = remember(bootstrapViewModel) {
                        { bootstrapViewModel.bootstrapApp() }
                    },
                    onPostConnectNotificationRequest = remember(
                        coroutineScope,
                        postConnectNotificationRequested,
                        container,
                        notificationPermissionLauncher,
                    ) {
                        {
                            // The lambda is remembered against its four keys, so HomeRoute gets
                            // the same instance until one of them changes; the launch makes the
                            // callback return at once instead of waiting for the permission
                            // request.
                            coroutineScope.launch {
                                requestNotificationPermissionIfNeeded(
                                    hasRequestedPermission = postConnectNotificationRequested,
                                    container = container,
                                    launcher = notificationPermissionLauncher,
                                )
                            }
                            // Ending with Unit makes the lambda's result Unit instead of the Job
                            // that launch returns.
                            Unit
                        }
                    },
                )
    }
}
