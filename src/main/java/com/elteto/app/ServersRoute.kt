/*
 * Hosts the Servers tab by handing the caller's state holders, view model, language and coroutine
 * scope to ServerListContent, then running what it returns. It keeps no state of its own. Every
 * MutableState here is owned by the caller, so any write made through one inside the server list
 * is seen by the caller and by any other screen that receives the same holder.
 */
package com.elteto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import kotlinx.coroutines.CoroutineScope

/**
 * The Servers tab: shows [ServerListContent] with the root's state holders.
 */
@Composable
internal fun ServersRoute(
    container: AppContainer,
    selectedTabState: MutableState<HomeTab>,
    directCheckoutFlagEnabledState: State<Boolean>,
    reactivationFlowViewModel: ReactivationFlowViewModel,
    sessionStateState: State<SessionState>,
    growthConversionLadderEnabledState: State<Boolean>,
    coroutineScope: CoroutineScope,
    accountRefreshSignalState: MutableState<Long>,
    pendingServerHighlightIdState: MutableState<String?>,
    activePaywallPresentationState: MutableState<PaywallPresentation?>,
    activeDirectReturnServerIdState: MutableState<String?>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    directPremiumLoadGenerationState: MutableState<Long>,
    directPremiumProfileState: MutableState<ProfileInfo?>,
    directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoadingState: MutableState<Boolean>,
    rootRouteState: MutableState<RootRoute>,
    quickConnectRequestState: MutableState<Int>,
    appLanguage: AppLanguage,
    selectedConnectRequestState: MutableState<RecentServerConnectionRequest?>,
) {
    // The arguments are positional, so only their order ties each one to a parameter. The two
    // MutableState<String?> holders could swap places and still compile, and so could the two
    // MutableState<Long> holders. The trailing () invokes the value ServerListContent returns
    // right away.
    ServerListContent(
        container,
        selectedTabState,
        directCheckoutFlagEnabledState,
        reactivationFlowViewModel,
        sessionStateState,
        growthConversionLadderEnabledState,
        coroutineScope,
        accountRefreshSignalState,
        pendingServerHighlightIdState,
        activePaywallPresentationState,
        activeDirectReturnServerIdState,
        activeDirectPremiumSourceState,
        directPremiumLoadGenerationState,
        directPremiumProfileState,
        directPremiumPlansState,
        directPremiumPlansLoadingState,
        rootRouteState,
        quickConnectRequestState,
        appLanguage,
        selectedConnectRequestState,
    )()
}
