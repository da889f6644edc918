/*
 * Clears the checkout view model's attempt store by saving null.
 */
package app.session2

suspend fun PollJob2(
    viewModel: CheckoutViewModel
) {
    viewModel.attemptStore.save(null)
}
