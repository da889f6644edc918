/*
 * Supplies the body of the servers tab: it starts an entry hook once, then renders ServerListRoute
 * and turns each of its callbacks into writes on Compose state owned by the caller. Callbacks that
 * return to HOME change only the tab, the highlight and one connect request. The upgrade callback
 * hands the whole set of paywall and direct-premium holders to openPremiumPaywall and picks the
 * paywall context from whether a server id came with the tap. Nothing here keeps its own state, so
 * every change goes through the holders passed in.
 */
package com.elteto.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.feature.servers.ServerListRoute

import kotlinx.coroutines.CoroutineScope

/**
 * Stores only references to the holders it receives, so anything written through them is seen by
 * whoever created them, and anything they change is seen here on the next read.
 */
internal class ServerListContent(
    private val container: AppContainer,
    private val selectedTab: MutableState<HomeTab>,
    private val directCheckoutFlagEnabled: State<Boolean>,
    private val reactivationFlowViewModel: ReactivationFlowViewModel,
    private val sessionState: State<SessionState>,
    private val growthConversionLadderEnabled: State<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val accountRefreshSignal: MutableState<Long>,
    private val pendingServerHighlightId: MutableState<String?>,
    private val activePaywallPresentation: MutableState<PaywallPresentation?>,
    private val activeDirectReturnServerId: MutableState<String?>,
    private val activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    private val directPremiumLoadGeneration: MutableState<Long>,
    private val directPremiumProfile: MutableState<ProfileInfo?>,
    private val directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    private val directPremiumPlansLoading: MutableState<Boolean>,
    private val rootRoute: MutableState<RootRoute>,
    private val quickConnectRequest: MutableState<Int>,
    private val appLanguage: AppLanguage,
    private val selectedConnectRequest: MutableState<RecentServerConnectionRequest?>,
) : @Composable () -> Unit {
    /**
     * Reads pendingServerHighlightId.value during composition, so a change to that holder
     * recomposes this body and sends the new highlight down to the list.
     */
    @Composable
    override fun invoke() {
                    // Keyed on Unit, the effect starts when this body enters composition and is
                    // not restarted by recomposition. It is cancelled when the body leaves and
                    // starts again on re-entry, so each visit to the tab fires the hook once.
                    LaunchedEffect(Unit) {
                        onServersTabEntered(container)
                    }
                    // Each way out to HOME clears pendingServerHighlightId first, so a stale
                    // highlight is not shown when the list is opened again. quickConnectRequest
                    // works as a counter: every tap yields a new value (3 becomes 4), even for
                    // repeated taps. onRecentConnect reads the repository's session state at tap
                    // time and ignores the sessionState holder.
                    ServerListRoute(
                        dependencies = container.serverListDependencies,
                        onServerSelected = {
                            pendingServerHighlightId.value = null
                            selectedTab.value = HomeTab.HOME
                        },
                        onOpenUpgrade = { highlightedServerId ->
                            // Without a server id the paywall was opened because the traffic ran out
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
                                if (highlightedServerId == null) {
                                    // Worked case: highlightedServerId null gives
                                    // TRAFFIC_EXHAUSTED here, TRAFFIC_EXHAUSTED as the entry
                                    // source below, and a null growthReturnServerId.
                                    PaywallContext.TRAFFIC_EXHAUSTED
                                } else {
                                    // Worked case: an id such as "fr-1" gives DEFAULT here,
                                    // LOCKED_SERVER as the entry source, and "fr-1" as
                                    // growthReturnServerId.
                                    PaywallContext.DEFAULT
                                },
                                explicitDirectConversionEntrySource = if (highlightedServerId == null) {
                                    // The entry source is a separate named argument from the
                                    // paywall context, but it follows the same null test on the
                                    // server id, so the two always agree.
                                    DirectConversionEntrySource.TRAFFIC_EXHAUSTED
                                } else {
                                    DirectConversionEntrySource.LOCKED_SERVER
                                },
                                growthReturnServerId = highlightedServerId,
                            )
                        },
                        highlightServerId = pendingServerHighlightId.value,
                        onQuickConnect = {
                            pendingServerHighlightId.value = null
                            selectedTab.value = HomeTab.HOME
                            quickConnectRequest.value += 1
                        },
                        networkNoticeContent = { code, dismiss, retry ->
                            NetworkNoticeCard(
                                networkFailureNotice(code, appLanguage),
                                dismiss,
                                retry,
                            )
                        },
                        onRecentConnect = { serverId ->
                            pendingServerHighlightId.value = null
                            selectedTab.value = HomeTab.HOME
                            selectedConnectRequest.value = RecentServerConnectionRequest(
                                serverId = serverId,
                                principal = container.sessionRepository.sessionState.value,
                            )
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                    )
    }
}
