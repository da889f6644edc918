/*
 * Retries a pending server request once the service is reachable again, polling every 30 seconds
 * while that exact request stays pending and current; it stops after one retry, or when another
 * request replaces it.
 */
package app.servers

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private class AutoRefreshLoop(
    private val viewModel: ServerListViewModel,
    private val target: ReadIntent
) {
    suspend fun run() {
        // Identity check: only the intent object still held as pending starts the loop.
        if (viewModel.pendingRequest !== target) {
            return
        }

        delay(30_000L)

        while (true) {
            // A superseded request drops all pending state and clears the visible error before
            // stopping.
            if (!viewModel.isCurrentRequest(target)) {
                viewModel.pendingRequest = null
                viewModel.pendingMessage = null
                viewModel.statusMessage = null
                viewModel.uiState.value = viewModel.uiState.value.copy(
                    error = null
                )
                return
            }

            // A failed reachability check counts as unreachable; cancellation still propagates.
            val reachable = viewModel.deps.networkAvailable.value && try {
                viewModel.deps.serviceReachable()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                false
            }

            if (reachable && viewModel.pendingRequest === target) {
                viewModel.retryPendingRequest()
                return
            }

            if (viewModel.pendingRequest !== target) {
                return
            }

            delay(30_000L)
        }
    }
}
