/*
 * Loads the profile, syncs the subscription from it and fetches plans, then publishes the outcome
 * into shared Compose state unless the request or session has gone stale meanwhile.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.main.MainScreen
import app.model.DirectCheckoutPlan
import app.model.ProfileInfo

internal class DataLoadTask(
    private val requestId: Long,
    private val query: String,
    private val repository: AppContainer,
    private val itemsState: MutableState<Long>,
    private val listState: MutableState<ProfileInfo?>,
    private val filteredState: MutableState<List<DirectCheckoutPlan>>,
    private val queryState: MutableState<Boolean>,
    private val loadingState: MutableState<Stripe3Manager?>,
    private val errorState: MutableState<StoreErrorInfo.PaymentConnectionMode?>,
) {
    suspend fun run() {
        // Any failure in the three calls lands in the result instead of throwing.
        val result = runCatching {
            val profile = repository.profileCache.loadProfile()
            repository.subscriptionStore.syncSubscription(profile)
            profile to repository.taskQueue.loadAccountStatus()
        }
        // A newer request has started; drop this result.
        val currentRequestId = MainScreen.readLongValue(itemsState)
        if (requestId != currentRequestId) {
            return
        }

        // If the session description changed while loading, every output is cleared rather than
        // showing data for a different session.
        val currentQuery = MainScreen.describeSessionState(repository.networkMonitor.accountSourceFlow.value)
        if (query != currentQuery) {
            listState.value = null
            filteredState.value = emptyList()
            MainScreen.setFlag(queryState, false)
            loadingState.value = null
            errorState.value = null
            return
        }

        if (result.isSuccess) {
            val (me, plans) = result.getOrThrow()
            listState.value = me
            // Plans with no options are dropped.
            filteredState.value = plans.filter { it.options.isNotEmpty() }
        } else {
            // On failure only the profile and plans are cleared; the loading and error states keep
            // their values.
            listState.value = null
            filteredState.value = emptyList()
        }
        // Reached on both success and failure, so the flag is lowered either way.
        MainScreen.setFlag(queryState, false)
    }
}
