/*
 * Runs full reconciliation or a guarded refresh depending on the screen and stops if
 * reconcileOrBlock returns true. Otherwise it acknowledges and renders a confirmed payment, or
 * emits the screen's pending state.
 */
package app.session2

suspend fun CheckoutViewModel.syncEntitlements(
    screen: CheckoutScreen,
    session: CheckoutSession
) {
    val state = if (screen == CheckoutScreen.FULL) {
        reconcileCheckout()
    } else {
        refreshCheckoutSafely()
    }
    if (reconcileOrBlock(session)) return
    when (state) {
        is PaidConfirmed -> {
            acknowledge(session)
            render(state.profile)
            onPaymentConfirmed(state.profile)
        }
        NotConfirmed -> emitCheckoutState(session, screen.pendingState)
    }
}
