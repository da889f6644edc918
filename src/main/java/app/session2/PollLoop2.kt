package app.session2

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Runs one initial pass, then submits the report every second for as long as the coroutine stays active.
 */
internal suspend fun PollLoop2(viewModel: VpnViewModel, boostCoordinator: BoostCoordinator) {
    coroutineScope { viewModel.refreshStatus() }
    while (coroutineContext.isActive) {
        delay(1000L)
        // The delay precedes each submit, so the first report follows the initial refresh by one
        // second.
        coroutineScope { VpnViewModel.submitReport(viewModel, boostCoordinator) }
    }
}
