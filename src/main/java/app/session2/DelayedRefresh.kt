package app.session2

import app.bootstrap.BootstrapResolver
import kotlinx.coroutines.delay

/**
 * Waits two seconds, then runs clearRecentError with [source].
 */
private suspend fun DelayedRefresh(viewModel: VpnViewModel, source: BootstrapResolver) {
    delay(2000L)
    // Reached only if the coroutine was not cancelled during the wait.
    VpnViewModel.clearRecentError(viewModel, source)
}
