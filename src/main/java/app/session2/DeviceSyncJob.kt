package app.session2

import kotlinx.coroutines.CoroutineScope

class DeviceSyncJob(val viewModel: AccountOwner) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = viewModel.dependencies.sessionStore.state
        // One handler instance receives every emitted state, in emission order.
        val handler = ViewModelActionHandler(viewModel, 5)
        // A state flow never completes, so this suspends for as long as the scope lives.
        flow.collect(handler)
    }
}
