/*
 * Deletes the session's JSON form from the view model's attempt store.
 */
package app.session2

class FlushTask(
    private val viewModel: CheckoutViewModel,
    private val session: CheckoutSession,
) {
    suspend fun run() {
        viewModel.attemptStore.delete(CheckoutHelpers.toJson(session))
    }
}
