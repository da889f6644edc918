/*
 * Renders the direct Premium purchase sheet inside a column and wires its close, free-alternative
 * and purchase actions to Compose state owned by the caller. The class is itself a composable
 * ColumnScope lambda, so an instance can be passed wherever sheet content is expected. Both
 * dismissal paths end in dismissDirectPremiumFlow, which gets the same load generation, source,
 * return server, plans, loading and profile holders as DirectPremiumSheetActions. Callbacks
 * capture State holders rather than their values, so each click reads whatever is current at that
 * moment.
 */
package com.elteto.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: each argument goes to the sheet, the dismissal helper or
 * DirectPremiumSheetActions, and only selectedTab is written directly here.
 */
private class DirectPremiumSheetContent(
    private val directPremiumPresentation: DirectPremiumPresentation,
    private val directPurchaseState: State<DirectPurchaseUiState>,
    private val directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    private val growthConversionLadderEnabled: State<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val container: AppContainer,
    private val entrySource: DirectConversionEntrySource,
    private val selectedTab: MutableState<HomeTab>,
    private val directPremiumLoadGeneration: MutableState<Long>,
    private val activeDirectPremiumSource: MutableState<DirectConversionEntrySource>,
    private val activeDirectReturnServerId: MutableState<String>,
    private val directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    private val directPremiumPlansLoading: MutableState<Boolean>,
    private val directPremiumProfile: MutableState<ProfileInfo?>,
    private val sessionState: State<SessionState>,
    private val pendingIncomingReferralCode: State<String>,
    private val directCheckoutFlagEnabled: State<Boolean>,
    private val directPortalFlagEnabled: State<Boolean>,
    private val vpnState: State<VpnConnectionState>,
    private val authBackRoute: MutableState<RootRoute>,
    private val rootRoute: MutableState<RootRoute>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        // The purchase actions are built as a new DirectPremiumSheetActions on each invocation,
        // unlike the two remembered callbacks, and share the holders that the dismissal helper
        // receives.
        DirectPremiumSheet(
            presentation = directPremiumPresentation,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            onClose = remember(
                directPurchaseState,
                directPurchaseFlowViewModel,
                growthConversionLadderEnabled,
                coroutineScope,
                container,
            ) {
                {
                    // The purchase stage is read when close fires, not when the lambda was
                    // remembered. For stages where directPremiumSheetHoldsDismissal returns true,
                    // close does nothing and the sheet stays open.
                    if (!directPremiumSheetHoldsDismissal(directPurchaseState.value.stage)) {
                        // The remember keys list only the purchase state, view model, ladder flag,
                        // scope and container. The other holders are captured as objects, so
                        // values written to them later are still read at call time.
                        dismissDirectPremiumFlow(
                            directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                            coroutineScope = coroutineScope,
                            directPremiumLoadGeneration = directPremiumLoadGeneration,
                            activeDirectPremiumSource = activeDirectPremiumSource,
                            activeDirectReturnServerId = activeDirectReturnServerId,
                            directPremiumPlans = directPremiumPlans,
                            directPremiumPlansLoading = directPremiumPlansLoading,
                            directPremiumProfile = directPremiumProfile,
                            growthConversionLadderEnabled = growthConversionLadderEnabled,
                            container = container,
                        )
                    }
                }
            },
            onFreeAlternative = when {
                // The free-alternative callback exists only when the presentation offers free
                // shared recovery; otherwise DirectPremiumSheet receives null for it.
                directPremiumPresentation.showFreeSharedRecovery ->
                    remember(
                        entrySource,
                        selectedTab,
                        directPurchaseFlowViewModel,
                        growthConversionLadderEnabled,
                        coroutineScope,
                        container,
                    ) {
                        {
                            // The event is logged before any state changes and is tagged with the
                            // entry source that opened the sheet and a PROCESSING result category.
                            EltetoAnalyticsDirectConversionAnalytics.track(
                                DirectConversionEvent(
                                    name = DirectConversionEventName.FREE_ALTERNATIVE_SELECTED,
                                    source = entrySource,
                                    resultCategory = DirectConversionResultCategory.PROCESSING,
                                ),
                            )
                            // The servers tab is selected before the flow is dismissed, so it is
                            // already the current tab when the sheet goes away.
                            selectedTab.value = HomeTab.SERVERS
                            // Unlike onClose, this path does not consult
                            // directPremiumSheetHoldsDismissal, so choosing the free alternative
                            // dismisses whatever the purchase stage.
                            dismissDirectPremiumFlow(
                                directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                                coroutineScope = coroutineScope,
                                directPremiumLoadGeneration = directPremiumLoadGeneration,
                                activeDirectPremiumSource = activeDirectPremiumSource,
                                activeDirectReturnServerId = activeDirectReturnServerId,
                                directPremiumPlans = directPremiumPlans,
                                directPremiumPlansLoading = directPremiumPlansLoading,
                                directPremiumProfile = directPremiumProfile,
                                growthConversionLadderEnabled = growthConversionLadderEnabled,
                                container = container,
                            )
                        }
                    }

                else -> null
            },
            actions = DirectPremiumSheetActions(
                directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                entrySource = entrySource,
                sessionState = sessionState,
                pendingIncomingReferralCode = pendingIncomingReferralCode,
                directPurchaseState = directPurchaseState,
                coroutineScope = coroutineScope,
                container = container,
                directCheckoutFlagEnabled = directCheckoutFlagEnabled,
                directPortalFlagEnabled = directPortalFlagEnabled,
                directPremiumProfile = directPremiumProfile,
                directPremiumPlans = directPremiumPlans,
                directPremiumPlansLoading = directPremiumPlansLoading,
                vpnState = vpnState,
                activeDirectReturnServerId = activeDirectReturnServerId,
                authBackRoute = authBackRoute,
                rootRoute = rootRoute,
                directPremiumLoadGeneration = directPremiumLoadGeneration,
                activeDirectPremiumSource = activeDirectPremiumSource,
            ),
        )
    }
}
