/*
 * Abandons the checkout session as not completed, then terminalizes its stale user cancellation,
 * in that order.
 */
package app.session2

private class CheckoutJob(val viewModel: CheckoutViewModel, val session: CheckoutSession) {
    suspend operator fun invoke() {
        viewModel.abandonCustomerCheckout(session, CheckoutErrorCode.CHECKOUT_NOT_COMPLETED)
        viewModel.terminalizeStaleUserCancellation(session)
    }
}
