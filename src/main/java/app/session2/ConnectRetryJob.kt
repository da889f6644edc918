/*
 * Reconnects to one grouped server after a short pause, optionally gated by a boost timeout that
 * is checked both before and after the wait.
 */
package app.session2

import app.model.GroupedServer
import app.model.RouteHelper
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

class ConnectRetryJob(
    private val timeout: Long?,
    private val viewModel: VpnViewModel,
    private val config: GroupedServer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = viewModel
        val timeout = timeout
        // A non-null timeout skips all route bookkeeping and aborts whenever isBoostActive(false,
        // timeout) returns false.
        if (timeout != null) {
            if (!viewModel.isBoostActive(false, timeout)) {
                return
            }
        }
        val serverId = config.id
        // Without a timeout, a route that is not free-shared clears the tracked selection and
        // stores the server id as bootstrap owner, while a free shared route is selected directly.
        if (timeout == null && !RouteHelper.isFreeSharedRoute(config)) {
            viewModel.appContext.routeTracker.clearSelection()
            val bootstrapStore = viewModel.appContext.bootstrapStore
            bootstrapStore.storeOwner(serverId)
        } else if (timeout == null) {
            viewModel.appContext.routeTracker.select(serverId)
        }
        delay(250L)
        coroutineContext.ensureActive()
        if (timeout != null) {
            // Checked again because the boost may have ended during the 250 ms pause.
            if (!viewModel.isBoostActive(false, timeout)) {
                return
            }
        }
        VpnViewModel.restartConnection(viewModel, false)
    }
}
