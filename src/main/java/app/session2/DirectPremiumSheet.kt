/*
 * Builds the direct premium checkout sheet from many Compose state holders. Each recomposition
 * reads and casts their current values, builds a DirectCheckoutUiState, merges it with the
 * purchase UI state, and passes it with remembered action lambdas to
 * PremiumSections.showCheckoutSection. It then shows DirectCryptoPaywall on the shared sheet
 * container and, only when guest checkout is enabled for a Guest account, a button to log in to an
 * existing account.
 */
package app.session2

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.model.AccountSource
import app.model.Connected
import app.model.Guest
import app.model.ProfileInfo
import app.model.RouteHelper
import app.update.DirectCryptoPaywall
import kotlinx.coroutines.CoroutineScope

/**
 * Every state holder is typed ComposeState<*>, so invoke casts each value to the type it expects;
 * a holder carrying another type throws ClassCastException during composition.
 */
class DirectPremiumSheet(
    private val checkoutViewModel: CheckoutViewModel,
    private val checkoutCallbacks: CheckoutCallbacks,
    private val selectedPlanState: ComposeState<*>,
    private val billingCycleState: ComposeState<*>,
    private val promoCodeState: ComposeState<*>,
    private val purchaseState: ComposeState<*>,
    private val navigationHandler: CoroutineScope,
    private val sheetState: AppContainer,
    private val isLoadingState: ComposeState<*>,
    private val isEligibleState: ComposeState<*>,
    private val subscriptionState: ComposeState<*>,
    private val plansState: ComposeState<*>,
    private val isProcessingState: ComposeState<*>,
    private val checkoutResultState: ComposeState<*>,
    private val confirmActionState: ComposeState<*>,
    private val dismissActionState: ComposeState<*>,
    private val loginActionState: ComposeState<*>,
    private val planChangeState: ComposeState<*>,
    private val errorMessageState: ComposeState<*>,
    private val contentComposable: AppContext,
) : ComposableContent {
        @Composable
        override fun CardScope.invoke() {
            val isLoading = isLoadingState.value as Boolean
            val isEligible = isEligibleState.value as Boolean
            // Cancelling is offered only when the user is eligible and PremiumSections reports the
            // card subscription as past due for the current profile.
            val canCancel = isEligible && PremiumSections.isCardSubscriptionPastDue(subscriptionState.value as ProfileInfo?)
            val plans = plansState.value as List<*>
            val isProcessing = isProcessingState.value as Boolean
            val purchaseUiState = purchaseState.value as DirectPurchaseUiState
            // The recovery flag set from this profile is true only when its extra fields map the
            // card subscription status key to "past_due"; a null profile or a missing key gives
            // false.
            val profile = subscriptionState.value as ProfileInfo?
            val hasCryptoReturnRecovery = profile?.extraFields?.get("stripe_card_subscription_status") == "past_due"
            // A null profile gives false for hasCryptoSubscription without calling RouteHelper.
            val profile2 = subscriptionState.value as ProfileInfo?
            val hasCryptoSubscription = profile2 != null && RouteHelper.isStripeCardSubscription(profile2)
            val isConnected = checkoutResultState.value is Connected
            val state = AccountComposables.slugPattern
            val paddingValues = PremiumSections.contentPadding
            val unavailablePlanNotice = CheckoutErrorCode.PLANS_UNAVAILABLE
            // The unavailable-plans notice appears only when nothing is processing and the plan
            // list is empty; for example, isProcessing false and no plans gives PLANS_UNAVAILABLE,
            // while isProcessing true gives null even with no plans.
            val errorCode = if (isProcessing || plans.isNotEmpty()) null else unavailablePlanNotice
            // AccountComposables.withPurchaseState combines the checkout fields with the purchase
            // UI state, and the result is the one state shown by the checkout section.
            val uiState = AccountComposables.withPurchaseState(
                uiState = DirectCheckoutUiState(
                    isLoading = isLoading,
                    canCancel = canCancel,
                    plans = plans,
                    isProcessing = isProcessing,
                    errorCode = errorCode,
                    showCryptoReturnRecovery = hasCryptoReturnRecovery,
                    isConnected = isConnected,
                    hasCryptoSubscription = hasCryptoSubscription,
                ),
                purchaseUiState = purchaseUiState,
            )
            // The remember keys cover only some of the arguments, so changing subscriptionState,
            // confirmActionState, dismissActionState or loginActionState alone does not rebuild
            // this lambda.
            val state2 = remember(checkoutViewModel, checkoutCallbacks, selectedPlanState, billingCycleState, promoCodeState) {
                portalLaunchAction(checkoutViewModel, checkoutCallbacks, selectedPlanState, subscriptionState, confirmActionState, promoCodeState, dismissActionState, billingCycleState, loginActionState)
            }
            // This is rebuilt only when one of these five keys changes; the other holders passed
            // in are captured from the build that is kept.
            val state3 = remember(purchaseState, navigationHandler, sheetState, selectedPlanState, checkoutViewModel) {
                planSelectionAction(checkoutViewModel, plansState, isProcessingState, purchaseState, planChangeState, selectedPlanState, navigationHandler, sheetState, subscriptionState, errorMessageState, confirmActionState)
            }
            // Keying on checkoutViewModel keeps the same openPortal reference across
            // recompositions until the view model changes.
            val state4 = remember(checkoutViewModel) { checkoutViewModel::openPortal }
            PremiumSections.showCheckoutSection(false, uiState, state2, state3, state4)

            DirectCryptoPaywall(
                container = sheetState,
                onDismiss = remember(billingCycleState, promoCodeState) {
                    // The dismiss lambda is rebuilt only when billingCycleState or promoCodeState
                    // changes.
                    dismissAction(promoCodeState, dismissActionState, billingCycleState, loginActionState)
                },
            )

            // Both values are read again here rather than taken from the locals above; the cast to
            // AccountSource throws if selectedPlanState holds another type.
            if ((purchaseState.value as DirectPurchaseUiState).guestCheckoutEnabled && (selectedPlanState.value as AccountSource) is Guest) {
                TextButton(
                    onClick = remember(billingCycleState, promoCodeState) {
                        existingAccountLoginAction(promoCodeState, dismissActionState, billingCycleState, loginActionState)
                    },
                    modifier = Modifier.testTag("elteto.direct.premium.existing_account_login"),
                    content = { ExistingAccountLoginLabel(contentComposable) },
                )
            }
        }

}
