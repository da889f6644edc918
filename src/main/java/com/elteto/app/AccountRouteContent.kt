/*
 * Connects the app shell's hoisted navigation, paywall and notification state to the AccountRoute
 * overload that takes plain values and callbacks. Only two states are read for display. Every
 * other holder is captured in a lambda that runs only when the account screen fires it. Those
 * lambdas pass the State and MutableState objects themselves to openEmailAuth,
 * launchNotificationPermissionFlow and openPremiumPaywall. Those helpers therefore work on the
 * live holders and can write new route, tab or paywall values. Navigation happens by assigning
 * rootRouteState, and authBackRouteState gets a Home back target in the referral-bind case.
 */
package com.elteto.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.feature.auth.EmailAuthMode

import kotlinx.coroutines.CoroutineScope

/**
 * Maps each screen event onto the shared holders. The three email entries all go through
 * openEmailAuth: onBackToSignIn leaves mode and backRoute to that function's defaults, while the
 * shell and link entries pass LOGIN or LINK with Home as the back route. onOpenDirectPaywall
 * forwards the context it receives along with sixteen other holders and collaborators. Referral
 * bind sets authBackRouteState to Home and then switches rootRouteState to a fresh ReferralBind(),
 * matching the Home back route of the email entries. The acquisition click is a method reference
 * bound to the reactivationFlowViewModel passed in.
 */
@Composable
internal fun AccountRoute(
    dependencies: AccountDependencies,
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    reactivationFlowViewModel: ReactivationFlowViewModel,
    pendingIncomingReferralCodeState: State<String?>,
    coroutineScope: CoroutineScope,
    container: AppContainer,
    openNotificationsAfterPermissionFlowState: MutableState<Boolean>,
    showNotificationPermissionPrimerState: MutableState<Boolean>,
    directCheckoutFlagEnabledState: State<Boolean>,
    sessionStateState: State<SessionState>,
    growthConversionLadderEnabledState: State<Boolean>,
    accountRefreshSignalState: MutableState<Long>,
    selectedTabState: MutableState<HomeTab>,
    reactivationState: State<ReactivationUiState>,
    authBackRouteState: MutableState<RootRoute>,
    rootRouteState: MutableState<RootRoute>,
    activePaywallPresentationState: MutableState<PaywallPresentation?>,
    activeDirectReturnServerIdState: MutableState<String?>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    directPremiumLoadGenerationState: MutableState<Long>,
    directPremiumProfileState: MutableState<ProfileInfo?>,
    directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoadingState: MutableState<Boolean>,
) {
    // Reading reactivationState.value and accountRefreshSignalState.value here subscribes this
    // composable to both, so a change to either recomposes AccountRoute with the new value.
    AccountRoute(
        accountDependencies = dependencies,
        directPurchaseFlowViewModel = directPurchaseFlowViewModel,
        reactivationState = reactivationState.value,
        onReactivationAcquisitionClick = reactivationFlowViewModel::onAcquisitionClicked,
        onBackToSignIn = {
            openEmailAuth(
                authBackRouteState,
                pendingIncomingReferralCodeState,
                rootRouteState,
            )
        },
        onOpenEmailShell = {
            openEmailAuth(
                authBackRouteState,
                pendingIncomingReferralCodeState,
                rootRouteState,
                mode = EmailAuthMode.LOGIN,
                backRoute = RootRoute.Home,
            )
        },
        onOpenEmailLink = {
            openEmailAuth(
                authBackRouteState,
                pendingIncomingReferralCodeState,
                rootRouteState,
                mode = EmailAuthMode.LINK,
                backRoute = RootRoute.Home,
            )
        },
        onEnableAccountNotifications = {
            coroutineScope.launchNotificationPermissionFlow(
                container = container,
                openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlowState,
                showNotificationPermissionPrimer = showNotificationPermissionPrimerState,
                rootRoute = rootRouteState,
            )
        },
        onOpenDirectPaywall = { context ->
            openPremiumPaywall(
                reactivationFlowViewModel = reactivationFlowViewModel,
                coroutineScope = coroutineScope,
                directCheckoutFlagEnabled = directCheckoutFlagEnabledState,
                activePaywallPresentation = activePaywallPresentationState,
                activeDirectReturnServerId = activeDirectReturnServerIdState,
                activeDirectPremiumSource = activeDirectPremiumSourceState,
                directPremiumLoadGeneration = directPremiumLoadGenerationState,
                sessionState = sessionStateState,
                directPremiumProfile = directPremiumProfileState,
                directPremiumPlans = directPremiumPlansState,
                directPremiumPlansLoading = directPremiumPlansLoadingState,
                growthConversionLadderEnabled = growthConversionLadderEnabledState,
                container = container,
                rootRoute = rootRouteState,
                accountRefreshSignal = accountRefreshSignalState,
                selectedTab = selectedTabState,
                context = context,
            )
        },
        onOpenReferralBind = {
            authBackRouteState.value = RootRoute.Home
            rootRouteState.value = RootRoute.ReferralBind()
        },
        refreshSignal = accountRefreshSignalState.value,
        modifier = Modifier.fillMaxSize(),
    )
}
