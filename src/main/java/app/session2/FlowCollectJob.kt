/*
 * Suspends until connectionStatus emits a value that canContinue accepts, then returns that value.
 */
package app.session2

import kotlinx.coroutines.flow.first

internal class FlowCollectJob(private val viewModel: HomeViewModel) {
    suspend fun run() = viewModel.connectionStatus.first { viewModel.canContinue(it) }
}
