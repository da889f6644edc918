/*
 * Clears lastQuery after a ten-second delay, unless the coroutine is cancelled before then.
 */
package app.servers

import kotlinx.coroutines.delay

private suspend fun resetPendingTask(viewModel: ServerListViewModel) {
    delay(10000)
    viewModel.lastQuery = null
}
