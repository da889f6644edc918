package app.session2

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class LoadResultCoroutine(
    private val vm: BackoffRetry
) {
    suspend fun run(): PaymentState {
        // coroutineScope waits for loadSubInfo and its children before the refresh begins.
        val fresh = coroutineScope { vm.loadSubInfo() }
        // Refreshes in the background when a scope is set, otherwise inline.
        vm.context?.launch { vm.refresh() } ?: vm.refresh()
        // Null or invalid info yields NotPaid.
        val valid = fresh?.takeIf { vm.isSubscriptionValid(it) }
        return if (valid != null) PaymentState.Paid(valid) else PaymentState.NotPaid
    }
}
