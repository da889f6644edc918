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
 * Forwards the hoisted root state into AccountRoute. Callbacks capture the MutableState holders
 * rather than their values, so each click reads and writes the current state, not a snapshot taken
 * at composition.
 */
@Composable
private fun AccountRouteContent(
    accountDependencies: AccountDependencies,
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    reactivationFlowViewModel: ReactivationFlowViewModel,
    pendingIncomingReferralCode: State<String?>,
    coroutineScope: CoroutineScope,
    container: AppContainer,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    showNotificationPermissionPrimer: MutableState<Boolean>,
    directCheckoutFlagEnabled: State<Boolean>,
    sessionState: State<SessionState>,
    growthConversionLadderEnabled: State<Boolean>,
    accountRefreshSignal: MutableState<Long>,
    selectedTab: MutableState<HomeTab>,
    reactivationState: State<ReactivationUiState>,
    authBackRoute: MutableState<RootRoute>,
    rootRoute: MutableState<RootRoute>,
    activePaywallPresentation: MutableState<PaywallPresentation?>,
    activeDirectReturnServerId: MutableState<String?>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    directPremiumLoadGeneration: MutableState<Long>,
    directPremiumProfile: MutableState<ProfileInfo?>,
    directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoading: MutableState<Boolean>,
) {
    // Reading reactivationState.value and accountRefreshSignal.value here subscribes this
    // composable to both, so a change to either recomposes AccountRoute with the new value.
    AccountRoute(
        accountDependencies = accountDependencies,
        directPurchaseFlowViewModel = directPurchaseFlowViewModel,
        reactivationState = reactivationState.value,
        onReactivationAcquisitionClick = reactivationFlowViewModel::onAcquisitionClicked,
        onBackToSignIn = {
            openEmailAuth(
                authBackRoute,
                pendingIncomingReferralCode,
                rootRoute,
            )
        },
        onOpenEmailShell = {
            openEmailAuth(
                authBackRoute,
                pendingIncomingReferralCode,
                rootRoute,
                mode = EmailAuthMode.LOGIN,
                backRoute = RootRoute.Home,
            )
        },
        onOpenEmailLink = {
            openEmailAuth(
                authBackRoute,
                pendingIncomingReferralCode,
                rootRoute,
                mode = EmailAuthMode.LINK,
                backRoute = RootRoute.Home,
            )
        },
        onEnableAccountNotifications = {
            coroutineScope.launchNotificationPermissionFlow(
                container = container,
                openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlow,
                showNotificationPermissionPrimer = showNotificationPermissionPrimer,
                rootRoute = rootRoute,
            )
        },
        onOpenDirectPaywall = { context ->
            openPremiumPaywall(
                reactivationFlowViewModel = reactivationFlowViewModel,
                coroutineScope = coroutineScope,
                directCheckoutFlagEnabled = directCheckoutFlagEnabled,
                activePaywallPresentation = activePaywallPresentation,
                activeDirectReturnServerId = activeDirectReturnServerId,
                activeDirectPremiumSource = activeDirectPremiumSource,
                directPremiumLoadGeneration = directPremiumLoadGeneration,
                sessionState = sessionState,
                directPremiumProfile = directPremiumProfile,
                directPremiumPlans = directPremiumPlans,
                directPremiumPlansLoading = directPremiumPlansLoading,
                growthConversionLadderEnabled = growthConversionLadderEnabled,
                container = container,
                rootRoute = rootRoute,
                accountRefreshSignal = accountRefreshSignal,
                selectedTab = selectedTab,
                context = context,
            )
        },
        refreshSignal = accountRefreshSignal.value,
        modifier = Modifier.fillMaxSize(),
    )
}
