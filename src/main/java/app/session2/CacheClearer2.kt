/*
 * Clears a checkout attempt from the attempt store by passing its JSON form.
 */
package app.session2

private suspend fun CheckoutViewModel.clearCheckoutAttempt(
    attempt: CheckoutSession,
) {
    attemptStore.clear(toJson(attempt))
}
