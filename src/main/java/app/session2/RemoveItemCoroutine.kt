/*
 * Removes the session's JSON form from the attempt store, then routes the manage-subscription
 * session to the portal checkout.
 */
package app.session2

import kotlinx.coroutines.coroutineScope

class RemoveItemCoroutine(
    private val viewModel: CheckoutViewModel,
    private val session: CheckoutSession.ManageSubscription
) {
    suspend operator fun invoke(): Unit = coroutineScope {
        viewModel.attemptStore.remove(CheckoutHelpers.toJson(session))
        viewModel.routePortalCheckout(session)
    }
}
