/*
 * Reacts to each emitted email. A null clears the cached user id, and a value that differs from
 * that id calls syncAfterEmailChange.
 */
package app.session2

import kotlinx.coroutines.flow.FlowCollector

class EmailChangeCollector(
    private val viewModel: PurchaseSync
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == null) {
            viewModel.cachedUserId = null
        } else if (value != viewModel.cachedUserId) {
            viewModel.syncAfterEmailChange()
        }
    }
}
