/*
 * Builds the premium sheet's checkout state from the root's plan load, the purchase flow's state
 * and the two feature flags, and hands it to DirectCheckoutOfferPanel. Starting a purchase reads
 * the session and profile at click time. The retry button is routed three ways: to authentication,
 * to a fresh plan load under a new generation, or back to the purchase flow.
 */
package com.elteto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map

/**
 * Body of the root's premium sheet: the offer panel fed by the root's plan load and the direct
 * purchase flow. Buying needs a signed-in account with a verified email; otherwise the flow waits
 * for authentication, which the root opens.
 */
@Composable
internal fun DirectPremiumSheetActions(
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    entrySource: DirectConversionEntrySource,
    sessionState: State<SessionState>,
    pendingIncomingReferralCode: State<String?>,
    directPurchaseState: State<DirectPurchaseUiState>,
    coroutineScope: CoroutineScope,
    container: AppContainer,
    directCheckoutFlagEnabled: State<Boolean>,
    directPortalFlagEnabled: State<Boolean>,
    directPremiumProfile: MutableState<ProfileInfo?>,
    directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoading: MutableState<Boolean>,
    vpnState: State<VpnConnectionState>,
    activeDirectReturnServerId: MutableState<String?>,
    authBackRoute: MutableState<RootRoute>,
    rootRoute: MutableState<RootRoute>,
    directPremiumLoadGeneration: MutableState<Long>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
) {
    // Keyed on the container, so the mapped flow is built once rather than on every recomposition.
    // The panel sees false until the subscription flow first emits.
    val hasPremiumAccess by remember(container) {
        container.subscriptionRepository.subscriptionState.map { it.hasPremiumAccess }
    }.collectAsState(initial = false)
    val purchase = directPurchaseState.value
    // True only once loading has finished with an empty list; an empty list while loading does not
    // count as unavailable.
    val plansUnavailable = !directPremiumPlansLoading.value && directPremiumPlans.value.isEmpty()
    // The purchase flow's own notice wins; PLANS_UNAVAILABLE fills in only when there is none.
    // Checkout needs the flag on and the purchase state not hiding it.
    val directCheckout = DirectCheckoutUiState(
        checkoutEnabled = directCheckoutFlagEnabled.value && !purchase.checkoutHidden,
        portalEnabled = directPortalFlagEnabled.value,
        plans = directPremiumPlans.value,
        isLoading = directPremiumPlansLoading.value,
        isSubmitting = purchase.stage == DirectPurchaseStage.CREATING_SESSION,
        isReconciling = purchase.stage == DirectPurchaseStage.RECONCILING,
        hasPendingAttempt = purchase.attempt != null,
        notice = purchase.notice ?: DirectCheckoutNotice.PLANS_UNAVAILABLE.takeIf { plansUnavailable },
        browserEvent = purchase.browserEvent,
        cardRenewalFailed = directPremiumProfile.value.isDirectCardRenewalFailed(),
        vpnConnected = vpnState.value is VpnConnectionState.Connected,
        fallbackCheckoutUrl = purchase.fallbackCheckoutUrl,
    )
    // A guest session, or a profile that is null or has an unverified email, passes
    // isVerifiedPersistentAccount as false.
    DirectCheckoutOfferPanel(
        hasPremiumAccess = hasPremiumAccess,
        directCheckout = directCheckout,
        onStartCheckout = { planId, variant ->
            val session = sessionState.value
            directPurchaseFlowViewModel.beginPurchase(
                planId = planId,
                variant = variant.wireValue,
                entrySource = entrySource,
                isVerifiedPersistentAccount = session is SessionState.Authenticated &&
                    directPremiumProfile.value?.emailVerified == true,
                returnServerId = activeDirectReturnServerId.value,
            )
        },
        onRetryCheckout = {
            when {
                // Checked first, so a purchase waiting for sign-in always reopens authentication
                // rather than retrying.
                directPurchaseState.value.stage == DirectPurchaseStage.AWAITING_AUTHENTICATION ->
                    openCheckoutAuthentication(authBackRoute, pendingIncomingReferralCode, rootRoute)
                // A plan reload happens only when the purchase flow has no notice; with a notice,
                // the failure belongs to the purchase and goes to retryPurchase.
                directPurchaseState.value.notice == null && plansUnavailable -> {
                    // The generation is bumped before the launch, for example 3 to 4. The load
                    // receives both 4 and the state holding the current generation.
                    val generation = directPremiumLoadGeneration.value + 1
                    directPremiumLoadGeneration.value = generation
                    launchDirectPremiumPlanLoad(
                        coroutineScope, container, directPremiumLoadGeneration, activeDirectPremiumSource,
                        activeDirectReturnServerId, directPremiumProfile, directPremiumPlans, directPremiumPlansLoading,
                        generation, directPurchaseAuthorityKey(sessionState.value),
                    )
                }
                else -> directPurchaseFlowViewModel.retryPurchase()
            }
        },
        onOpenPortal = directPurchaseFlowViewModel::openPortal,
    )
}
