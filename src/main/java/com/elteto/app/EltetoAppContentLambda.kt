/*
 * Bundles the root UI's inputs into one object whose invoke call runs a single EltetoAppBoxContent
 * call inside EltetoTheme. Each constructor property is forwarded unchanged under the same name,
 * so the constructor list and the argument list must stay in step. Plain values such as
 * visibleMaintenanceMode, maintenanceMessage, appLanguage, visibleWelcomeGift and
 * higherPriorityReactivationBlocker are fixed when the object is built. A change to any of them
 * reaches the UI only through a new instance, while holder contents can change between calls.
 */
package com.elteto.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elteto.core.designsystem.EltetoTheme
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.feature.bootstrap.BootstrapUiState
import com.elteto.feature.bootstrap.BootstrapViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Carries every state holder and dependency the themed app content needs, so one invocation
 * renders the whole root UI. Holders are passed as State or MutableState objects rather than
 * values, so EltetoAppThemedContent can read current values and its writes land in the caller's
 * state.
 */
internal class EltetoAppContentLambda(
    private val visibleAppUpdateGate: AppUpdateGate?,
    private val context: Context,
    private val bootstrapViewModel: BootstrapViewModel,
    private val gateDisconnect: (() -> Unit)?,
    private val selectedTab: MutableState<HomeTab>,
    private val showNotificationPermissionPrimer: MutableState<Boolean>,
    private val openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    private val directPurchaseState: State<DirectPurchaseUiState>,
    private val accountRefreshSignal: MutableState<Long>,
    private val directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    private val higherPriorityReactivationBlocker: Boolean,
    private val reactivationFlowViewModel: ReactivationFlowViewModel,
    private val pendingIncomingReferralCode: State<String?>,
    private val reactivationState: State<ReactivationUiState>,
    private val container: AppContainer,
    private val visibleWelcomeGift: WelcomeGiftOffer?,
    private val visibleMaintenanceMode: Boolean,
    private val maintenanceMessage: String?,
    private val showBrandSplash: MutableState<Boolean>,
    private val rootRoute: MutableState<RootRoute>,
    private val bootstrapRouteInstanceId: MutableState<Long>,
    private val coroutineScope: CoroutineScope,
    private val appLanguage: AppLanguage,
    private val bootstrapSnapshot: MutableState<BootstrapUiState?>,
    private val authBackRoute: MutableState<RootRoute>,
    private val homeDependencies: HomeDependencies,
    private val directCheckoutFlagEnabled: State<Boolean>,
    private val sessionState: State<SessionState>,
    private val growthConversionLadderEnabled: State<Boolean>,
    private val postConnectNotificationRequested: MutableState<Boolean>,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val bootstrapState: State<BootstrapUiState>,
    private val activePaywallPresentation: MutableState<PaywallPresentation?>,
    private val activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    private val quickConnectRequest: MutableState<Int>,
    private val selectedConnectRequest: MutableState<RecentServerConnectionRequest?>,
    private val activeDirectReturnServerId: MutableState<String?>,
    private val directPremiumLoadGeneration: MutableState<Long>,
    private val directPremiumProfile: MutableState<ProfileInfo?>,
    private val directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    private val directPremiumPlansLoading: MutableState<Boolean>,
    private val pendingServerHighlightId: MutableState<String?>,
    private val speedTestDependencies: SpeedTestDependencies,
    private val accountDependencies: AccountDependencies,
    private val sessionStopFailedNotice: State<Boolean>,
    private val freeSharedNodesEnabled: State<Boolean>,
    private val directPortalFlagEnabled: State<Boolean>,
    private val vpnState: State<VpnConnectionState>,
    private val paywallDependencies: PaywallDependencies,
    private val dismissedOptionalVersion: MutableState<String?>,
) {
	// As a @Composable operator, invoke lets an instance be called with function syntax,
	// instance(), and only from composable code. It keeps no remembered state and has no
	// branching, so each call composes from the current field values. Null values for
	// gateDisconnect, visibleAppUpdateGate, visibleWelcomeGift or maintenanceMessage are passed on
	// as null and are not handled here. Because invoke itself reads no .value, state changes are
	// observed wherever EltetoAppBoxContent's code reads them.
	@Composable
	operator fun invoke() {
      // Everything EltetoAppThemedContent composes sits inside EltetoTheme and picks up the app
      // theme.
      EltetoTheme {
         // Every argument is named, which matters because many parameters share a type.
         // showNotificationPermissionPrimer, openNotificationsAfterPermissionFlow, showBrandSplash
         // and postConnectNotificationRequested are all MutableState<Boolean>, and several others
         // are MutableState<String?> or MutableState<Long>, so a positional mix-up would still
         // compile. To add an input, add a constructor property and a matching named argument
         // here. An input left out of this call would be stored but would never reach the content.
         EltetoAppBoxContent(
            visibleAppUpdateGate = visibleAppUpdateGate,
            context = context,
            bootstrapViewModel = bootstrapViewModel,
            gateDisconnect = gateDisconnect,
            selectedTab = selectedTab,
            showNotificationPermissionPrimer = showNotificationPermissionPrimer,
            openNotificationsAfterPermissionFlow = openNotificationsAfterPermissionFlow,
            directPurchaseState = directPurchaseState,
            accountRefreshSignal = accountRefreshSignal,
            directPurchaseFlowViewModel = directPurchaseFlowViewModel,
            higherPriorityReactivationBlocker = higherPriorityReactivationBlocker,
            reactivationFlowViewModel = reactivationFlowViewModel,
            pendingIncomingReferralCode = pendingIncomingReferralCode,
            reactivationState = reactivationState,
            container = container,
            visibleWelcomeGift = visibleWelcomeGift,
            visibleMaintenanceMode = visibleMaintenanceMode,
            maintenanceMessage = maintenanceMessage,
            showBrandSplash = showBrandSplash,
            rootRoute = rootRoute,
            bootstrapRouteInstanceId = bootstrapRouteInstanceId,
            coroutineScope = coroutineScope,
            appLanguage = appLanguage,
            bootstrapSnapshot = bootstrapSnapshot,
            authBackRoute = authBackRoute,
            homeDependencies = homeDependencies,
            directCheckoutFlagEnabled = directCheckoutFlagEnabled,
            sessionState = sessionState,
            growthConversionLadderEnabled = growthConversionLadderEnabled,
            postConnectNotificationRequested = postConnectNotificationRequested,
            notificationPermissionLauncher = notificationPermissionLauncher,
            bootstrapState = bootstrapState,
            activePaywallPresentation = activePaywallPresentation,
            activeDirectPremiumSource = activeDirectPremiumSource,
            quickConnectRequest = quickConnectRequest,
            selectedConnectRequest = selectedConnectRequest,
            activeDirectReturnServerId = activeDirectReturnServerId,
            directPremiumLoadGeneration = directPremiumLoadGeneration,
            directPremiumProfile = directPremiumProfile,
            directPremiumPlans = directPremiumPlans,
            directPremiumPlansLoading = directPremiumPlansLoading,
            pendingServerHighlightId = pendingServerHighlightId,
            speedTestDependencies = speedTestDependencies,
            accountDependencies = accountDependencies,
            sessionStopFailedNotice = sessionStopFailedNotice,
            freeSharedNodesEnabled = freeSharedNodesEnabled,
            directPortalFlagEnabled = directPortalFlagEnabled,
            vpnState = vpnState,
            paywallDependencies = paywallDependencies,
            dismissedOptionalVersion = dismissedOptionalVersion,
         )
      }
	}

}
