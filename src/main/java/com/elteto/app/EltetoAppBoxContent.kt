/*
 * Fills the window with a Box and a themed Material Surface, then passes the caller's states, view
 * models, dependency bundles and the Box scope to EltetoAppRootContent and draws the result by
 * calling its Content. Nothing is read or written here. The MutableState arguments are shared
 * objects, not copies of their values, so anything the root content assigns to them is seen by the
 * caller that owns them. The read-only State arguments keep updating from their sources. The
 * function has no logic of its own, so any new state must be added both to this signature and to
 * the call below.
 */
package com.elteto.app

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.feature.bootstrap.BootstrapUiState
import com.elteto.feature.bootstrap.BootstrapViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Root container for the app. It fills the whole window and passes every state and dependency
 * unchanged to EltetoAppSurfaceContent, adding only the Box scope.
 */
@Composable
internal fun EltetoAppBoxContent(
    visibleAppUpdateGate: AppUpdateGate?,
    context: Context,
    bootstrapViewModel: BootstrapViewModel,
    gateDisconnect: (() -> Unit)?,
    selectedTab: MutableState<HomeTab>,
    showNotificationPermissionPrimer: MutableState<Boolean>,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    directPurchaseState: State<DirectPurchaseUiState>,
    accountRefreshSignal: MutableState<Long>,
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    higherPriorityReactivationBlocker: Boolean,
    reactivationFlowViewModel: ReactivationFlowViewModel,
    pendingIncomingReferralCode: State<String?>,
    reactivationState: State<ReactivationUiState>,
    container: AppContainer,
    visibleWelcomeGift: WelcomeGiftOffer?,
    visibleMaintenanceMode: Boolean,
    maintenanceMessage: String?,
    showBrandSplash: MutableState<Boolean>,
    rootRoute: MutableState<RootRoute>,
    bootstrapRouteInstanceId: MutableState<Long>,
    coroutineScope: CoroutineScope,
    appLanguage: AppLanguage,
    bootstrapSnapshot: MutableState<BootstrapUiState?>,
    authBackRoute: MutableState<RootRoute>,
    homeDependencies: HomeDependencies,
    directCheckoutFlagEnabled: State<Boolean>,
    sessionState: State<SessionState>,
    growthConversionLadderEnabled: State<Boolean>,
    postConnectNotificationRequested: MutableState<Boolean>,
    notificationPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    bootstrapState: State<BootstrapUiState>,
    activePaywallPresentation: MutableState<PaywallPresentation?>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    quickConnectRequest: MutableState<Int>,
    selectedConnectRequest: MutableState<RecentServerConnectionRequest?>,
    activeDirectReturnServerId: MutableState<String?>,
    directPremiumLoadGeneration: MutableState<Long>,
    directPremiumProfile: MutableState<ProfileInfo?>,
    directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoading: MutableState<Boolean>,
    pendingServerHighlightId: MutableState<String?>,
    speedTestDependencies: SpeedTestDependencies,
    accountDependencies: AccountDependencies,
    sessionStopFailedNotice: State<Boolean>,
    freeSharedNodesEnabled: State<Boolean>,
    directPortalFlagEnabled: State<Boolean>,
    vpnState: State<VpnConnectionState>,
    paywallDependencies: PaywallDependencies,
    dismissedOptionalVersion: MutableState<String?>
) { Box(modifier = Modifier.fillMaxSize().enableUiAutomationTags()) {
                        // Surface supplies the theme's surface background and a matching content
                        // color, so text and icons drawn by the root content pick up theme colors
                        // without setting them.
                        Surface {
                            // Every argument is positional, so the order has to match
                            // EltetoAppRootContent's parameter list exactly. Several neighbouring
                            // arguments share a type, such as the MutableState<Boolean> flags or
                            // the MutableState<String?> ids, and swapping two of them would still
                            // compile while wiring the wrong state. this@Box is passed so the root
                            // content can place children with BoxScope modifiers like align.
                            // Content() runs inside Surface, so all of the app's UI is composed
                            // within it.
                            EltetoAppRootContent(visibleAppUpdateGate, context, bootstrapViewModel, gateDisconnect, selectedTab, showNotificationPermissionPrimer, openNotificationsAfterPermissionFlow, directPurchaseState, accountRefreshSignal, directPurchaseFlowViewModel, higherPriorityReactivationBlocker, reactivationFlowViewModel, pendingIncomingReferralCode, reactivationState, container, visibleWelcomeGift, visibleMaintenanceMode, maintenanceMessage, showBrandSplash, rootRoute, bootstrapRouteInstanceId, coroutineScope, appLanguage, bootstrapSnapshot, authBackRoute, homeDependencies, directCheckoutFlagEnabled, sessionState, growthConversionLadderEnabled, postConnectNotificationRequested, notificationPermissionLauncher, bootstrapState, activePaywallPresentation, activeDirectPremiumSource, quickConnectRequest, selectedConnectRequest, activeDirectReturnServerId, directPremiumLoadGeneration, directPremiumProfile, directPremiumPlans, directPremiumPlansLoading, pendingServerHighlightId, speedTestDependencies, accountDependencies, sessionStopFailedNotice, freeSharedNodesEnabled, directPortalFlagEnabled, vpnState, paywallDependencies, this@Box, dismissedOptionalVersion).Content()
                        }
                    }
}
